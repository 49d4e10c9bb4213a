/*
 * Receives the stages of a file-producing operation: start, progress, file, error.
 */
package com.evnorix.appus.common.utils.apk

import java.io.File

interface FilesCallback {

    fun onBefore()

    fun onProgress(progress: Float, total: Long)

    fun onResponse(file: File)

    fun onError(error: String)
}
