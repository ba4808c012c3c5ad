/*
 * Formats the episode subtitle in the caller's coroutine context, then switches to
 * Dispatchers.Main for the view update, because Android views must be touched on the main thread.
 */
package com.miravo.cfr.newUI.player

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.utility.UtilityHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerFragment.setMusicCastEpisodeContent(
    session: PlayerMusicCastSession,
    sub: ProgressBar?,
    holder: View?,
    image: ImageView?,
    streamUrl: String?,
) {
    val subtitle = UtilityHelper.stringFormatter(session.musicCastEpisode().subtitle, true).toString()
    withContext(Dispatchers.Main) {
        // The progress bar goes in as the callee's holder and the holder view as its root.
        updateMusicCastEpisodeViews(sub, holder, subtitle, session, image, streamUrl)
    }
}
