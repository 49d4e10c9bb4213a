/*
 * Holds one contact record and feeds it to the IndexBar pinyin index, which takes both its target
 * text and its index letter from firstLetter rather than from the name.
 */
package com.evnorix.appus.common.network.model

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean
import java.util.Locale

data class ContactBean(
    val address: String,
    val avatar: String,
    val companyName: String,
    val customerId: Long,
    val customerName: String,
    val firstLetter: String,
    val freeflyNo: String,
    val bookmark: String
) : BaseIndexPinyinBean() {

    override fun getTarget(): String {
        return firstLetter
    }

    // The index always uses the upper-cased first letter, whatever value is passed in
    override fun setBaseIndexPinyin(baseIndexPinyin: String?): BaseIndexPinyinBean {
        return super.setBaseIndexPinyin(firstLetter.uppercase(Locale.getDefault()))
    }

    override fun getBaseIndexPinyin(): String {
        // The letter is recomputed on every read, so it follows firstLetter even if the setter was
        // never called. With a Turkish default locale, "i" becomes "İ".
        setBaseIndexPinyin(firstLetter.uppercase(Locale.getDefault()))
        return super.getBaseIndexPinyin()
    }

}
