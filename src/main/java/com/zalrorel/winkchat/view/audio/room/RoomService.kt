/*
 * Runs as a started foreground service that shows a single notification while a room is active.
 * Nothing can bind to it. Each start command rebuilds the notification and calls startForeground.
 * On Android O and later, it first creates the silent "cue_room_service" channel that the builder
 * refers to.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike

class RoomService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means binding gives no interface, so the service is only used through
        // start commands.
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotify()
        // Uses Service's default restart behaviour after the notification is shown.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun showNotify() {
        // Notification channels exist only from API 26. Below that, the compat builder's channel
        // id has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(SampleApplicationLike.getApp());
            val notificationChannel = NotificationChannel("cue_room_service",
                    getString(R.string.room_notification_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Clearing the sound makes the channel silent, so reposting on every start makes no
            // noise.
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        val builder = NotificationCompat.Builder(this, "cue_room_service")
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.logo_small_white);
        builder.setContentTitle(getString(R.string.App_AppName));
        builder.setContentText(getString(R.string.room_service_alert_content));
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The fixed id 1000 means repeated starts replace one notification instead of adding new
        // ones.
        startForeground(1000, builder.build())
    }

}
