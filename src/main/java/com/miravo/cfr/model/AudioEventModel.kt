package com.miravo.cfr.model

import com.google.gson.annotations.SerializedName

/**
 * Model representing a complete audio event
 */
data class AudioEventModel(
    @SerializedName("play_location") val playLocation: String,
    val timestamp: Long,
    @SerializedName("device_uuid") val uuid: String?,
    @SerializedName("track_id") val trackId: String,
    @SerializedName("artist_id") val artistId: String,
    @SerializedName("user_id") var userId: String? = null,
    @SerializedName("previous_listening_state") var previousListeningState: String? = null,
    @SerializedName("queue_position") var queuePosition: Int? = null,
    @SerializedName("queue_total_size") var queueTotalSize: Int? = null,
    @SerializedName("track_total_duration") var totalTrackDuration: String? = null,
    @SerializedName("play_type") var playType: String? = "on_demand",
    @SerializedName("radio_station_id") var radioStationId: String? = null,
    @SerializedName("radio_station_name") var radioStationName: String? = null,
    @SerializedName("insertion_reason") var insertionReason: String? = null,
    @SerializedName("is_continuous_play") var isContinuousPlay: Boolean? = false
)
