/*
 * Application subclass that runs start-up work once per process and exposes shared state through
 * its companion object. onCreate first publishes the instance and opens the preferences file, then
 * hands each setup step to ApplicationHelper in a fixed order, keeping the database it returns in
 * mAppDatabase. Code elsewhere reaches the context, preferences and database through the
 * companion, so it relies on onCreate having already run.
 */
package com.evnorix.appus

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.multidex.MultiDex
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.db.AppDatabase
import com.evnorix.appus.common.network.model.SmsRecordsBean
import com.evnorix.appus.common.utils.LanguageUtils
import com.evnorix.appus.presenter.ApplicationHelper
import com.evnorix.appus.presenter.viewinter.ApplicationView

class App : Application(), ApplicationView {

    private lateinit var mHelper: ApplicationHelper

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can be loaded during start-up.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // This is set before any other step so that the context getter, which initLanguage reads,
        // works during the steps below.
        application = this
        mHelper = ApplicationHelper(this, this)
        sp = getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE)

        resetLogin()

        mHelper.initFresco()
        mHelper.initAllDebug(this)
        mHelper.initBaseData()
        mHelper.initDialog(this)
        mAppDatabase = mHelper.initDB()

        initLanguage()
        initKeepLive(getString(R.string.service_startup))

        mHelper.initUmeng()
    }

    fun initKeepLive(des: String, flyNo: String = "") {
        mHelper.initKeepLive(this, des, flyNo)
    }

    fun resetLogin() {
        mHelper.resetLogin()
    }

    fun clearLogin() {
        mHelper.clearLogin()
    }

    fun getSharedPreferences(): SharedPreferences {
        return sp!!
    }

    fun initLanguage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LanguageUtils.setLanguage(App.context)
        }
    }

    companion object {

        private var application: App? = null
        var isLogin: Boolean = false
        var sp: SharedPreferences? = null
        var isMissedCalls: Boolean = true
        var smsRecords = SmsRecordsBean()
        lateinit var mAppDatabase: AppDatabase

        val context: Context
            get() {
                return application!!.applicationContext
            }
    }
}
