/*
 * Opens the app database from the application context, then starts the station and favorite
 * subscriptions on the main thread.
 */
package com.miravo.cfr.newUI.tab_amfm

import androidx.fragment.app.FragmentActivity
import com.miravo.cfr.utility.database.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TabAmFmFragment.loadDatabaseAndObserve(activity: FragmentActivity) {
    // getDatabase runs on the caller's dispatcher; only the subscription setup below moves to
    // Main.
    val db = AppDatabase.getDatabase(activity.applicationContext)
    withContext(Dispatchers.Main) { observeStationsAndFavorites(db) }
}
