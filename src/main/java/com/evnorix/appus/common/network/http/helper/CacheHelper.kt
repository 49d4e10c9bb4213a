/*
 * Creates one shared okhttp3 Cache on the first getInstance call, using double-checked locking;
 * App.context must already be set then, because the Cache is built as the constructor runs.
 */
package com.evnorix.appus.common.network.http.helper

import com.evnorix.appus.App
import java.io.File
import okhttp3.Cache

/**
 * The app's one HTTP response cache: 10 MiB under the cache directory.
 */
class CacheHelper private constructor() {

    val cache = Cache(File(App.context.cacheDir, "http"), 10L * 1024 * 1024)

    companion object {
        private var helper: CacheHelper? = null

        fun getInstance(): CacheHelper {
            if (null == helper) {
                synchronized(CacheHelper::class.java) {
                    if (null == helper) {
                        helper = CacheHelper()
                    }
                }
            }
            return helper as CacheHelper
        }
    }
}
