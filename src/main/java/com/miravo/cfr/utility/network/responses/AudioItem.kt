package com.miravo.cfr.utility.network.responses

import com.miravo.cfr.model.TrackItem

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
 * Maps to TrackItem: a null artist_id becomes 0, and artistPic is always empty, so
 * artist_picture_url is never carried over.
 */
fun AudioItem.toTrackItem(): TrackItem =
	TrackItem(
		id = id,
		title = track_name,
		artistName = artist_name,
		artistId = artist_id ?: 0,
		artistPic = "",
		isLiked = reaction_type.like,
		isDisliked = reaction_type.dislike,
		artWorkUrl = album_art_url,
		playUrl = play_url,
		date_added = duration_seconds
	)
