package com.miravo.clip.audio.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows link to a session by sessionId; the timestamp queries only count rows of type 'track'.
 */
@Entity(tableName = "track_playback")
data class TrackPlaybackEntity(
    @PrimaryKey val id: String,
    val sessionId: String,
    val audioId: String,
    val timestamp: Long,
    val type: String,
    val duration: Long,
    val listeningTime: Long,
    val startedAt: Long,
    val endedAt: Long,
    val title: String,
    val startTimeFormatted: String,
    val endTimeFormatted: String,
    val trace: String? = ""
)
