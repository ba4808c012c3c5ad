/*
 * Refreshes the podcast episode views after initializeContent. It gathers the title pair into a
 * notification JSON, and when an episode context exists it loads artwork that prefers the
 * episode's image over the podcast's. The notification is posted only after the artwork URL has
 * been added.
 */
package com.miravo.cfr.newUI.player

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.miravo.cfr.R
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession

import org.json.JSONObject

internal fun PlayerFragment.updatePodcastEpisodeViews(
    title: String?,
    titleText: String?,
    podcastsession: PlayerPodcastSession,
    artworkImageView: ImageView?,
    url: String?
) {
    initializeContent()
    if (!isMinimized()) {
        Handler(Looper.getMainLooper()).postDelayed({ mMaximizedTitleText?.isSelected = true }, 5000)
        Handler(Looper.getMainLooper()).postDelayed({ mMaximizedSubtitleText?.isSelected = true }, 5000)
        Handler(Looper.getMainLooper()).postDelayed({ mMaximizedAlbumText?.isSelected = true }, 5000)
        // A null seek bar counts as max 0, so duration views stay hidden unless the max is
        // positive. While paused, only the duration text is shown.
        if ((mMaximizedDurationSeekBar?.max ?: 0) > 0) {
            mMaximizedDuration?.visibility = View.VISIBLE
            if (!isPaused()) mMaximizedDurationSeekBar?.visibility = View.VISIBLE
        }
    }

    val notificationInfo = JSONObject()
    // The check uses title, but titleText becomes the notification title and title becomes its
    // subtitle. Example: titleText "Show", title "Ep 3" gives title "Show" and subtitle "Ep 3".
    if (!TextUtils.isEmpty(title)) {
        if (isMinimized()) {
            mMinimizedSourceText?.text = titleText
            Handler(Looper.getMainLooper()).postDelayed({ mMinimizedSourceText?.isSelected = true }, 5000)
            mMinimizedDetailsText?.text = title
            Handler(Looper.getMainLooper()).postDelayed({ mMinimizedDetailsText?.isSelected = true }, 5000)
        }
        notificationInfo.put("title", titleText)
        notificationInfo.put("subtitle", title)
    }

    if (hasPodcastEpisodeContext()) {
        val episodeSession = podcastsession
        val episode = episodeSession.currentEpisode
        val podcast = episodeSession.currentPodcast
        val episodeAlbumArt: String? = podcast?.imageUrl
        var albumArt: String? = episode?.imageUrl
        // An empty episode image falls back to the podcast image.
        if (TextUtils.isEmpty(albumArt)) {
            albumArt = episodeAlbumArt
        }
        if (isAdded) {
            artworkImageView?.let {
                Glide.with(it.context)
                    .load(albumArt)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .error(R.drawable.image_unavailable)
                    .into(it)
            }
        }
        // The notification needs a non-empty url and a non-empty title, since notificationInfo is
        // empty unless the title branch above ran.
        if (!TextUtils.isEmpty(url) && notificationInfo.length() > 0) {
            notificationInfo.put("album_art_url", albumArt)
            showEpisodeNotification(notificationInfo)
        }
    }
}
