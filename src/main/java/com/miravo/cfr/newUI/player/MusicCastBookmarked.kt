/*
 * Wires the favorite icon for a music cast. The stored bookmark flag is copied onto the live model
 * and the matching icon is drawn. A click handler then flips that flag, redraws the icon and logs
 * a subscribe event only when bookmarking. Finally it saves the model in the background through
 * addMusicCastBookmark.
 */
package com.miravo.cfr.newUI.player

import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import com.miravo.cfr.R
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.clip.utility.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@UnstableApi
internal fun initializeMusicCastBookmarked (
    playerFragment: PlayerFragment,
    onDemand: ChannelOnDemandModel ,
    onDemandExisting: ChannelOnDemandModel,
    favoriteIcon : ImageView ,
    eventManager:EventManager,
    contentId: String,
    playerViewModel: PlayerViewModel
) {

    // Does nothing when the fragment is detached or its view is gone, leaving the icon without a
    // click handler.
    if (!playerFragment.isAdded || playerFragment.view == null)
        return

    // The click handler toggles from this copied value, so it must match the stored state before
    // the listener exists.
    onDemand.bookmarked = onDemandExisting.bookmarked

    favoriteIcon.setImageDrawable(ResourcesCompat.getDrawable(playerFragment.mainActivity.resources,
        if (onDemandExisting.bookmarked) R.drawable.favorite_enabled else R.drawable.favorite,
        Preferences.GetContext().theme
    ))

    favoriteIcon.setOnClickListener {
        // The flag is captured before flipping: for example, false here means the user is
        // bookmarking, so the enabled icon is drawn and the event fires.
        val isFavorite = onDemand.bookmarked
        onDemand.bookmarked = !isFavorite

        favoriteIcon.setImageDrawable(ResourcesCompat.getDrawable(playerFragment.mainActivity.resources,
            if (!isFavorite) R.drawable.favorite_enabled else R.drawable.favorite,
            Preferences.GetContext().theme
        ))

        if (!isFavorite){
            eventManager.eventModel.eventMusicCastSubscribed(contentId)
        }

        // The save runs on both toggles, and onDemand carries the already flipped flag into it.
        playerFragment.lifecycleScope.launch(Dispatchers.IO) {
            addMusicCastBookmark(playerFragment, playerViewModel, onDemand)
        }
    }
}
