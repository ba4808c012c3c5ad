/*
 * Keeps playback running as a foreground service. It creates the notification channel on creation
 * and promotes itself with a placeholder notification when started. In-process clients bind
 * through LocalBinder to replace that notification, update it or stop the service.
 */
package com.miravo.cfr.utility.audio

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.miravo.cfr.R
import timber.log.Timber

class MediaPlaybackService : Service() {

    val TAG = "MediaPlaybackService"

    private val binder = LocalBinder()

    inner class LocalBinder : Binder() {
        // Hands bound clients the service instance directly, which works only within the same
        // process.
        fun getService(): MediaPlaybackService = this@MediaPlaybackService
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts a notification on it.
        MediaPlaybackController.createNotificationChannel(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(MediaPlaybackController.NOTIFICATION_ID_DEFAULT, createNotification())
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    fun startForegroundFromNotification(builder: NotificationCompat.Builder, notificationId: Int) {
        Timber.tag( TAG).d("startForegroundFromNotification id $notificationId")
        startForeground(notificationId, builder.build())
    }

    fun updateNotification(builder: NotificationCompat.Builder, notificationId:Int) {
        Timber.tag( TAG).d("updateNotification id $notificationId")

        val notification = builder.build()
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notifying with an existing id updates that notification in place.
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Call this to remove the notification and stop the foreground service.
     */
    fun stopForegroundService() {
        stopForeground(true)
        stopSelf()
    }

    private fun createNotification(): Notification {
        // The notification appears only if a channel with this literal id has been created.
        return NotificationCompat.Builder(this, "media_playback_channel")
            .setSmallIcon(R.drawable.ic_notification_faidr)
            .setColor(ContextCompat.getColor(this, R.color.primary_purple2))
            .setContentTitle("Preparing Playback...")
            .setContentText("Media service initializing")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setShowWhen(false)
            .build()
    }
}
