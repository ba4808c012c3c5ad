/*
 * Delivers a PodcastResponse.InitialResponse on completion, or a Throwable through
 * onPodcastCatalogCallFailed.
 */
package com.miravo.cfr.utility.network.interfaces

import com.miravo.cfr.utility.network.responses.PodcastResponse

interface NetworkPodcastCatalogInterface {
    fun onComplete(response: PodcastResponse.InitialResponse)
    fun onPodcastCatalogCallFailed(error: Throwable)
}
