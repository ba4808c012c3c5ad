/*
 * Holds one track's fields under snake_case names; toTrackItem turns it into a TrackItem and uses
 * these fields wherever its own arguments are null.
 */
package com.miravo.cfr.utility.network.responses

/**
 * isPlaying and isLoading default to false.
 */
data class TrackData(
    val airplay_enabled: Boolean,
    val album: String,
    val album_art_url: String?,
    var artist_id: Int,
    val artist_name: String? = "",
    val artist_picture_url: String,
    val audio_type: String,
    val duration_formatted: String,
    var duration_seconds: Int,
    val explicit: Boolean,
    val id: Int,
    val is_featured: Boolean,
    val isrc: String,
    val list_album_art_url: String,
    var play_url: String?,
    val release_date: String,
    val state: String,
    val title: String,
    var isPlaying:Boolean = false,
    var isLoading:Boolean = false
)
