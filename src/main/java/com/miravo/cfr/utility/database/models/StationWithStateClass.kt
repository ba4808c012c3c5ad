/*
 * Plain data class with no Room annotations, holding station catalog fields alongside last_played
 * and bookmarked, which match StationStateModel's columns by name. Unlike that entity, bookmarked
 * is nullable here. Only station_genre, format, last_played and bookmarked can be reassigned after
 * construction.
 */
package com.miravo.cfr.utility.database.models

data class StationWithStateClass (
	val dbKey: Int,
	val id: Int,
	val station_code: String,
	val allowed_country_codes: List<String>?,
	val feed_code: String,
	val call_sign: String,
	val frequency: String?,
	val name: String,
	val skip_commercials: Boolean,
	val small_logo_url: String,
	val big_logo_url: String?,
	val tile_url: String,
	val stream_url: String,
	val feed_type: String,
	var station_genre: String,
	var format: String,
	val format_id: String,
	val talk: Boolean,
	val explicit: Boolean,
	val partner: Boolean,
	val recently_added: Boolean,
	val in_current_market: Boolean?,
	val markets: List<StationMarketModel>,
	val bumpers: List<StationBumperModel>,
	var last_played: Long?,
	var bookmarked: Boolean?
)
