/*
 * Applies the user's saved language choice to a Context and picks the language code sent to the
 * backend. setLanguage reads the stored choice into UserConstant.USER_LANGUAGE and, for an
 * explicit choice, swaps the locale via one of two paths depending on the Android version.
 * getApiLanguage reads that same shared field, so it only sees the saved choice after setLanguage
 * has run. When no explicit choice is stored, both fall back to the locale in the resource
 * configuration.
 */
package com.evnorix.appus.common.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.dashen.utils.LogUtils
import com.evnorix.appus.App
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.utils.other.SharedPreferencesUtils
import java.util.Locale

object LanguageUtils {

    const val LANGUAGE_US = "en_us"
    const val LANGUAGE_ZH = "zh_cn"


    @Suppress("DEPRECATION")
    private fun initAppLanguage(context: Context, language: String): Context {
        var newContext = context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.d("LanguageUtil---------------8.0及以上")
            newContext = createConfiguration(context, language)
        } else {
            LogUtils.d("LanguageUtil---------------8.0以下")
            updateConfiguration(context, language)
        }
        return newContext
    }

    @Suppress("DEPRECATION")
    @RequiresApi(Build.VERSION_CODES.N)
    private fun createConfiguration(context: Context, language: String): Context {
        val resources: Resources = context.resources
        val locale = Locale(language)
        val configuration = resources.configuration
        configuration.setLocale(locale)
        LocaleList.setDefault(LocaleList(locale))
        configuration.setLocales(LocaleList(locale))
        return context.createConfigurationContext(configuration)
    }

    @Suppress("DEPRECATION")
    private fun updateConfiguration(context: Context, language: String) {
        val resources: Resources = context.resources
        val locale = Locale(language)
        // Also changes the JVM default Locale, so locale-sensitive formatting follows the app
        // language.
        Locale.setDefault(locale)
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }


    fun setLanguage(context: Context): Context {
        var newContext = context
        // A missing preference reads as 0, which falls through the when below and leaves the
        // context untouched.
        UserConstant.USER_LANGUAGE =
            SharedPreferencesUtils.get(App.context, "user_language", 0) as Int
        LogUtils.d("LanguageUtil---------------setLanguage = ${UserConstant.USER_LANGUAGE}")
        // 1 英文，2 中文，其他值跟随系统，不修改 context
        when (UserConstant.USER_LANGUAGE) {
            1 -> {
                newContext = initAppLanguage(context, Locale.ENGLISH.language)
            }
            2 -> {
                newContext = initAppLanguage(context, Locale.CHINESE.language)
            }
        }
        return newContext
    }

    /**
     * 后台额语言参数与中文不一样，英文使用英文API参数，中文使用中文API参数
     */
    fun getApiLanguage(): String {
        var language = LANGUAGE_ZH
        when (UserConstant.USER_LANGUAGE) {
            1 -> {
                language = LANGUAGE_US
            }
            2 -> {
                language = LANGUAGE_ZH
            }
            else -> {
                val chineseLoc = "zh"
                val englishLoc = "en"
                val isZH = currentLanguageIsSystemLanguage(App.context, chineseLoc)
                val isEN = currentLanguageIsSystemLanguage(App.context, englishLoc)
                language = if (isZH) LANGUAGE_ZH else LANGUAGE_US
            }
        }
        return language
    }

    /**
     * Matches any "zh" language code, whatever the script or region, so Traditional Chinese
     * locales also return true.
     */
    private fun currentLanguageIsSimpleChinese(context: Context): Boolean {
        return currentLanguageIsSystemLanguage(context, "zh")
    }

    /**
     * Reads the first locale of the context's resource configuration. That reflects any override
     * already applied to those resources, not necessarily the device setting.
     */
    private fun currentLanguageIsSystemLanguage(context: Context, type: String): Boolean {
        var language: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = context.resources.configuration.locales[0].language
        } else {
            language = context.resources.configuration.locale.language
        }
        LogUtils.d("LanguageUtil---------------language = $language")
        return TextUtils.equals(type, language)
    }

}
