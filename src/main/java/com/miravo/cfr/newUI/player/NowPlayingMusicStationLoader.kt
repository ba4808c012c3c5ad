/*
 * Reads the now-playing song's fields out of its JSON in the caller's coroutine context, then
 * switches to the main dispatcher to pass them, with the views, to
 * updateNowPlayingMusicStationViews. The suspend call returns only after that view update has
 * finished.
 */
package com.miravo.cfr.newUI.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.clip.utility.General

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun PlayerFragment.loadNowPlayingMusicStation(
    song: JSONObject,
    artwork: ImageView?,
    lyricsButton: View?,
    musicstation: PlayerMusicStationSession,
    maximizedTitle: TextView?,
    maximizedSubtitle: TextView?,
    mMaximizedAlbumText: TextView?,
    mMinimizedSourceText: TextView?,
    mMinimizedDetailsText: TextView?
) {
    val albumArt = General.GetText(song, "album_art_url")
    val title = General.GetText(song, "title")
    val subtitle = General.GetText(song, "subtitle")
    val songDetailsAlbum = General.GetText(song, "song_detail_album_name")
    val audioId = General.GetText(song, "audio_id")
    val songDetailsLyricUrl = General.GetText(song, "song_detail_lyric_url")
    // This tests only that the key exists, not its value. A lyric URL key with an empty value
    // still counts as present and makes the lyrics button visible later.
    val hasLyricUrl = song.has("song_detail_lyric_url")
    // View changes below must run on the main thread, so the field reads above stay outside this
    // block.
    withContext(Dispatchers.Main) {
        updateNowPlayingMusicStationViews(
            artwork, albumArt, hasLyricUrl, lyricsButton, title, musicstation, song, subtitle,
            maximizedTitle, maximizedSubtitle, songDetailsAlbum, mMaximizedAlbumText, mMinimizedSourceText, mMinimizedDetailsText,
            audioId, songDetailsLyricUrl
        )
    }
}
