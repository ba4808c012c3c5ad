/*
 * Gathers string keys for track, audio id, stream and secure URL, Discovr, data, preload, station,
 * feed and format fields as constants, so every caller spells each key the same way.
 */
package com.miravo.clip.audio

object AudioConstant {
    const val TRACK = "track"
    const val TRACK_LENGTH = "track_length"
    const val TRACK_GENRE = "track_genre"
    const val AUDIO_ID = "audio_id"
    const val SKIP_TO_SECONDS_REMAINING = "skip_to_seconds_remaining"
    const val STREAM_URL = "stream_url"
    const val SECURE_URL = "secure_url"
    const val AUDIO_IDS = "audio_ids"
    const val DISCOVR_AUDIO_IDS = "discovr_audio_ids"
    const val IS_FROM_DISCOVR = "is_from_discovr"
    const val DATA = "data"
    const val PRELOADS = "preloads"
    const val STATIONS = "stations"
    const val FEED = "feed"
    const val FORMATS = "formats"

}
