/*
 * Shows a music cast episode in the player from an audio JSON, then posts its notification with
 * that same JSON. Fields are read before switching to the main dispatcher, where all view work
 * happens. A missing title, subtitle or album name is filled from the session's episode and
 * written back into the JSON, so the notification matches the views. Minimized mode shows only the
 * title and offers no lyrics button.
 */
package com.miravo.cfr.newUI.player

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.miravo.cfr.R
import com.miravo.cfr.fragment.LyricsDialogFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.clip.utility.General

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun PlayerFragment.setNowPlayingMusicCastEpisode(
    audio: JSONObject,
    thumbnail: ImageView?,
    lyricsView: View?,
    session: PlayerMusicCastSession,
    titleText: TextView?,
    subtitleText: TextView?,
    albumText: TextView?,
    minimizedDetails: TextView?
) {
    val albumArtUrl = General.GetText(audio, "album_art_url")
    val title = General.GetText(audio, "title")
    val subtitle = General.GetText(audio, "subtitle")
    val albumName = General.GetText(audio, "song_detail_album_name")
    val audioId = General.GetText(audio, "audio_id")
    val lyricUrl = General.GetText(audio, "song_detail_lyric_url")
    // The lyrics button depends on whether the key is present, not on its value; a null read
    // becomes an empty string in the dialog arguments.
    val hasLyricUrl = audio.has("song_detail_lyric_url")

    withContext(Dispatchers.Main) {
        // Update image
        if (isAdded && thumbnail != null) {
            // An empty or missing art URL leaves the current thumbnail unchanged rather than
            // showing the error drawable.
            if (!albumArtUrl.isNullOrEmpty()) {
                Glide.with(thumbnail.context)
                    .load(albumArtUrl)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .error(R.drawable.image_unavailable)
                    .into(thumbnail)
            }
        }

        // Lyrics
        if (!isMinimized() && hasLyricUrl) {
            lyricsView?.visibility = View.VISIBLE
            lyricsView?.setOnClickListener {
                val dialogs = parentFragmentManager
                val fragment = "lyrics_dialog"

                // The tag lookup keeps repeated taps from stacking a second lyrics dialog.
                if (!isDialogFragmentShowing(dialogs, fragment)) {
                    val dialog = LyricsDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", title ?: "")
                    bundle.putString("subtitle", subtitle ?: "")
                    bundle.putString("album", albumName ?: "")
                    bundle.putString("audio_id", audioId ?: "")
                    bundle.putString("url", lyricUrl ?: "")
                    dialog.arguments = bundle
                    dialog.show(dialogs, fragment)
                }
            }
        }

        var currentTitle = title
        // For example, audio with no title gets the episode title, which is both shown and put
        // under the title key.
        if (TextUtils.isEmpty(currentTitle)) {
            currentTitle = session.musicCastEpisode().title
            audio.put("title", currentTitle)
        }

        if (isMinimized()) {
            minimizedDetails?.text = currentTitle
            Handler(Looper.getMainLooper()).postDelayed({
                minimizedDetails?.isSelected = true
            }, 5000L)
        } else {
            titleText?.text = currentTitle
            Handler(Looper.getMainLooper()).postDelayed({
                titleText?.isSelected = true
            }, 5000L)

            // The subtitle and album fallbacks run only when not minimized, so a minimized call
            // leaves those keys as the caller passed them.
            var currentSubtitle = subtitle
            if (TextUtils.isEmpty(currentSubtitle)) {
                currentSubtitle = session.musicCastEpisode().subtitle
                audio.put("subtitle", currentSubtitle)
            }
            subtitleText?.text = currentSubtitle
            Handler(Looper.getMainLooper()).postDelayed({
                subtitleText?.isSelected = true
            }, 5000L)

            var currentAlbumName = albumName
            if (TextUtils.isEmpty(currentAlbumName)) {
                currentAlbumName = session.musicCastEpisode().description
                audio.put("song_detail_album_name", currentAlbumName)
            }
            albumText?.text = currentAlbumName
        }

        // The JSON passed here is the caller's object, which now holds any fallbacks added above.
        showMusicCastEpisodeNotification(audio)
    }
}
