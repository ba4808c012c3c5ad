package com.miravo.cfr.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.miravo.cfr.R
import com.miravo.cfr.activity.NotificationActivity
import com.miravo.cfr.adapter.FireBaseAdapter
import com.miravo.cfr.utility.remote.model.adapter.IPlayServicesModelCallback
import com.miravo.cfr.utility.remote.model.adapter.PlayServiceModelAdapter
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import java.util.Random

class FirebaseMessagingServiceImpl : FirebaseMessagingService(), IPlayServicesModelCallback {
    /**
     * Any intent with extras becomes a RemoteMessage whose data holds every extra as a string,
     * with a null value becoming "null". That message goes straight to onMessageReceived, and
     * super.handleIntent runs when there are no extras or the intent is a token refresh.
     */
    override fun handleIntent(intent: Intent) {
        if(intent.getExtras() != null && intent.getAction() != "com.google.firebase.messaging.NEW_TOKEN") {
            val builder = RemoteMessage.Builder("FirebaseMessagingService")
            for (key in intent.getExtras()!!.keySet()) {
                builder.addData(key, "${intent.getExtras()!!.get(key)}")
            }

            val remoteMessage: RemoteMessage = builder.build()
            onMessageReceived(remoteMessage)
        }
        else {
            super.handleIntent(intent)
        }
    }

