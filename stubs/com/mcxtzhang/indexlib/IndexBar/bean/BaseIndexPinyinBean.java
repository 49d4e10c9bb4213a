// Stand-in for SuspensionIndexBar's BaseIndexPinyinBean (not served): an item indexed by the spelling of getTarget().
package com.mcxtzhang.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean extends BaseIndexBean {
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() { return baseIndexPinyin; }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    /** The text the item is sorted and indexed by. */
    public abstract String getTarget();
}
