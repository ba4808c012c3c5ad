package com.miravo.cfr.utility.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * On-demand episodes (music cast shows). Writes replace the stored row with the same dbKey or id.
 */
@Dao
interface ChannelODEpisodeDao {
    @Query("SELECT * FROM ChannelODEpisodeModel")
    fun getAllOnDemandEpisodes(): Maybe<List<ChannelODEpisodeModel>>

    @Query("SELECT * FROM ChannelODEpisodeModel WHERE id = :id")
    fun getOnDemandEpisodeById(id: String): Flowable<ChannelODEpisodeModel>

    @Query("SELECT * FROM ChannelODEpisodeModel WHERE id = :id")
    fun maybeOnDemandEpisodeById(id: String): Maybe<ChannelODEpisodeModel>

    // Emits the row's key.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun maybeAddOnDemandEpisode(episode: ChannelODEpisodeModel): Maybe<Long>

    // Emits the number of rows changed.
    @Query("UPDATE ChannelODEpisodeModel SET current_duration = :currentDuration, current_position = :currentPosition WHERE id = :id")
    fun updateOnDemandEpisodePosition(id: String?, currentDuration: Int, currentPosition: Int): Single<Int>

    @Delete
    fun deleteOnDemandEpisode(episode: ChannelODEpisodeModel): Completable

    /**
     * Stamps the episode as played now and stores it, emitting the row's key.
     */
    fun addOnDemandEpisodeLastPlayed(episode: ChannelODEpisodeModel): Maybe<Long> {
        episode.lastPlayed = System.currentTimeMillis()
        return maybeAddOnDemandEpisode(episode)
    }
}
