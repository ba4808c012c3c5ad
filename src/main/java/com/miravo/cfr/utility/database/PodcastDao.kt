package com.miravo.cfr.utility.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.miravo.cfr.utility.database.models.PodcastModel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * Writes replace the stored row with the same dbKey or podcast_id.
 */
@Dao
interface PodcastDao {
    @Query("SELECT * FROM PodcastModel WHERE podcast_id = :podcastId")
    fun getPodcastById(podcastId: String): Flowable<PodcastModel>

    @Query("SELECT * FROM PodcastModel WHERE podcast_id = :podcastId")
    fun maybeGetPodcastById(podcastId: String): Maybe<PodcastModel>

    @Query("SELECT * FROM PodcastModel WHERE bookmarked = 1 ORDER BY last_played DESC")
    fun getPodcastsBookmarked(): Observable<List<PodcastModel>>

    @Query("SELECT * FROM PodcastModel WHERE last_played > :newerThanMillis ORDER BY last_played DESC")
    fun getPodcastsInProgress(newerThanMillis: Long): Observable<List<PodcastModel>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addPodcast(podcast: PodcastModel): Completable

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertPodcast(podcast: PodcastModel): Completable

    // Emits the row's key.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun maybeAddPodcast(podcast: PodcastModel): Maybe<Long>

    @Delete
    fun deletePodcast(podcast: PodcastModel): Completable

    @Query("DELETE FROM PodcastModel WHERE podcast_id IN (:podcastIds)")
    fun deletePodcastsByIds(podcastIds: List<String>): Completable

    /**
     * Stamps the podcast as played now and stores it, emitting the row's key.
     */
    fun addPodcastLastPlayed(podcast: PodcastModel): Maybe<Long> {
        podcast.lastPlayed = System.currentTimeMillis()
        return maybeAddPodcast(podcast)
    }
}
