/*
 * Measures and clears the app's cache directories on Android. getTotalCacheSize and clearAllCache
 * each handle the internal cache directory, plus the external one only while external storage is
 * mounted. Sizes come from the recursive getFolderSize and are turned into text by getFormatSize;
 * deletion goes through the recursive deleteDir.
 */
package com.evnorix.appus.common.utils.other

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

object DataCleanUtils {

    /**
     * 获取缓存的大小
     *
     * @param context
     * @return
     */
    fun getTotalCacheSize(context: Context): String {
        var cacheSize: Long = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    /**
     * 清除所有缓存的数据
     */
    fun clearAllCache(context: Context): Boolean {
        // The result reports only the internal cache; whether the external deletion succeeded is
        // discarded. deleteDir removes the cache directory itself as well as everything inside it.
        val subFile = deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
        return subFile
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory; stops at the
     * first failure. A missing (null) directory gives false.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                if (!deleteDir(File(dir, children[i]))) {
                    return false
                }
            }
        }
        return dir?.delete() == true
    }


    /**
     * Sums file lengths in bytes, recursing into subdirectories; null gives 0, and any exception
     * while walking is printed and the total gathered so far is returned.
     */
    fun getFolderSize(file: File?): Long {
        var size: Long = 0
        if (file != null) {
            try {
                val fileList = file.listFiles()
                fileList.indices.forEach {
                    if (fileList[it].isDirectory) {
                        size += getFolderSize(fileList[it])
                    } else {
                        size += fileList[it].length()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return size
    }

    /**
     * Takes bytes and picks the largest unit in which the value is at least 1, rounding half up to
     * two places; for example 1572864 gives 1536 KB, then 1.5 MB, so "1.50M". Anything under 1024
     * bytes reports "0.00M".
     */
    fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0.00M"
        }

        val megaByte = kiloByte / 1024
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result = BigDecimal(java.lang.Double.toString(megaByte))
            return result.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "M"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result = BigDecimal(java.lang.Double.toString(gigaByte))
            return (result.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "G")
        }
        val result = BigDecimal(teraBytes)
        return result.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "T"
    }

}
