// Stand-in for hss01248 DialogUtil's ScreenUtil (not served); needs StyledDialog.init first.
package com.hss01248.dialog;

public class ScreenUtil {
    public static int getScreenHeight() {
        return StyledDialog.context.getResources().getDisplayMetrics().heightPixels;
    }
}
