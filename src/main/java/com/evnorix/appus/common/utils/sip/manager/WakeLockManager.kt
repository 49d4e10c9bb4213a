/*
 * Keeps one shared partial wake lock, tagged with the LinphoneService class name, so the CPU keeps
 * running. getLock creates and acquires a lock only when none exists, so repeated calls do not
 * stack acquisitions. releaseLock releases the lock if it is still held and drops the reference,
 * so the next getLock builds a fresh one. Both methods are synchronized on this object.
 */
package com.evnorix.appus.common.utils.sip.manager

import android.content.Context
import android.os.PowerManager
import android.util.Log
import com.dashen.utils.LogUtils
import com.evnorix.appus.common.utils.sip.service.LinphoneService
import java.util.Calendar

object WakeLockManager {

    private var mWakeLock: PowerManager.WakeLock? = null

    @Synchronized
    fun getLock(context: Context) {
        if (mWakeLock == null) {
            val mgr = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            mWakeLock = mgr.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                LinphoneService::class.java.name
            )

            mWakeLock?.setReferenceCounted(true)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // Hours 7 through 22 inclusive get the long timeout: at hour 14 the lock lasts 300000
            // ms, and at hour 23 only 5000 ms.
            val hour = calendar[Calendar.HOUR_OF_DAY]
            // daytime keeps the lock longer than night
            if (hour in 7..22) {
                mWakeLock?.acquire(5 * 60 * 1000L)
            } else {
                mWakeLock?.acquire(5 * 1000L)
            }
        }
        Log.v(
            LinphoneService::class.java.name,
            "------------------get lock"
        )
    }

    @Synchronized
    fun releaseLock() {
        if (mWakeLock != null) {
            if (mWakeLock!!.isHeld) {
                mWakeLock!!.release()
                LogUtils.v(LinphoneService::class.java.name + "------------------release lock")
            }
            mWakeLock = null
        }
    }
}
