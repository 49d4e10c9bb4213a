package com.evnorix.appus.common.utils.date

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * Call time for the records list, in the device's language and format: the time of day for
     * today, "yesterday" for yesterday, the date otherwise.
     */
    fun callTimeTranslation(time: Long, context: Context): String {
        val now = System.currentTimeMillis()
        return when (Math.round((startOfDay(now) - startOfDay(time)) / DateUtils.DAY_IN_MILLIS.toDouble())) {
            0L -> DateFormat.getTimeFormat(context).format(Date(time))
            1L -> DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString()
            else -> DateFormat.getDateFormat(context).format(Date(time))
        }
    }

    private fun startOfDay(millis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    fun parseDateToStr(date: Date, format: String): String {
        return SimpleDateFormat(format, Locale.getDefault()).format(date)
    }

    /**
     * Call duration, e.g. 3725 -> "1h 2m 5s", 65 -> "1m 5s", 5 -> "5s".
     */
    fun secondToTimeEn(second: Long): String {
        val h = second / 3600
        val m = second % 3600 / 60
        val s = second % 60
        return when {
            h > 0 -> "${h}h ${m}m ${s}s"
            m > 0 -> "${m}m ${s}s"
            else -> "${s}s"
        }
    }
}
