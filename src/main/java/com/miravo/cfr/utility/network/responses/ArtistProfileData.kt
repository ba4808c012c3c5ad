/*
 * Holds an artist profile parsed from JSON by Gson. @SerializedName maps snake_case keys such as
 * picture_url to camelCase properties, and every property is nullable, so any key missing from the
 * payload stays null.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Most properties default to null, but shopMerch, isFollowed and reactionType have no default, so
 * Kotlin callers must pass them. reactionType is the only var and can be changed after
 * construction.
 */
data class ArtistProfileData(
    val id: Int? = null,
    val name: String? = null,

    @SerializedName("artist_type")
    val artistType: String? = null,

    @SerializedName("picture_url")
    val pictureUrl: String? = null,

    val bio: String? = null,
    val website: String? = null,

    @SerializedName("shop_url")
    val shopUrl: String? = null,
    @SerializedName("organization_title")
    val organizationTitle: String? = null,

    val location: Location? = null,

    val genre: List<String>? = null,

    @SerializedName("similar_artists")
    val similarArtists: List<SimilarArtist>? = null,

    @SerializedName("social_media")
    val socialMedia: List<Platform>? = null,

    @SerializedName("streaming_platforms")
    val streamingPlatforms: List<Platform>? = null,

    val tracks: Tracks? = null,

    @SerializedName("is_following")
    val isFollowing: Boolean? = null,

    @SerializedName("is_discovr_artist")
    val isDiscovrArtist: Boolean? = null,

    @SerializedName("shop_merch")
    val shopMerch: String?,

    @SerializedName("is_followed")
    val isFollowed: Boolean?,

    @SerializedName("reaction_type")
    var reactionType: Int?,

    @SerializedName("created_at")
    val createdAt: String? = null,

    @SerializedName("updated_at")
    val updatedAt: String? = null
)
