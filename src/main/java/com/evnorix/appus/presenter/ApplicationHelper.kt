package com.evnorix.appus.presenter

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.room.Room
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.AppDatabase
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.utils.other.SharedPreferencesUtils
import com.evnorix.appus.presenter.viewinter.ApplicationView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.hss01248.dialog.StyledDialog
import com.umeng.commonsdk.UMConfigure

/**
 * Application start-up: libraries, database, the login state and the keep-alive notification.
 */
class ApplicationHelper(private val context: Context, mView: ApplicationView) : Presenter() {

    companion object {
        const val DB_NAME = "appus.db"
        const val KEEP_LIVE_ID = 1000
        private const val KEEP_LIVE_CHANNEL = "appus_service"
        private const val UMENG_APPKEY = "5f0000000000000000000001"
        private const val UMENG_CHANNEL = "appus"
        private val LOGIN_KEYS = arrayOf("user_id", "token", "freeflyNo", "sipHost", "password")
    }

    override fun onCreate() {}

    override fun onDestory() {}

    /**
     * Java-only pipeline (heap buffers, Java transcoder, no native code).
     */
    fun initFresco() {
        val config = ImagePipelineConfig.newBuilder(context)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .experiment().setNativeCodeDisabled(true)
            .build()
        Fresco.initialize(context, config, null, false)
    }

    /**
     * Library logging follows the build: on for a debuggable app, off otherwise.
     */
    fun initAllDebug(app: Context) {
        UMConfigure.setLogEnabled(app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }

    /**
     * Makes the next request read ApiConstant.HOST again.
     */
    fun initBaseData() {
        RetrofitHelper.getInstance().resetRetrofit()
    }

    fun initDialog(app: Context) {
        StyledDialog.init(app)
    }

    /**
     * DBUtils queries on the calling thread, so main-thread access is allowed.
     */
    fun initDB(): AppDatabase {
        return Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
            .allowMainThreadQueries()
            .build()
    }

    /**
     * Shows or updates the ongoing notification that tells the state of the call service (des);
     * tapping it opens the app.
     */
    fun initKeepLive(context: Context, des: String, flyNo: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(KEEP_LIVE_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val title = context.getString(R.string.app_name) + if (flyNo.isEmpty()) "" else " $flyNo"
        val notification = NotificationCompat.Builder(context, KEEP_LIVE_CHANNEL)
            .setSmallIcon(R.mipmap.logo)
            .setContentTitle(title)
            .setContentText(des)
            .setOngoing(true)
            .setContentIntent(launch?.let { PendingIntent.getActivity(context, 0, it, flags) })
            .build()
        manager.notify(KEEP_LIVE_ID, notification)
    }

    /**
     * Loads the login state saved at sign-in into UserConstant and ApiConstant.CLIENT_TOKEN.
     */
    fun resetLogin() {
        UserConstant.USER_ID = SharedPreferencesUtils.get(context, "user_id", 0L) as Long
        ApiConstant.CLIENT_TOKEN = SharedPreferencesUtils.get(context, "token", "") as String
        UserConstant.SIP_FLY = SharedPreferencesUtils.get(context, "freeflyNo", "") as String
        UserConstant.SIP_HOST = SharedPreferencesUtils.get(context, "sipHost", "") as String
        UserConstant.SIP_PASSWORD = SharedPreferencesUtils.get(context, "password", "") as String
        UserConstant.IS_FIRST = SharedPreferencesUtils.get(context, "is_first", true) as Boolean
        App.isLogin = UserConstant.USER_ID > 0
    }

    /**
     * Forgets the saved login; callers then call resetLogin.
     */
    fun clearLogin() {
        val editor = App.sp!!.edit()
        LOGIN_KEYS.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * Pre-initialises analytics only; it sends nothing until a full init.
     */
    fun initUmeng() {
        UMConfigure.preInit(context, UMENG_APPKEY, UMENG_CHANNEL)
    }
}
