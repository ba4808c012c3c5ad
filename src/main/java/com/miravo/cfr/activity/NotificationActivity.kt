/*
 * A notification activity that does its work in onResume and then closes. It branches on the
 * intent action to one of four handlers. The receive handler builds a channel and a notification
 * from the "title", "body", "image_url", "command" and "url" extras, then posts it under a random
 * id. When an image URL is given, it posts again with a large icon loaded by Glide. The view and
 * launch handlers start the launch activity and then cancel the notification whose id is in the
 * "id" extra. The close handler only cancels it. The protected properties give the launch target,
 * the handler class that notification taps route back to, and the small icon.
 */
package com.miravo.cfr.activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.miravo.clip.audio.R

import android.graphics.Bitmap

import java.util.Random

open class NotificationActivity : FragmentActivity() {
    /**
     * @return The activity to launch when the notification is viewed.
     */
    protected val launchActivity : Class<*>
        get() = MainActivity::class.java

    /**
     * @return The activity that should be intercepting the notification intent.
     */
    protected val notificationHandler : Class<*>
        get() = NotificationActivity::class.java

    /**
     * Get the icon to use for the notification.
     * @return The resource id of the icon.
     */
    protected val notificationIcon : Int
        get() = R.drawable.notification_icon

    override fun onResume() {
        super.onResume()

        // With no extras, no action or an action that matches none of the four constants, no
        // handler runs, so nothing here calls finish.
        if (intent.extras != null) {
            val action = intent.action
            if (action != null) {
                if (action == ACTION_RECEIVE_MESSAGE) {
                    onNotification()
                } else if (action == ACTION_VIEW_MESSAGE) {
                    onViewNotification()
                } else if (action == ACTION_LAUNCH_MESSAGE) {
                    onLaunchlNotification()
                } else if (action == ACTION_CLOSE_MESSAGE) {
                    onCancelNotification()
                }
            }
        }
    }

    /**
     * Create and show a simple notification containing the received message.
     */
    private fun onNotification() {
        val title = this.intent.getStringExtra("title")
        val message = this.intent.getStringExtra("body")
        val icon = this.intent.getStringExtra("image_url")

        // The notification is built only when the body is non-empty, but finish below runs either
        // way.
        if (!TextUtils.isEmpty(message)) {
            val appName = getResources().getString(com.miravo.cfr.R.string.app_name)

            // Kept as the ticker text if formatting the real message throws.
            val backUpMessage = String.format("%s - New Message", appName)

            var statusBarMessage: String? = backUpMessage

            // Generate content text for notification with 45 max characters
            try {
                // Collapses each run of whitespace to one space, so app "X" with body "Hi\n\n
                // there" gives "X - Hi there".
                val formattedString = String.format("%s - %s",appName,message!!.replace("\\s+".toRegex(), " "))

                // Caps the ticker at 45 characters, so a 60-character string keeps only its first
                // 45.
                statusBarMessage = if (formattedString.length <= 45) formattedString else formattedString.substring(0, 45)
            } catch (e: Exception) {
            }

            val random = Random()

            // The same random int is the notification id and the PendingIntent request code. Every
            // later notify for this message therefore replaces the same notification.
            val m = random.nextInt()

            // Targets notificationHandler with ACTION_VIEW_MESSAGE, so a tap comes back through
            // onResume into onViewNotification.
            val launchIntent =
                Intent(this.baseContext, this.notificationHandler)
                    .setAction(NotificationActivity.Companion.ACTION_VIEW_MESSAGE)
                    .putExtra("body", message)
                    .setFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                                or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or Intent.FLAG_FROM_BACKGROUND
                    )

            val notificationChannel : NotificationChannel
            val channelId = "push_notification_channel"
            val channelName = "Push Notification"
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            // This runs on every received message. Android keeps the user's settings for a channel
            // id that already exists.
            notificationChannel = NotificationChannel(channelId, channelName, importance)

            notificationChannel.description = "Displays news and promotional content."

            notificationChannel.setShowBadge(false)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)

