/*
 * Marks the station with this feed code as bookmarked in the local database, then broadcasts
 * refresh_favorite_list with no payload.
 */
package com.miravo.cfr.newUI.player

import com.miravo.cfr.utility.database.AppDatabase

internal suspend fun PlayerFragment.updateStationBookmarked(
    viewModel: PlayerViewModel,
    feedCode: String
) {
    val db = AppDatabase.getDatabase(mainActivity.applicationContext)
    viewModel.updateStationStateBookmarked(db,feedCode,true)
    mainActivity.broadCast("refresh_favorite_list", null)
}
