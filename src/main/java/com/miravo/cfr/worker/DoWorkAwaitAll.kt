package com.miravo.cfr.worker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 All app data refresh tasks run by the DataLoadWorker.
 Await these in parallel via the async/awaitAll functions.
 */
internal suspend fun DataLoadWorker.doWorkAwaitAll(
  scope: CoroutineScope
): List<Unit> {
  // All seven start before any is awaited; awaitAll throws at the first task that fails, so one
  // failure fails the whole call.
  return listOf(
    scope.async { registerSubscription() },
    scope.async { refreshHeroCards() },
    scope.async { refreshDJAudio() },
    scope.async { refreshMixerAudio() },
    scope.async { refreshStations() },
    scope.async { refreshPodcasts() },
    scope.async { refreshMusicChannels() },
  ).awaitAll()
}
