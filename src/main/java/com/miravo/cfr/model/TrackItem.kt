/*
 * Holds one track's identity and display data, along with like, playback and loading state that
 * can change in place.
 */
package com.miravo.cfr.model

/**
 * Equality and hashCode include the var flags, so toggling them changes how instances compare.
 */
data class TrackItem(
    val id: Long,
    val title: String,
    val artist: String,
    val artistId: Int,
    val album: String = "",
    var isLiked: Boolean = false,
    var isDisliked: Boolean = false,
    val imageUrl: String?,
    val playUrl: String?,
    var isPlaying: Boolean = false,
    var isLoading: Boolean = false,
    var durationMs: Long? = null
)
