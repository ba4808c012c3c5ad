package com.miravo.cfr.utility.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.miravo.cfr.utility.database.models.EpisodeModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Writes replace the stored row with the same dbKey or guid.
 */
@Dao
interface EpisodeDao {
    @Query("SELECT * FROM EpisodeModel WHERE guid = :guid")
    fun getEpisodeByGuid(guid: String): Flowable<EpisodeModel>

    @Query("SELECT * FROM EpisodeModel WHERE guid = :guid")
    fun maybeGetEpisodeByGuid(guid: String): Maybe<EpisodeModel>

    @Query("SELECT * FROM EpisodeModel WHERE podcast_id = :podcastId")
    fun getEpisodesByPodcastId(podcastId: String): Maybe<List<EpisodeModel>>

    @Query("SELECT * FROM EpisodeModel WHERE bookmarked = 1 ORDER BY last_played DESC")
    fun getEpisodesBookmarked(): Observable<List<EpisodeModel>>

    // Emits the row's key.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addEpisode(episode: EpisodeModel): Maybe<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addEpisodes(episodes: List<EpisodeModel>): Completable

    // Emits the number of rows changed.
    @Query("UPDATE EpisodeModel SET current_duration = :currentDuration, current_position = :currentPosition WHERE guid = :guid")
    fun updateEpisodePosition(guid: String, currentDuration: Int, currentPosition: Int): Single<Int>

    @Query("DELETE FROM EpisodeModel WHERE podcast_id IN (:podcastIds)")
    fun deleteEpisodesByPodcastIds(podcastIds: List<String>): Completable

    /**
     * Stamps the episode as played now and stores it, emitting the row's key.
     */
    fun addEpisodeLastPlayed(episode: EpisodeModel): Maybe<Long> {
        episode.lastPlayed = System.currentTimeMillis()
        return addEpisode(episode)
    }
}
