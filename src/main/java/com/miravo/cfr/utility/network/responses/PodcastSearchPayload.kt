package com.miravo.cfr.utility.network.responses

/**
 * PodcastSearchPayload is a data class used to encapsulate a list of iTunes IDs for a podcast search request.
 * @property itunes_ids A list of iTunes IDs associated with the podcast search request.
 */
data class PodcastSearchPayload(
    val itunes_ids: List<String>
)
