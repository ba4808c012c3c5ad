package com.miravo.cfr.utility.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * Broadcast channels (music stations). Adds replace the stored row with the same dbKey or
 * channel_id; a play only stamps last_played.
 */
@Dao
interface ChannelBroadcastDao {
    @Query("SELECT * FROM BroadcastModel")
    fun getAllBroadcasts(): Flowable<List<ChannelBroadcastModel>>

    @Query("SELECT * FROM BroadcastModel WHERE channel_id = :channelId")
    fun maybeGetBroadcastById(channelId: String): Maybe<ChannelBroadcastModel>

    @Query("SELECT * FROM BroadcastModel WHERE bookmarked = 1 ORDER BY last_played DESC")
    fun getBroadcastsBookmarked(): Flowable<List<ChannelBroadcastModel>>

    @Query("SELECT * FROM BroadcastModel WHERE last_played > :newerThanMillis ORDER BY last_played DESC")
    fun getBroadcastsInProgress(newerThanMillis: Long): Observable<List<ChannelBroadcastModel>>

    // Emits the row's key.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun maybeAddBroadcast(broadcast: ChannelBroadcastModel): Maybe<Long>

    @Delete
    fun deleteBroadcast(broadcast: ChannelBroadcastModel): Completable

    // -1 when the channel is stored already.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertBroadcastIfAbsent(broadcast: ChannelBroadcastModel): Long

    @Query("UPDATE BroadcastModel SET last_played = :time WHERE channel_id = :channelId")
    fun updateBroadcastLastPlayed(channelId: String, time: Long): Int

    /**
     * Stamps the station as played now: a new row, or last_played on the stored one, which keeps
     * what else is stored for it (its bookmark). Emits the new row's key, or -1 for a stored one.
     */
    fun addBroadcastLastPlayed(broadcast: ChannelBroadcastModel): Maybe<Long> = Maybe.fromCallable {
        val now = System.currentTimeMillis()
        broadcast.lastPlayed = now
        insertBroadcastIfAbsent(broadcast).also { key ->
            if (key == -1L) updateBroadcastLastPlayed(broadcast.channelId, now)
        }
    }
}
