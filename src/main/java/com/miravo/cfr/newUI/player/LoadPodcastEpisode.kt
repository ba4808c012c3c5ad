/*
 * Formats a podcast episode title, then switches to the main dispatcher to update the player's
 * episode views with that title, the podcast title, the session, the artwork view and the URL.
 */
package com.miravo.cfr.newUI.player

import android.widget.ImageView
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.utility.UtilityHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerFragment.loadPodcastEpisode(
    title: String,
    podcastTitle: String,
    session: PlayerPodcastSession,
    thumbnail: ImageView?,
    url: String?,
) {
    // Formatting runs in the caller's context, and only the view update moves to the main thread.
    val formattedTitle = UtilityHelper.stringFormatter(title, true).toString()
    withContext(Dispatchers.Main) {
        updatePodcastEpisodeViews(
            title = formattedTitle,
            titleText = podcastTitle,
            podcastsession = session,
            artworkImageView = thumbnail,
            url = url,
        )
    }
}
