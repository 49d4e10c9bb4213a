// Stand-in for SuspensionIndexBar's ISuspensionInterface (not served): an item that may carry a sticky group title.
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
