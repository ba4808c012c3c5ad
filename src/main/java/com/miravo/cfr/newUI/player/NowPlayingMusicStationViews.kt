/*
 * Fills the music-station now-playing views from one song. It loads the artwork, wires the lyrics
 * button, and fills any missing title, subtitle or album from the station's own metadata. Those
 * fallbacks are written back into the song JSON before showMusicStationNotification receives it,
 * so the notification shows the same text as the views.
 */
package com.miravo.cfr.newUI.player

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.miravo.cfr.R
import com.miravo.cfr.fragment.LyricsDialogFragment
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession

import org.json.JSONObject

internal fun PlayerFragment.updateNowPlayingMusicStationViews(
    artwork: ImageView?,
    albumArt: String?,
    hasLyricsUrl: Boolean,
    lyricsButton: View?,
    title: String?,
    musicstation: PlayerMusicStationSession,
    song: JSONObject,
    subtitle: String?,
    maximizedTitle: TextView?,
    maximizedSubtitle: TextView?,
    songDetailsAlbum: String?,
    mMaximizedAlbumText: TextView?,
    mMinimizedSourceText: TextView?,
    mMinimizedDetailsText: TextView?,
    audioId: String?,
    songDetailsLyricUrl: String?
) {
    if (isAdded && artwork != null) {
        // A null or empty URL leaves whatever image is already shown; the error drawable appears
        // only when a non-empty URL fails to load.
        if (!albumArt.isNullOrEmpty()) {
            Glide.with(artwork.context)
                .load(albumArt)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .error(R.drawable.image_unavailable)
                .into(artwork)
        }
    }
    if (!isMinimized() && hasLyricsUrl) {
        lyricsButton?.visibility = View.VISIBLE
        lyricsButton?.setOnClickListener {
            val manager = parentFragmentManager
            // The tag check stops repeated taps from stacking a second lyrics dialog.
            if (!isDialogFragmentShowing(manager, "lyrics_dialog")) {
                val dialog = LyricsDialogFragment()
                val args = Bundle()
                // The dialog gets the values passed in, not the station fallbacks chosen below,
                // with null turned into an empty string.
                args.putString("title", title ?: "")
                args.putString("subtitle", subtitle ?: "")
                args.putString("album", songDetailsAlbum ?: "")
                args.putString("audio_id", audioId ?: "")
                args.putString("url", songDetailsLyricUrl ?: "")
                dialog.arguments = args
                dialog.show(manager, "lyrics_dialog")
            }
        }
    }

    var fTitle = title
    var fSubtitle = subtitle
    var fAlbum = songDetailsAlbum
    // Example: a song with title "" gets the station's title, and that title is also stored back
    // under "title" in the song JSON.
    if (fTitle.isNullOrEmpty()) {
        fTitle = musicstation.musicStation().title
        song.put("title", fTitle)
    }
    if (fSubtitle.isNullOrEmpty()) {
        fSubtitle = musicstation.musicStation().subtitle
        song.put("subtitle", fSubtitle)
    }
    if (!isMinimized()) {
        maximizedTitle?.text = fTitle
        // Each text view is marked selected after 5000 ms, which starts scrolling in a TextView
        // set up for marquee.
        Handler(Looper.getMainLooper()).postDelayed({ maximizedTitle?.isSelected = true }, 5000)
        maximizedSubtitle?.text = fSubtitle
        Handler(Looper.getMainLooper()).postDelayed({ maximizedSubtitle?.isSelected = true }, 5000)
        // The album fallback happens only in maximized mode, so a minimized update passes the song
        // to the notification without filling its album.
        if (fAlbum.isNullOrEmpty()) {
            fAlbum = musicstation.musicStation().description
            song.put("song_detail_album_name", fAlbum)
        }
        mMaximizedAlbumText?.text = fAlbum
    } else {
        mMinimizedSourceText?.text = fTitle
        Handler(Looper.getMainLooper()).postDelayed({ mMinimizedSourceText?.isSelected = true }, 5000)
        mMinimizedDetailsText?.text = fSubtitle
        Handler(Looper.getMainLooper()).postDelayed({ mMinimizedDetailsText?.isSelected = true }, 5000)
    }
    showMusicStationNotification(song)
}
