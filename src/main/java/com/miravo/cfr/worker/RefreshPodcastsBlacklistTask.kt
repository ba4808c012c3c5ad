/*
 * Exposes the worker's podcast blacklist refresh as a suspendable extension task.
 */
package com.miravo.cfr.worker

internal suspend fun DataLoadWorker.refreshPodcastsBlacklistTask() {
    // Delegates to the receiver worker's own refresh.
    refreshPodcastBlacklist()
}
