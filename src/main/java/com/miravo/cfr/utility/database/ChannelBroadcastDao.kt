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
 * Broadcast channels (music stations). Writes replace the stored row with the same dbKey or
 * channel_id.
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

    /**
     * Stamps the station as played now and stores it, emitting the row's key.
     */
    fun addBroadcastLastPlayed(broadcast: ChannelBroadcastModel): Maybe<Long> {
        broadcast.lastPlayed = System.currentTimeMillis()
        return maybeAddBroadcast(broadcast)
    }
}
