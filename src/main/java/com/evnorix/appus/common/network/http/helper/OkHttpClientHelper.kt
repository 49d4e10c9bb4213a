/*
 * Supplies one shared OkHttp client, built on the first read of okHttpClient with a 10-second
 * connect, read and write timeout and a logging interceptor set to Level.NONE. The helper is a
 * lazily created singleton reached through instance, and its constructor also fetches a cache from
 * CacheHelper. RetrofitHelper reads instance.okHttpClient, and later reads return the same client.
 */
package com.evnorix.appus.common.network.http.helper

import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class OkHttpClientHelper private constructor() {
    private var mClient: OkHttpClient? = null
    private val cache: Cache

    val okHttpClient: OkHttpClient
        get() {
            // Built only on the first read and never cleared, so changes to these builder settings
            // reach only a client that has not been built yet.
            if (null == mClient) {
                mClient = OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                    .build()
            }
            return mClient as OkHttpClient
        }

    init {

        cache = CacheHelper.getInstance().cache
    }

    companion object {
        /**
         * Counted in seconds, matching the TimeUnit.SECONDS passed with it to each timeout.
         */
        private val TIMEOUT: Long = 10
        private var clientHelper: OkHttpClientHelper? = null

        val instance: OkHttpClientHelper
            get() {
                if (null == clientHelper) {
                    synchronized(OkHttpClientHelper::class.java) {
                        // Checked again inside the lock so two threads that both saw null create
                        // just one helper.
                        if (null == clientHelper) {
                            clientHelper = OkHttpClientHelper()
                        }
                    }
                }
                return clientHelper as OkHttpClientHelper
            }
    }
}
