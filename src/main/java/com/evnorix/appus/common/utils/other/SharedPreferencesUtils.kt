package com.evnorix.appus.common.utils.other

import android.content.Context
import android.content.SharedPreferences
import com.evnorix.appus.common.constant.Constant

/**
 * Values in the app's preferences file (Constant.FILE_NAME, the same as App.sp); the type is the
 * type of the value written, or of the default read.
 */
object SharedPreferencesUtils {

    private fun sp(context: Context): SharedPreferences {
        return context.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE)
    }

    fun put(context: Context, key: String, value: Any) {
        val editor = sp(context).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun get(context: Context, key: String, default: Any): Any {
        val sp = sp(context)
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Boolean -> sp.getBoolean(key, default)
            else -> sp.getString(key, default.toString()) ?: default
        }
    }
}
