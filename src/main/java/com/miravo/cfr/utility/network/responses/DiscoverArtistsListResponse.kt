package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * One page of analytics/artist/reactions. Every field stays null when its key is absent.
 */
data class DiscoverArtistsListResponse(
    @SerializedName("code") val code: Int? = null,
    @SerializedName("data") val data: Data? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("status") val status: Boolean? = null
) {
    data class Data(
        @SerializedName("followed_artists") val followedArtists: List<FollowedArtist>? = null,
        @SerializedName("pagination") val pagination: Pagination? = null
    )

    data class Pagination(
        @SerializedName("total_pages") val totalPages: Int? = null
    )

    /**
     * reactionType 1 = followed, 0 = not followed.
     */
    data class FollowedArtist(
        @SerializedName("id") val id: Long? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("picture_url") val pictureUrl: String? = null,
        @SerializedName("reaction_type") val reactionType: Int? = null
    )
}
