package com.miravo.clip.audio.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.Single

/**
 * REPLACE inserts overwrite any existing row with the same primary key.
 */
@Dao
interface CoverContentDao {
    // SessionEntity operations
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSession(session: SessionEntity)

    /**
     * Matches by primary key; if no such row exists, nothing is changed.
     */
    @Update
    fun updateSession(session: SessionEntity)

    /**
     * Returns null when no session has this id.
     */
    @Query("SELECT * FROM sessions WHERE sessionId = :sessionId")
    fun getSession(sessionId: String): SessionEntity?

    @Transaction
    @Query("SELECT * FROM sessions WHERE sessionId = :sessionId")
    fun getSessionWithTracks(sessionId: String): SessionWithTracks?

    @Transaction
    @Query("SELECT * FROM sessions ORDER BY startTime DESC")
    fun getAllSessionsWithTracks(): List<SessionWithTracks>

    /**
     * Same query as above, but delivered as an Rx Single instead of blocking the caller.
     */
    @Transaction
    @Query("SELECT * FROM sessions ORDER BY startTime DESC")
    fun getAllSessionsWithTracksRx(): Single<List<SessionWithTracks>>

    // TrackPlaybackEntity operations
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTrack(track: TrackPlaybackEntity)

    @Update
    fun updateTrack(track: TrackPlaybackEntity)

    /**
     * A track that has not ended keeps the endedAt of 0 that it is stored with. If several rows
     * match, the latest startedAt wins; returns null when none match.
     */
    @Query("SELECT * FROM track_playback WHERE sessionId = :sessionId AND audioId = :audioId AND type = :type AND endedAt = 0 ORDER BY startedAt DESC LIMIT 1")
    fun getActiveTrack(sessionId: String, audioId: String, type: String?): TrackPlaybackEntity?

    @Query("SELECT MAX(startedAt) FROM track_playback WHERE type = 'track'")
    fun getLastDiscovrTrackTimestamp(): Long?

    @Query("SELECT MAX(startedAt) FROM track_playback WHERE type = 'track' AND audioId = :audioId")
    fun getLastPlayedTimestampForAudio(audioId: String): Long?
}
