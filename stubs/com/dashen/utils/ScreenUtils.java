// Stand-in for the private com.dashen.utils library (not served): ScreenUtils.
package com.dashen.utils;

import android.content.Context;

public class ScreenUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
