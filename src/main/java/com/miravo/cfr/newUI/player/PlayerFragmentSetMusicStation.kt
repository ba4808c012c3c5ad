/*
 * Formats the station title, then on the main thread fills the minimized player's text, loads the
 * station image and posts a station notification. initializeContent runs first, before any view is
 * touched. The notification payload gets a title and an empty subtitle only when the formatted
 * title is non-empty. It is sent only when a station context exists, a url is given and the
 * payload holds fields.
 */
package com.miravo.cfr.newUI.player

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.miravo.cfr.R
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.utility.UtilityHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun PlayerFragment.setMusicStation(
    session: PlayerMusicStationSession,
    thumbnail: ImageView?,
    url: String?
) {
    val source = UtilityHelper.stringFormatter(session.musicStation().title, true).toString()
    val subTitleText = ""

    withContext(Dispatchers.Main) {
        initializeContent()

        val audio = JSONObject()

        if (!TextUtils.isEmpty(source)) {
            // When the player is not minimized, no text view is updated here, and the title only
            // goes into the payload.
            if (isMinimized()) {
                mMinimizedSourceText?.text = source
                Handler(Looper.getMainLooper()).postDelayed({
                    mMinimizedSourceText?.isSelected = true
                }, 5000L)

                mMinimizedDetailsText?.text = session.musicStation().description
                Handler(Looper.getMainLooper()).postDelayed({
                    mMinimizedDetailsText?.isSelected = true
                }, 5000L)
            }

            audio.put("title", source)
            audio.put("subtitle", subTitleText)
        }

        if (hasMusicStationContext()) {
            val imageUrl = session.musicStation().imageUrl

            if (isAdded && thumbnail != null) {
                Glide.with(thumbnail.context)
                    .load(imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .error(R.drawable.image_unavailable)
                    .into(thumbnail)
            }

            // The payload is non-empty only if the title was, so an empty title skips the
            // notification even when a url is given.
            if (!TextUtils.isEmpty(url) && audio.length() > 0) {
                audio.put("album_art_url", imageUrl)
                showMusicStationNotification(audio)
            }
        }
    }
}
