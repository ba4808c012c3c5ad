package com.miravo.cfr.utility.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * On-demand channels (music casts). Writes replace the stored row with the same dbKey or channel_id.
 */
@Dao
interface ChannelOnDemandDao {
    @Query("SELECT * FROM ChannelODModel")
    fun getAllOnDemands(): Flowable<List<ChannelOnDemandModel>>

    @Query("SELECT * FROM ChannelODModel WHERE channel_id = :channelId")
    fun getOnDemandById(channelId: String): Flowable<ChannelOnDemandModel>

    @Query("SELECT * FROM ChannelODModel WHERE channel_id = :channelId")
    fun maybeGetOnDemandById(channelId: String): Maybe<ChannelOnDemandModel>

    @Query("SELECT * FROM ChannelODModel WHERE bookmarked = 1 ORDER BY last_played DESC")
    fun getOnDemandsBookmarked(): Flowable<List<ChannelOnDemandModel>>

    @Query("SELECT * FROM ChannelODModel WHERE last_played > :newerThanMillis ORDER BY last_played DESC")
    fun getOnDemandsInProgress(newerThanMillis: Long): Observable<List<ChannelOnDemandModel>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addOnDemand(onDemand: ChannelOnDemandModel): Completable

    // Emits the row's key.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun maybeAddOnDemand(onDemand: ChannelOnDemandModel): Maybe<Long>

    @Delete
    fun deleteOnDemand(onDemand: ChannelOnDemandModel): Completable

    /**
     * Stamps the channel as played now and stores it, emitting the row's key.
     */
    fun addOnDemandLastPlayed(onDemand: ChannelOnDemandModel): Maybe<Long> {
        onDemand.lastPlayed = System.currentTimeMillis()
        return maybeAddOnDemand(onDemand)
    }
}
