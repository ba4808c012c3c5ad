/*
 * Tracks what the podcast screen is playing: the current show, the ordered GUIDs of its episodes,
 * and a StateFlow saying which episode is playing and whether it is playing. The three database
 * methods only return the DAO's Rx streams, so the caller subscribes and picks the threads. The
 * public savePodcastEpisodes is the one method that subscribes by itself, and it needs episodes to
 * be set first. getNextPodcastEpisodeGuid returns null until updatePodcastEpisodeList has supplied
 * a GUID list.
 */
package com.miravo.cfr.newUI.tab_podcast

import android.content.Context
import androidx.lifecycle.ViewModel
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PodcastPlaybackViewModel : ViewModel() {

    /**
     * Filled in by the caller from the network response; savePodcastEpisodes reads it and stops
     * early while it is null.
     */
    var episodes : EpisodeResponse.InitialResponse? = null
    var currentPodcast: PodcastModel? = null
        private set 

    /**
     * The order here decides which episode counts as next; it stays empty until
     * updatePodcastEpisodeList runs.
     */
    private var currentPodcastEpisodesGuids: List<String> = emptyList()

    private val _playbackState = MutableStateFlow<PlaybackUiState?>(null)
    val playbackState: StateFlow<PlaybackUiState?> = _playbackState.asStateFlow()

    /**
     * Gives a one-off read of the state without collecting the flow; null means no episode is
     * playing.
     */
    val currentPlaybackState: PlaybackUiState? get() = _playbackState.value

    fun getPodcastById(appDatabase: AppDatabase, podcastId: String): Flowable<PodcastModel> {
        return appDatabase.podcastDao().getPodcastById(podcastId)
    }

    fun addPodcast(appDatabase: AppDatabase, podcast: PodcastModel): Completable {
        return appDatabase.podcastDao().addPodcast(podcast)
    }

    fun deletePodcast(appDatabase: AppDatabase, podcast: PodcastModel): Completable {
        return appDatabase.podcastDao().deletePodcast(podcast)
    }

    fun updatePodcastShow(podcast: PodcastModel) {
        currentPodcast = podcast
    }

    fun updatePodcastEpisodeList(podcast: PodcastModel, podcastEpisodesGuids: List<String>){
        currentPodcast = podcast
        currentPodcastEpisodesGuids = podcastEpisodesGuids
    }

    /**
     * Example with the list [a, b, c]: b gives c, c gives null because getOrNull goes past the
     * end, and a GUID that is not in the list gives null. If a GUID appears twice, indexOf uses
     * its first position.
     */
    fun getNextPodcastEpisodeGuid(currentGuid: String?): String? {
        if (currentGuid == null) return null
        val currentIndex = currentPodcastEpisodesGuids.indexOf(currentGuid)
        if (currentIndex < 0) return null
        return currentPodcastEpisodesGuids.getOrNull(currentIndex + 1)
    }


    /**
     * Each call replaces the whole state with a new object, so collectors receive the GUID and the
     * playing flag together.
     */
    fun updatePlaybackState(episodeGuid: String, isPlaying: Boolean) {
        _playbackState.value = PlaybackUiState(episodeGuid, isPlaying)
    }

    fun clearPlaybackState() {
        _playbackState.value = null
    }

    fun getPodcastEpisodeGuids(episodes: List<EpisodeResponse.Episode>): List<String> {
        return episodes.map { it.guid }
    }

    /**
     * Runs as fire-and-forget. It returns without doing anything when episodes or its channel
     * episode list is null, the subscription is not kept, and errors are only printed.
     */
    fun savePodcastEpisodes(context: Context, podcast: PodcastModel) {
        val episodes = this.episodes ?: return
        val networkEpisodes = episodes.channel?.episodes ?: return
        currentPodcast = podcast
        savePodcastEpisodes(AppDatabase.getDatabase(context.applicationContext), podcast.podcastId, networkEpisodes)
            .subscribe({}, { it.printStackTrace() })
    }

    /**
     * Merges the network episodes with the stored rows for the podcast, then writes the merged
     * list with addEpisodes on the io scheduler.
     */
    private fun savePodcastEpisodes(
        db: AppDatabase,
        podcastId: String,
        networkEpisodes: List<EpisodeResponse.Episode>
    ): Completable {

        return db.episodeDao().getEpisodesByPodcastId(podcastId)
            .map { existingEpisodes ->
                val existingEpisodesByGuid = existingEpisodes.associateBy { it.guid }
                // The merged list has the same order and size as the network list. Stored episodes
                // that are missing from the network list are not part of this write.
                networkEpisodes.map { episodeResponse ->
                    val model = ModelConverter().convertPodcastEpisodeResponseToModel(podcastId, episodeResponse)
                    // Keep the locally stored state of episodes that are already saved
                    existingEpisodesByGuid[episodeResponse.guid]?.let { existingModel ->
                        model.dbKey = existingModel.dbKey
                        // Only dbKey and these four local fields carry over from the stored row;
                        // every other field comes fresh from the network response.
                        model.currentDuration = existingModel.currentDuration
                        model.currentPosition = existingModel.currentPosition
                        model.bookmarked = existingModel.bookmarked
                        model.downloaded = existingModel.downloaded
                    }
                    model
                }
            }.flatMapCompletable { mergedEpisodes ->
                db.episodeDao().addEpisodes(mergedEpisodes)
            }
            .subscribeOn(Schedulers.io())
    }
}
