/*
 * Maps a track listing from the JSON keys named in SerializedName: its counts plus its featured,
 * regular and combined lists.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so an absent key leaves null rather than zero or an empty list.
 */
data class Tracks(
    @SerializedName("total_count")     val totalCount: Int? = null,
    @SerializedName("featured_count")  val featuredCount: Int? = null,
    @SerializedName("regular_count")   val regularCount: Int? = null,
    @SerializedName("has_tracks")      val hasTracks: Boolean? = null,
    @SerializedName("featured_tracks") val featuredTracks: List<Track>? = null,
    @SerializedName("regular_tracks")  val regularTracks: List<Track>? = null,
    @SerializedName("all_tracks")      val allTracks: List<Track>? = null
)
