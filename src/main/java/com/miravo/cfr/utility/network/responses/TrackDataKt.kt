@file:JvmName("TrackDataKt")

package com.miravo.cfr.utility.network.responses

import com.miravo.cfr.model.TrackItem
import com.miravo.cfr.utility.UtilityHelper

/**
 * Parses formatted duration like "3:19" or "0:33" -> returns milliseconds
 */
private fun parseDurationToMillis(formattedDuration: String?): Long? {
    if (formattedDuration.isNullOrBlank()) return null
    try {
        val parts = formattedDuration.split(":")
        // Three or more parts, such as "1:02:03", give null, so hours are never read.
        return when (parts.size) {
            1 -> { // only seconds
                // A non-numeric part counts as zero, so "x:30" gives 30000 rather than null.
                val seconds = parts[0].toIntOrNull() ?: 0
                seconds * 1000L
            }
            2 -> { // minutes:seconds
                val minutes = parts[0].toIntOrNull() ?: 0
                val seconds = parts[1].toIntOrNull() ?: 0
                (minutes * 60 + seconds) * 1000L
            }
            else -> null
        }
    } catch (_: Exception) {
        return null
    }
}

/**
 * Extension function to convert TrackData into TrackItem
 */
fun TrackData.toTrackItem(nameArtist: String? = null, idArtist: Int? = null): TrackItem {
    // Explicit arguments override the track's artist fields. playUrl is empty unless play_url passes
    // isValidMediaUrl. "0:33" gives 33000 ms; seconds times 1000 is used only when parsing fails,
    // and only if positive.
    return TrackItem(
        id =  this.id.toLong(),
        title = this.title,
        artist = nameArtist ?: this.artist_name ?: "No Name",
        artistId = idArtist ?: this.artist_id,
        imageUrl = this.album_art_url ?: "",
        playUrl = if (!UtilityHelper.isValidMediaUrl(this.play_url)) {
            ""
        } else {
            this.play_url ?: ""
        },
        durationMs = parseDurationToMillis(this.duration_formatted)
            ?: (this.duration_seconds * 1000L).takeIf { it > 0 }
    )
}