            val notificationManager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)

            // The title is "App - Title", or "App " with a trailing space when the title is empty.
            val builder = NotificationCompat.Builder(this.baseContext)
                .setSmallIcon(this.notificationIcon)
                .setContentTitle(
                    String.format(
                        "%s %s",
                        appName,
                        (if (TextUtils.isEmpty(title)) "" else "- " + title)
                    )
                )
                .setTicker(statusBarMessage)
                .setContentText(message)
                .setAutoCancel(true)
                .setChannelId(channelId)

            builder.setContentIntent(
                PendingIntent
                    .getActivity(
                        this.baseContext,
                        m,
                        launchIntent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
            )

            // For "link" or "out_link" commands with a URL, this replaces the tap action set above
            // so that the tap opens the URL with ACTION_VIEW.
            if (intent.getStringExtra("command") != null &&
                (intent.getStringExtra("command") == "link" ||
                        intent.getStringExtra("command") == "out_link") &&
                intent.getStringExtra("url") != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Uses getIntent() because the local val named intent shadows the activity's
                    // intent here.
                    intent.data = Uri.parse(this.getIntent().getStringExtra("url"))

                    builder.setContentIntent(
                        PendingIntent
                            .getActivity(
                                this,
                                0,
                                intent,
                                PendingIntent.FLAG_IMMUTABLE
                            )
                    )
            }

            // Big-text style shows the full body when the notification is expanded, while the
            // collapsed view shows one line.
            builder
                .setStyle(NotificationCompat.BigTextStyle()
                .bigText(message))

            (this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
                m,
                builder.build()
            )

            // Reposting under the same id m replaces the notification already shown rather than
            // adding a second one.
            if (TextUtils.isEmpty(icon)) {
                val notificationManager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(m, builder.build())
            } else {
                // Glide gets the base context rather than the activity, so the load is not tied to
                // this activity's lifecycle. It can finish after finish() below. If the load
                // fails, onResourceReady does not run, and the posted notification keeps no large
                // icon.
                Glide.with(
                    this.baseContext
                )
                    .asBitmap()
                    .load(icon)
                    .error(com.miravo.cfr.R.drawable.image_unavailable)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            builder.setLargeIcon(resource)

                            val notificationManager =
                                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                            notificationManager.notify(m, builder.build())
                        }
                    })
            }
        }

        // Called before any Glide callback arrives; the callback uses only builder and m.
        this.finish()
    }

    /**
     * Launch the main activity and then cancel the
     * notification that triggered this.
     */
    private fun onViewNotification() {
        // Viewing and launching share one path: open the app, cancel the notification, then
        // finish.
        this.onLaunchlNotification()
    }

    /**
     * Launch the main activity and then cancel the
     * notification that triggered this.
     */
    private fun onLaunchlNotification() {
        try {
            // The flags bring an existing launch-activity instance to the top and clear the
            // activities above it. Any exception is swallowed so that cancel and finish still run.
            this.startActivity(
                Intent(this.baseContext, this.launchActivity)
                    .setAction(Intent.ACTION_MAIN)
                    .putExtra("getConfig", true)
                    .putExtra("fromNotification", false)
                    .setFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                                or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
            )
        } catch (e: Exception) {

        }


        // The id defaults to 0 when the "id" extra is missing.
        val id = this.intent.getIntExtra("id", 0)

        val manager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)

        this.finish()
    }

    /**
     * Cancel the notification that started this activity.
     */
    private fun onCancelNotification() {
        val id = this.intent.getIntExtra("id", 0)

        val manager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)

        // Finishing is needed because the activity only exists to handle this one intent.
        this.finish()
    }

    companion object {
        /**
         * Actions are compared by exact string equality, so senders must set these exact values.
         * The close and launch strings use a different class segment from this one.
         */
        val ACTION_VIEW_MESSAGE = "com.miravo.cfr.activity.NotificationActivity.ACTION_VIEW_MESSAGE"
        val ACTION_CLOSE_MESSAGE = "com.miravo.cfr.activity.ClipNotificationActivity.ACTION_CLOSE_MESSAGE"
        val ACTION_LAUNCH_MESSAGE = "com.miravo.cfr.activity.ClipNotificationActivity.ACTION_LAUNCH_MESSAGE"
        protected val ACTION_RECEIVE_MESSAGE: String
            get() = "com.miravo.cfr.service.FirebaseMessagingServiceImpl.ACTION_FIREBASE_CLOUD_RECEIVE_MESSAGE"
    }
}
