package com.evnorix.appus.view.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evnorix.appus.common.utils.other.NetUtils

/**
 * Registered by each BaseActivity for connectivity changes; tells it the new NetUtils state.
 */
class NetBroadcastReceiver(private val evevt: NetEvevt) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        evevt.onNetChange(NetUtils.getNetWorkState(context))
    }

    fun remove(context: Context) {
        context.unregisterReceiver(this)
    }

    interface NetEvevt {
        fun onNetChange(netMobile: Int)
    }
}
