/*
 * Saves a music cast bookmark by handing the on-demand model to the view model's database call and
 * waiting for it.
 */
package com.miravo.cfr.newUI.player

import androidx.media3.common.util.UnstableApi
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel

@UnstableApi
internal fun addMusicCastBookmark (
    playerFragment: PlayerFragment,
    playerViewModel: PlayerViewModel,
    onDemand: ChannelOnDemandModel
) {
    val database = AppDatabase.getDatabase(playerFragment.mainActivity.applicationContext)
    // blockingGet holds the calling thread until the save completes, so the click handler that
    // calls this runs it on Dispatchers.IO.
    playerViewModel.addMusicCast(database, onDemand).blockingGet()
}
