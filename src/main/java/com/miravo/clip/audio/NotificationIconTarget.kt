package com.miravo.clip.audio

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.core.app.NotificationCompat

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Glide target that sets the loaded bitmap as the large icon and posts the notification again
 * under the same id, so it replaces the one already shown.
 */
class NotificationIconTarget// Constructor
	(
    /**
	 * Notification builder
	 */
    private val notificationBuilder: NotificationCompat.Builder,

    /**
	 * Notification manager
	 */
    private val notificationManager: NotificationManager,

    /**
	 * The identifier of the notification
	 */
    private val id: Int
) : CustomTarget<Bitmap>()
{
	//--------------------------------------
	// CustomTarget<Bitmap> implementation
	//--------------------------------------

	// onResourceReady
	override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?)
	{
		// Set the large icon of the builder
		notificationBuilder.setLargeIcon(resource);

		// Build the notification
		val notification = notificationBuilder.build();

		// Show the notification
		notificationManager.notify(id, notification);
	}

	// onLoadCleared
	override fun onLoadCleared(placeholder: Drawable?)
	{
		// Nothing to do
	}
}
