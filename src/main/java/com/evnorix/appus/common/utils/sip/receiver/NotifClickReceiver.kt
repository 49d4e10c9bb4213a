package com.evnorix.appus.common.utils.sip.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.view.activity.main.MainActivity

/**
 * Tap on the missed-call notification: brings the main screen forward on the call-records tab.
 */
class NotifClickReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        context.startActivity(Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        RxBus.getInstance().post(MessageEvent(351, true))
    }
}
