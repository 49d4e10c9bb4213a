// Stand-in for the private com.dashen.utils library (not served): LogUtils over android.util.Log.
package com.dashen.utils;

import android.util.Log;

public class LogUtils {
    private static String tag = "LogUtils";

    public static void setTag(String newTag) { tag = newTag; }

    public static void v(String msg) { Log.v(tag, String.valueOf(msg)); }

    public static void d(String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void i(String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(tag, String.valueOf(msg)); }
}
