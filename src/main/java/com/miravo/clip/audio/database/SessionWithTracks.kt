package com.miravo.clip.audio.database

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills tracks with every track_playback row that has this sessionId, possibly none.
 */
data class SessionWithTracks(
    @Embedded val session: SessionEntity,
    @Relation(
        parentColumn = "sessionId",
        entityColumn = "sessionId"
    )
    val tracks: List<TrackPlaybackEntity>
)
