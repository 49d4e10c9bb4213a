package com.evnorix.appus.common.utils.other

import android.app.Activity
import android.content.Context

/**
 * The stack of open activities, the newest last. Each activity adds itself on create and is
 * removed when it finishes.
 */
class ActivityManagerUtils private constructor() {

    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        // Activities the system destroyed without finish() never called killActivity.
        activities.removeAll { it.isDestroyed }
        activities.add(activity)
    }

    /**
     * Removes the activity from the stack and finishes it unless it is finishing already, which is
     * the case when this is called from its own finish().
     */
    fun killActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    fun killActivity(cls: Class<*>) {
        ArrayList(activities).filter { it.javaClass == cls }.forEach { killActivity(it) }
    }

    fun killOtherActivity(cls: Class<*>) {
        ArrayList(activities).filter { it.javaClass != cls }.forEach { killActivity(it) }
    }

    fun getTopActivity(): Activity? {
        return activities.lastOrNull()
    }

    /**
     * Closes every screen. The process stays, so the SIP service can still take calls.
     */
    fun AppExit(context: Context) {
        ArrayList(activities).forEach { killActivity(it) }
    }

    companion object {
        private val manager = ActivityManagerUtils()

        fun getInstance() = manager
    }
}
