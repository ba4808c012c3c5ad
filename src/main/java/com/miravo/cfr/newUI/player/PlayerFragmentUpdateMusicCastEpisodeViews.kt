/*
 * Refreshes the episode views and can post an episode notification. The root view is shown only
 * when expanded with a positive progress max. The minimized texts get the show title and subtitle,
 * and the show art loads through Glide. A JSON payload filled from the subtitle drives the
 * notification.
 */
package com.miravo.cfr.newUI.player

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.miravo.cfr.R
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession

import org.json.JSONObject

internal fun PlayerFragment.updateMusicCastEpisodeViews(
    holder: ProgressBar?,
    root: View?,
    subtitle: String?,
    session: PlayerMusicCastSession,
    image: ImageView?,
    streamUrl: String?,
) {
    initializeContent()
    // A null progress bar counts as max 0, so the root's visibility is left unchanged.
    if (!isMinimized() && (holder?.max ?: 0) > 0) {
        root?.visibility = View.VISIBLE
    }

    val content = JSONObject()
    if (!TextUtils.isEmpty(subtitle)) {
        if (isMinimized()) {
            mMinimizedSourceText?.text = session.musicCast().title
            // Start marquee scrolling after a delay
            Handler(Looper.getMainLooper()).postDelayed({
                mMinimizedSourceText?.isSelected = true
            }, 5000)
            mMinimizedDetailsText?.text = subtitle
            Handler(Looper.getMainLooper()).postDelayed({
                mMinimizedDetailsText?.isSelected = true
            }, 5000)
        }
        // The subtitle becomes the notification title with an empty subtitle line; an empty
        // subtitle leaves the payload empty.
        content.put("title", subtitle)
        content.put("subtitle", "")
    }

    if (hasMusicCastEpisodeContext()) {
        val imgUrl = session.musicCast().imageUrl
        // Skips the Glide load when the fragment is not attached to its activity.
        if (isAdded) {
            image?.let { target ->
                Glide.with(target.context)
                    .load(imgUrl)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .error(R.drawable.image_unavailable)
                    .into(target)
            }
        }
        // Needs both a stream URL and a filled payload, so an empty subtitle means no notification
        // even when a URL exists.
        if (!TextUtils.isEmpty(streamUrl) && content.length() > 0) {
            content.put("album_art_url", imgUrl)
            showMusicCastEpisodeNotification(content)
        }
    }
}
