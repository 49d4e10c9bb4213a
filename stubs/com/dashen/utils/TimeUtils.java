// Stand-in for the private com.dashen.utils library (not served): TimeUtils.
package com.dashen.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /** Milliseconds as a local date and time, e.g. 2024-05-01 13:45:09. */
    public static String formatData2(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
