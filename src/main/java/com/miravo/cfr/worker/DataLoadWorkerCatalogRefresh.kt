/*
 * Starts a network podcast refresh when a stored catalog exists, otherwise a bundled one, then
 * suspends on podcastsDeferred.
 */
package com.miravo.cfr.worker

import android.text.TextUtils

import com.miravo.cfr.utility.AppPreferences

internal suspend fun DataLoadWorker.awaitPodcastCatalog() {
    if(!TextUtils.isEmpty(AppPreferences.GetPodcastCatalog()))
        refreshNetworkPodcasts()
    else
        refreshBundledPodcasts()
    podcastsDeferred.await()
}
