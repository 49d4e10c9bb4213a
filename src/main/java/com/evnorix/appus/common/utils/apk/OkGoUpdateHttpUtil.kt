/*
 * Downloads a URL into path/fileName: the request runs on OkHttp's threads, save streams the body
 * to disk there, and results are posted to the FilesCallback through a main-thread Handler.
 */
package com.evnorix.appus.common.utils.apk

import android.os.Handler
import android.os.Looper
import com.evnorix.appus.common.network.http.helper.OkHttpClientHelper
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads a file with the app's OkHttp client; every callback comes on the main thread.
 */
class OkGoUpdateHttpUtil {

    private val mHandler = Handler(Looper.getMainLooper())

    fun download(url: String, path: String, fileName: String, callback: FilesCallback) {
        callback.onBefore()
        val httpUrl = HttpUrl.parse(url)
        // An unparsable URL gets onError with the URL itself, called directly on the caller's
        // thread like onBefore, and no request is made.
        if (httpUrl == null) {
            callback.onError(url)
            return
        }
        OkHttpClientHelper.instance.okHttpClient.newCall(Request.Builder().url(httpUrl).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mHandler.post { callback.onError(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val file = save(response, File(path, fileName), callback)
                    mHandler.post { callback.onResponse(file) }
                } catch (e: IOException) {
                    mHandler.post { callback.onError(e.toString()) }
                }
            }
        })
    }

    /**
     * Writes the body to file, reporting progress (0..1) each time another percent has arrived.
     */
    private fun save(response: Response, file: File, callback: FilesCallback): File {
        response.use {
            // A non-2xx status becomes an IOException, so it reaches onError the same way a write
            // failure does.
            if (!it.isSuccessful) throw IOException("HTTP " + it.code())
            val body = it.body()!!
            val total = body.contentLength()
            // If the directories cannot be made, opening the file below throws
            // FileNotFoundException, which onResponse passes to onError.
            file.parentFile?.mkdirs()
            var done = 0L
            var percent = -1L
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var n = input.read(buffer)
                    while (n >= 0) {
                        output.write(buffer, 0, n)
                        done += n
                        // Posts only when the whole percent changes, and percent starts at -1 so
                        // the first read posts; with total 10,000,000 the percent steps every
                        // 100,000 bytes, about once per 12 reads of 8192.
                        if (total > 0 && done * 100 / total != percent) {
                            percent = done * 100 / total
                            // Copied into a val so each posted lambda keeps this value, since done
                            // is a captured var that keeps changing.
                            val progress = done.toFloat() / total
                            mHandler.post { callback.onProgress(progress, total) }
                        }
                        n = input.read(buffer)
                    }
                }
            }
            return file
        }
    }
}
