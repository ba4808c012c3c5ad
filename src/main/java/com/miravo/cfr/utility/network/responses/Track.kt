/*
 * Holds one track decoded by Gson from JSON, mapping snake_case keys such as "play_url" onto
 * camelCase properties.
 */
package com.miravo.cfr.utility.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so an absent JSON key leaves it null and callers
 * must null-check values such as playUrl before use.
 */
data class Track(
    val id: Int? = null,
    val title: String? = null,
    @SerializedName("artist_name") val artistName: String? = null,
    val album: String? = null,
    @SerializedName("duration_seconds") val durationSeconds: Int? = null,
    @SerializedName("duration_formatted") val durationFormatted: String? = null,
    @SerializedName("album_art_url") val albumArtUrl: String? = null,
    @SerializedName("list_album_art_url") val listAlbumArtUrl: String? = null,
    val explicit: Boolean? = null,
    @SerializedName("is_featured") val isFeatured: Boolean? = null,
    @SerializedName("airplay_enabled") val airplayEnabled: Boolean? = null,
    val state: String? = null,
    @SerializedName("play_url") val playUrl: String? = null,
    @SerializedName("s3_filename") val s3Filename: String? = null,
    @SerializedName("audio_type") val audioType: String? = null,
    val isrc: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null
)
