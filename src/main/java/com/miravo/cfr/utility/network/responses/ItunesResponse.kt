package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Podcast directory search answer; each result's id is looked up on the podcast server.
 */
class ItunesResponse {

    data class ItunesPodcastResponse(
        @SerializedName("results") val results: List<ItunesPodcast>
    )

    data class ItunesPodcast(
        @SerializedName("collectionId") val podcastId: Long
    )
}
