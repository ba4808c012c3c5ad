package com.miravo.clip.audio.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * sessionId is the value that track_playback rows refer to.
 */
@Entity(tableName = "sessions")
data class SessionEntity(
    @PrimaryKey val sessionId: String,
    val startTime: Long,
    val endTime: Long?,
    val startTimeFormatted: String,
    val endTimeFormatted: String
)
