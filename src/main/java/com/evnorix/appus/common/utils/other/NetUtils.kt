package com.evnorix.appus.common.utils.other

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    const val NETWORK_NONE = -1
    const val NETWORK_MOBILE = 0
    const val NETWORK_WIFI = 1

    /**
     * NETWORK_NONE without a connected network, NETWORK_MOBILE on mobile data, NETWORK_WIFI on any
     * other connected network.
     */
    @Suppress("DEPRECATION")
    fun getNetWorkState(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> NETWORK_NONE
            info.type == ConnectivityManager.TYPE_MOBILE -> NETWORK_MOBILE
            else -> NETWORK_WIFI
        }
    }
}
