/*
 * Payload listing an artist's tracks along with its id, name and a separately reported
 * total_count.
 */
package com.miravo.cfr.utility.network.responses

data class Data(
	val all_tracks: List<TrackData>,
	val artist_id: Int,
	val artist_name: String,
	val has_tracks: Boolean,
	val total_count: Int
)
