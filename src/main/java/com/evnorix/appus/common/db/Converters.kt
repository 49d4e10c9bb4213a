/*
 * Converts between nullable epoch-millisecond Long values and Date for Room, turning null into
 * null in both directions.
 */
package com.evnorix.appus.common.db

import androidx.room.TypeConverter
import java.util.Date

object Converters {
    /**
     * 时间戳转Date
     */
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return if (null != value)
            return Date(value)
        else
            null
    }

    /**
     * Date转时间戳
     */
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
