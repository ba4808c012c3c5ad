/*
 * Removes a radio station's bookmark by setting its feed code to unbookmarked in the database. It
 * then broadcasts a refresh so favorite lists can reload.
 */
package com.miravo.cfr.newUI.player

import androidx.media3.common.util.UnstableApi
import com.miravo.cfr.newUI.player.session.PlayerRadioStationSession
import com.miravo.cfr.utility.database.AppDatabase

@UnstableApi
internal suspend fun removeRadioStationBookmark (
    playerFragment: PlayerFragment,
    playerViewModel:PlayerViewModel,
    playerRadioStationSession: PlayerRadioStationSession
) {
    val database = AppDatabase.getDatabase(playerFragment.mainActivity.applicationContext)

    playerViewModel.updateStationStateBookmarked(database,playerRadioStationSession.station().feedCode, false)

    // Sent after the database update call, with no payload, under the refresh_favorite_list
    // action.
    playerFragment.mainActivity.broadCast("refresh_favorite_list", null)
}
