/*
 * Sets up the favorite icon for a music station. The stored bookmark state is mirrored onto the
 * live session model and the matching icon is shown. A click handler flips the flag, swaps the
 * icon and logs a favorited event only when turning it on. The updated model is then persisted off
 * the main thread through addMusicStationBookmark.
 */
package com.miravo.cfr.newUI.player

import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import com.miravo.cfr.R
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.clip.utility.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@UnstableApi
internal  fun initializeMusicStationBookmarked (
    playerFragment: PlayerFragment,
    playerMusicStationSession:ChannelBroadcastModel,
    playerMusicStationSessionExisting:ChannelBroadcastModel,
    favoriteIcon : ImageView,
    eventManager:EventManager,
    contentId: String,
    playerViewModel: PlayerViewModel
) {

    // Skips setup when the fragment is detached or has no view, so no listener is attached.
    if (!playerFragment.isAdded || playerFragment.view == null)
        return

    // The listener toggles from this value, so it is synced from the stored model first.
    playerMusicStationSession.bookmarked = playerMusicStationSessionExisting.bookmarked

    favoriteIcon.setImageDrawable(
        ResourcesCompat.getDrawable(
            playerFragment.mainActivity.resources,
            if (playerMusicStationSessionExisting.bookmarked) R.drawable.favorite_enabled else R.drawable.favorite,
            Preferences.GetContext().theme))

    favoriteIcon.setOnClickListener {
        // isFavorite is the state before the click, so true leads to the plain icon and no event.
        val isFavorite = playerMusicStationSession.bookmarked
        playerMusicStationSession.bookmarked = !isFavorite

        favoriteIcon.setImageDrawable( ResourcesCompat.getDrawable(
            playerFragment.mainActivity.resources,
            if (!isFavorite) R.drawable.favorite_enabled else R.drawable.favorite,
            Preferences.GetContext().theme
        ))

        if (!isFavorite)
            eventManager.eventModel.eventMusicStationFavorited(contentId)

        // Persists on both bookmarking and unbookmarking, with the flipped flag carried in the
        // session model.
        playerFragment.lifecycleScope.launch(Dispatchers.IO) {
            addMusicStationBookmark(playerFragment, playerViewModel, playerMusicStationSession)
        }
    }
}