    /**
     * Raised when a new message is received.
     * @param remoteMessage the remote message object received during Play Services broadcast
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            var imageUrl: String? = null
            var bodyNotification: String? = null
            var title: String? = null
            // Notification fields are read first. The data keys below can then replace title and
            // body.
            if(remoteMessage.notification != null) {
                imageUrl = remoteMessage.notification!!.imageUrl?.toString() ?: null
                title = remoteMessage.notification!!.title
                bodyNotification = remoteMessage.notification!!.body
            }

            //let's try to extract data payload
            var command: String? = null
            var url: String? = null
            // -1 marks that no badge count was sent. showBadge is set only when the count is above
            // zero.
            var badgeNumber: Int = -1
            var showBadge: Boolean = false
            var vibrate: Boolean = false
            if(remoteMessage.data.size > 0) {
                // "header" maps to the title and "title" maps to the body text. "l" sets the url
                // and forces command "link". Keys are visited in the map's order, so whichever of
                // "l" and "command" comes later wins.
                var `object` = JSONObject(remoteMessage.getData())
                val keys = `object`.keys()
                while(keys.hasNext()) {
                    val key = keys.next()
                    if(key != null) {
                        when(key) {
                            "header" -> title = `object`.getString(key)
                            "title" -> bodyNotification = `object`.getString(key)
                            "l" -> {
                                url = `object`.getString(key)
                                command = "link"
                            }
                            "url" -> url = `object`.getString(key)
                            "command" -> command = `object`.getString(key)
                            "vib" -> vibrate = `object`.getString(key).toInt() > 0
                            "pw_badges" -> {
                                badgeNumber = `object`.getString(key).toInt()
                                showBadge = badgeNumber > 0
                            }
                        }
                    }
                }
            }

            onNotification(title, bodyNotification, imageUrl, command, url, showBadge, badgeNumber, vibrate)
        }
        catch(ex: Exception) {
        }
    }

    /**
     * shows a notification for a received message
     * @param title the title displayed on the message notification
     * @param bodyNotification the text displayed on the notification
     * @param imageURL an optional url of an image shown as the notification's large icon
     * @param command the optional command; "link" or "out_link" opens [url] when the notification is tapped
     * @param url the url opened for a link command
     * @param showBadge whether the notification channel shows a badge
     * @param badgeNumber the notification badge number
     * @param vibrate whether the notification channel vibrates
     */
    private fun onNotification(title: String?, bodyNotification: String?, imageURL: String?, command: String?, url: String?, showBadge: Boolean, badgeNumber: Int, vibrate: Boolean) {
        // Nothing is shown when the body is null or empty, even if a title is present.
        if(TextUtils.isEmpty(bodyNotification) == false) {

            // The ticker is the app name plus the body, with whitespace runs collapsed and the
            // result cut to 45 chars. For example, app "Radio" and body "Hi\n\nthere" give "Radio
            // - Hi there".
            var notificationTitle = String.format("%s - New Message", this.getResources().getString(R.string.app_name))
            try {
                notificationTitle = String.format("%s - %s", this.getResources().getString(R.string.app_name), bodyNotification!!.replace("\\s+".toRegex(), " "))
                if(notificationTitle.length > 45) {
                    try {
                        notificationTitle = notificationTitle.substring(0, 45)
                    }
                    catch(ex: Exception) {

                    }
                }
            }
            catch(ex: Exception) {

            }

            // The random id serves as both the notification id and the PendingIntent request code,
            // so every message posts a separate notification.
            val uniqueID: Int = Random().nextInt()
            val resultIntent = Intent(this.getBaseContext(), NotificationActivity::class.java).setAction(NotificationActivity.ACTION_VIEW_MESSAGE).putExtra("body", bodyNotification).setFlags(0x24000004)
            val NOTIFICATION_PUSH_CHANNEL_ID = "push_notification_channel"


            val builder = NotificationCompat.Builder(this.getBaseContext(), NOTIFICATION_PUSH_CHANNEL_ID)
                .setSmallIcon(com.miravo.clip.audio.R.drawable.notification_icon)
                .setContentTitle(if(TextUtils.isEmpty(title)) "" else title)
                .setTicker(notificationTitle)
                .setContentText(bodyNotification)
                .setAutoCancel(true)
                .setNumber(badgeNumber)
                .setChannelId(NOTIFICATION_PUSH_CHANNEL_ID)

            val channelName = "Push Notification"
            val channelDescription = "Displays news and promotional content."
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            // The channel is re-created for every message. Once a channel with this id exists, the
            // system keeps its existing importance, vibration and badge settings, so later "vib"
            // or "pw_badges" values do not change them.
            val channel = NotificationChannel(NOTIFICATION_PUSH_CHANNEL_ID, channelName, importance).apply {
                description = channelDescription
                setShowBadge(showBadge)
                enableLights(false)
                enableVibration(vibrate)
            }

            // Register the channel with the system
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

            //Configure the user action when opening the notification (if any)
            builder.setContentIntent(PendingIntent.getActivity(this.getBaseContext(), uniqueID, resultIntent, PendingIntent.FLAG_IMMUTABLE))

            //Configure any secondary navigation when opening the notification
            if(command != null) {

                // A link command without a url keeps the NotificationActivity intent.
                if(command == "link" || command == "out_link") {
                    if(url != null) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse(url))
                        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                    }
                }
            }
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(bodyNotification))

            // Without an image the notification is posted at once. With an image it is posted from
            // onResourceReady, or without the large icon from onLoadFailed.
            if (TextUtils.isEmpty(imageURL)) {
                val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotifyMgr.notify(uniqueID, builder.build())
            }
            else {
                Glide.with(this.getBaseContext())
                    .asBitmap()
                    .load(imageURL)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            builder.setLargeIcon(resource)
                            val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            mNotifyMgr.notify(uniqueID, builder.build())
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            mNotifyMgr.notify(uniqueID, builder.build())
                        }
                    })
            }
        }
    }

    /**
     * Raised by the Play Services framework if a new token has been issued.
     * @param registrationId the issued registration token
     */
    override fun onNewToken(registrationId: String) {
        register(registrationId)
    }

    /**
     * updates the registration with the new token if a registration id is already stored
     * @param registrationId the issued registration token
     */
    private fun register(registrationId: String) {
        try {
            // The new token is passed on only when FireBaseAdapter already holds a non-empty id.
            // When that id is null or empty, the token is dropped here.
            if(FireBaseAdapter.registrationId?.isEmpty() == false) {
                val playServicesModelAdapter = PlayServiceModelAdapter(this)
                playServicesModelAdapter.update(registrationId)
            }
        }
        catch(ex: Exception) {
        }
    }

    /**
     * on Firebase `updated` callback raised
     * @param registrationId the issued registration token
     */
    override fun onUpdated(registrationId: String) {
        // A null id is stored as an empty string. The app version is saved alongside it.
        Preferences.SetSharedPreference(
                "PLAY_SERVICES_REGISTRATION_ID",
            registrationId ?: ""
        )
        Preferences.SetSharedPreference(
                "PLAY_SERVICES_APP_VERSION",
            FireBaseAdapter.appVersion
        )
    }

    override fun onRegistered(registrationId: String) {

    }

    /**
     * on Firebase `session expired` callback raised
     */
    override fun onSessionExpired() {
        General.Log.d()
    }

    /**
     * on Firebase exception raised
     */
    override fun onSessionException(ex: Exception) {
        General.Log.d(ex?.message)
    }

    companion object {
        /**
         * the Intent action name for a received cloud message
         */
        const val ACTION_FIREBASE_CLOUD_RECEIVE_MESSAGE = "com.miravo.cfr.service.FirebaseMessagingServiceImpl.ACTION_FIREBASE_CLOUD_RECEIVE_MESSAGE"
    }
}
