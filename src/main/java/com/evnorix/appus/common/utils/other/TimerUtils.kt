package com.evnorix.appus.common.utils.other

import android.os.CountDownTimer

/**
 * A countdown: initTimeCount sets it up (both values in seconds), startTime (re)starts it.
 */
class TimerUtils {
    private var timer: CountDownTimer? = null

    fun initTimeCount(second: Long, interval: Long, listener: TimerListener) {
        timer?.cancel()
        timer = object : CountDownTimer(second * 1000, interval * 1000) {
            override fun onTick(millisUntilFinished: Long) {
                listener.onTimeTick(millisUntilFinished)
            }

            override fun onFinish() {
                listener.onTimeFinish()
            }
        }
    }

    fun startTime() {
        timer?.cancel()
        timer?.start()
    }

    fun onDestroy() {
        timer?.cancel()
    }

    interface TimerListener {
        fun onTimeFinish()

        /** The time left, in milliseconds. */
        fun onTimeTick(millisUntilFinished: Long)
    }
}
