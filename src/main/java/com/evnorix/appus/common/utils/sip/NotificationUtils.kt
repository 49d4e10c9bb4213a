/*
 * Posts a status-bar notification showing the given text under the app-name title; tapping it
 * sends a broadcast to NotifClickReceiver and dismisses it. The tap PendingIntent is built first,
 * then the notification is built and posted by a channel path (Android O and later) or a plain
 * path (older versions).
 */
package com.evnorix.appus.common.utils.sip

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.evnorix.appus.R
import com.evnorix.appus.common.utils.sip.receiver.NotifClickReceiver
import com.hss01248.dialog.StyledDialog

object NotificationUtils {

    /**
     * Posting again with an id that is already showing replaces that notification rather than
     * adding another.
     */
    fun sendNofi(context: Context, des: String, id: Int) {
        //定义点击通知栏的广播
        val intentApply =
            Intent(context, NotifClickReceiver::class.java)
        val applyPendingIntent: PendingIntent
        // From Android S a PendingIntent must declare its mutability, so that branch passes
        // FLAG_IMMUTABLE. With request code 0 and the same Intent, every call resolves to one
        // shared PendingIntent.
        applyPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                context,
                0,
                intentApply,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                context,
                0,
                intentApply,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id and visible name are both the app name, so every notification goes to one
            // channel.
            val channelId = context.getString(R.string.app_name)
            val channelName = context.getString(R.string.app_name)
            val notification =
                Notification.Builder(StyledDialog.context)
                    .setChannelId(channelId)
                    .setSmallIcon(R.mipmap.logo)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(des)
                    .setContentIntent(applyPendingIntent)
                    .setAutoCancel(true)
                    .build()

            val notificationManager =
                StyledDialog.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            // This runs on every call; creating a channel whose id already exists does not add a
            // second channel.
            notificationManager.createNotificationChannel(mChannel)
            notificationManager.notify(id, notification)
        } else {
            // Before Android O no channel exists, so this path builds on the passed context
            // without setChannelId.
            val notification = Notification.Builder(
                context
            )
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(des)
                .setSmallIcon(R.mipmap.logo)
                .setContentIntent(applyPendingIntent)
                .setAutoCancel(true)
                .build()
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(id, notification)
        }
    }
}
