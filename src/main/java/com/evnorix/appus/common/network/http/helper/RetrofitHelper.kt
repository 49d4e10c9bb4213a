/*
 * Builds and caches the Retrofit object that turns API interface classes into callable services.
 * It uses the base URL ApiConstant.HOST, a MyGsonConverterFactory over a plain Gson, and an RxJava
 * call adapter, and it sends requests through the shared client from OkHttpClientHelper. The
 * helper is a lazily created singleton. getRequest goes through that singleton, so services share
 * one Retrofit until resetRetrofit clears it.
 */
package com.evnorix.appus.common.network.http.helper

import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.network.http.convert.MyGsonConverterFactory
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

class RetrofitHelper private constructor() {
    private var mRetrofit: Retrofit? = null

    val retrofit: Retrofit
        get() {
            if (mRetrofit == null) {
                mRetrofit = Retrofit.Builder()
                    .baseUrl(ApiConstant.HOST)
                    .addConverterFactory(MyGsonConverterFactory.create(Gson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(mClient)
                    .build()
            }
            return mRetrofit!!
        }

    private val mClient: OkHttpClient

    init {
        this.mClient = OkHttpClientHelper.instance.okHttpClient
    }

    /**
     * Drops the cached Retrofit, so the next read of retrofit builds a new one and reads
     * ApiConstant.HOST again. The OkHttp client is kept.
     */
    fun resetRetrofit() {
        mRetrofit = null
    }

    companion object {
        private var helper: RetrofitHelper? = null

        fun getInstance(): RetrofitHelper {
            if (null == helper) {
                synchronized(RetrofitHelper::class.java) {
                    if (null == helper) {
                        helper = RetrofitHelper()
                    }
                }
            }
            return helper as RetrofitHelper
        }

        /**
         * A service made before a reset keeps the old Retrofit, so callers must call getRequest
         * again to use the new one.
         */
        fun <T> getRequest(clazz: Class<T>): T {
            return getInstance().retrofit.create(clazz)
        }
    }
}
