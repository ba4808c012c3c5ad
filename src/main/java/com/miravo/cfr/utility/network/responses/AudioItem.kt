/*
 * Describes one playable track from a response and converts it to the app's TrackItem through the
 * toTrackItem extension.
 */
package com.miravo.cfr.utility.network.responses

import com.miravo.cfr.model.TrackItem

/**
 * toTrackItem reads only id, track_name, artist_name, artist_id, reaction_type, album_art_url and
 * play_url, plus duration_seconds, which it multiplies by 1000, so 215 becomes 215000 ms;
 * list_album_art_url, edit_flags and skipped_count are not carried over.
 */
data class AudioItem(
	val album_art_url: String,
	val album_name: String,
	val artist_id: Int?,
	val artist_name: String,
	val artist_picture_url: String,
	val duration_formatted: String,
	val duration_seconds: Long,
	val edit_flags: Any,
	val explicit: Boolean,
	val id: Long,
	val list_album_art_url: String,
	val play_url: String,
	val reaction_type: ReactionType,
	val s3_filename: String,
	val skipped_count: Int,
	val track_name: String
)

/**
 * Maps to TrackItem: a null artist_id becomes 0, artist_picture_url is not carried over, and
 * duration_seconds becomes durationMs.
 */
fun AudioItem.toTrackItem(): TrackItem =
	TrackItem(
		id = id,
		title = track_name,
		artist = artist_name,
		artistId = artist_id ?: 0,
		isLiked = reaction_type.like,
		isDisliked = reaction_type.dislike,
		imageUrl = album_art_url,
		playUrl = play_url,
		durationMs = duration_seconds * 1000L
	)
