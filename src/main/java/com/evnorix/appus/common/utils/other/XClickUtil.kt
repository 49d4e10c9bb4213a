package com.evnorix.appus.common.utils.other

import android.os.SystemClock

object XClickUtil {
    private const val INTERVAL = 500L
    private var lastId = 0
    private var lastTime = 0L

    /**
     * True for a second tap on the same view id within INTERVAL ms of the last accepted tap.
     */
    fun isDoubleClick(id: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (id == lastId && now - lastTime in 0 until INTERVAL) {
            return true
        }
        lastId = id
        lastTime = now
        return false
    }
}
