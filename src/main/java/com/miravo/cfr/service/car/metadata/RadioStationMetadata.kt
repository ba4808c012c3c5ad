/*
 * Holds the string keys for radio-station playback: generic audio fields such as title, art and
 * track length, station settings such as feed code, bumpers and commercial skipping, and a
 * last-played key.
 */
package com.miravo.cfr.service.car.metadata

object RadioStationMetadata {
    const val METADATA_KEY_AUDIO_SUBTITLE = "subtitle"
    const val METADATA_KEY_AUDIO_ALBUM_ART_URL = "album_art_url"
    const val METADATA_KEY_AUDIO_TITLE = "title"
    const val METADATA_KEY_AUDIO_TRACK_LENGTH = "track_length"
    const val METADATA_KEY_AUDIO_SKIP_TO_SECONDS_REMAINING = "skip_to_seconds_remaining"


    const val METADATA_KEY_RADIO_STATION_TALK = "talk"
    const val METADATA_KEY_RADIO_STATION_FEED_CODE = "feed_code"
    const val METADATA_KEY_RADIO_STATION_FORMAT_ID = "format_id"
    const val METADATA_KEY_RADIO_STATION_BUMPERS = "bumpers"
    const val METADATA_KEY_RADIO_STATION_SKIP_COMMERCIALS = "skip_commercials"

    const val METADATA_KEY_LAST_PLAYED = "last_played"
}
