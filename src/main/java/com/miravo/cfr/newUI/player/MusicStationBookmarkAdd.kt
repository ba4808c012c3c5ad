/*
 * Saves a music station bookmark by passing the broadcast model to the view model's database call
 * and blocking until it finishes.
 */
package com.miravo.cfr.newUI.player

import androidx.media3.common.util.UnstableApi
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel

@UnstableApi
internal fun addMusicStationBookmark (
    playerFragment: PlayerFragment,
    playerViewModel:PlayerViewModel,
    playerMusicStationSession: ChannelBroadcastModel
) {
    val database = AppDatabase.getDatabase(playerFragment.mainActivity.applicationContext)
    // Blocks the current thread, which is why the shown caller launches this on Dispatchers.IO.
    playerViewModel.addMusicStation(database, playerMusicStationSession).blockingGet()
}
