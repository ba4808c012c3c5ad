package com.miravo.cfr.model

/**
 * Model representing a complete audio event
 */
data class AudioEventModel(
    val play_location: String,
    val timestamp: Long,
    val device_uuid: String?,
    val track_id: String,
    val artist_id: String,
    var user_id: String? = null,
    var previous_listening_state: String? = null,
    var queue_position: Int? = null,
    var queue_total_size: Int? = null,
    var track_total_duration: String? = null,
    var play_type: String? = "on_demand",
    var radio_station_id: String? = null,
    var radio_station_name: String? = null,
    var insertion_reason: String? = null,
    var is_continuous_play: Boolean? = false
)
