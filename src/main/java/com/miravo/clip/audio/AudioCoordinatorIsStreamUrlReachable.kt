package com.miravo.clip.audio

/**
 * Checks whether the given stream URL is reachable.
 *
 * @param streamUrl The URL of the content to check.
 * @return the result of [AudioCoordinator.checkStreamUrlReachable].
 */
internal fun AudioCoordinator.isStreamUrlReachable(streamUrl: String): Boolean = checkStreamUrlReachable(streamUrl)
