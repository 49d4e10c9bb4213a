package com.evnorix.appus.common.constant

import android.os.Environment
import com.evnorix.appus.App
import java.io.File

object Constant {

    /** The one SharedPreferences file, used by App.sp and SharedPreferencesUtils. */
    const val FILE_NAME = "appus_config"

    /** Update downloads go to the app's external files, which the FileProvider shares. */
    val APK_PATH: String
        get() = appDir("apk")

    const val APK_NAME = "appus.apk"

    /** Picture downloads from Android 11 on; they are copied to PIC_MEDIA_PATH afterwards. */
    val PIC_PATH: String
        get() = appDir("pic")

    @Suppress("DEPRECATION")
    val PIC_PATH_EXTERNAL: String
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "appus").path

    val PIC_MEDIA_PATH = Environment.DIRECTORY_PICTURES + "/appus"

    /** Splits comma-joined lists (keywords, home pages); ASCII or full-width comma. */
    const val commasReg = "[,，]"

    private fun appDir(name: String): String {
        return File(App.context.getExternalFilesDir(null) ?: App.context.filesDir, name).path
    }
}
