/*
 * Delivers an EpisodeResponse.InitialResponse on completion, or a Throwable through onError.
 */
package com.miravo.cfr.utility.network.interfaces

import com.miravo.cfr.utility.network.responses.EpisodeResponse

interface NetworkPodcastEpisodesInterface {
    fun onComplete(result: EpisodeResponse.InitialResponse)
    fun onError(error: Throwable)
}
