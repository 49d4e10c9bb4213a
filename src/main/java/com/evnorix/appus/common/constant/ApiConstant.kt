package com.evnorix.appus.common.constant

object ApiConstant {

    /**
     * REST base URL, a setting: it points at the backend on this machine and must end with "/".
     * RetrofitHelper reads it when it builds its Retrofit, and again after resetRetrofit().
     */
    var HOST = "http://127.0.0.1:8866/"

    /** Base of the H5 pages, served by the same backend; callers append "/page/...". */
    val HOST_H5: String
        get() = HOST.trimEnd('/')

    const val APP_KEY = "appus_android"

    /** Mixed into the request signature only, never sent. */
    const val APP_SECRET = "appus_android_secret"

    /** The session token, loaded from preferences by ApplicationHelper.resetLogin. */
    var CLIENT_TOKEN = ""
}
