/*
 * Serves the podcast part of a car media browser: a root menu, two podcast sub-menus, a podcast's
 * episode list and single-episode lookups. Podcast rows come from AppDatabase DAOs, which return
 * Rx streams; the code takes one snapshot from each stream, inside coroutines or by blocking.
 * Episodes come from the podcast's RSS feed through NetworkController. Each menu loader builds
 * MediaMetadataCompat entries, turns them into MediaItems with MediaUtils, and then replaces
 * mediaSessionManager.mediaMetadataCurrentList. Only after that does it send the items to the
 * Result, so the shared list matches the last menu sent. Single-episode lookup tries the cached
 * episode row first and falls back to the feed.
 */
package com.miravo.cfr.service.car.tabs

import android.content.Context
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import androidx.media.MediaBrowserServiceCompat.Result
import com.miravo.cfr.service.car.MediaSessionManager
import com.miravo.cfr.service.car.utility.MediaUtils
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastEpisodesInterface
import com.miravo.cfr.utility.network.responses.EpisodeResponse.Episode
import com.miravo.cfr.utility.network.responses.EpisodeResponse.InitialResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.reactive.awaitFirst
import kotlinx.coroutines.rx2.await

/**
 * newerThanMillis is passed unchanged to the in-progress podcast query. gridRowLimit caps each
 * section of the root menu only; the sub-menus are not capped.
 */
class PodcastTab(
    private val context: Context,
    private val newerThanMillis: Long,
    private val gridRowLimit: Int,
    private val mediaSessionManager: MediaSessionManager
) {
    /**
     * Media IDs and titles of the two browsable header items shown in the root menu.
     */
    companion object {
        const val MEDIA_PODCASTS_ROOT_MENU_ID = "media_podcasts_root_menu_id"
        const val MEDIA_PODCASTS_MENU_TITLE = "Podcasts"

        const val MEDIA_PODCASTS_JUMP_BACK_IN_ROOT_MENU_ID = "media_podcasts_jump_back_in_root_menu_id"
        const val MEDIA_PODCASTS_JUMP_BACK_IN_MENU_TITLE = "Jump Back In"

        const val MEDIA_PODCASTS_FOLLOWING_ROOT_MENU_ID = "media_podcasts_following_root_menu_id"
        const val MEDIA_PODCASTS_FOLLOWING_MENU_TITLE = "Following"

        /**
         * Maximum number of episodes kept by filterPodcastEpisodes after filtering.
         */
        private const val EPISODE_LIMIT: Int = 50
    }

    /**
     * The result is sent from a Main-dispatcher coroutine, so it arrives after this method has
     * returned. Layout: Jump Back In header, in-progress podcasts, Following header, followed
     * podcasts. With gridRowLimit 4 the menu holds at most 10 items.
     */
    fun loadPodcastsRootMenu(loadResult: Result<MutableList<MediaItem>>) {
        CoroutineScope(Dispatchers.Main).launch {
            val mediaItems = mutableListOf<MediaItem>()

            // Collects podcast entries only, not the two headers, so the shared list holds
            // podcasts in display order without the header items.
            val currentMediaMetadataList = mutableListOf<MediaMetadataCompat>()

            val jumpBackInDescription =
                MediaDescriptionCompat.Builder()
                    .setMediaId(MEDIA_PODCASTS_JUMP_BACK_IN_ROOT_MENU_ID)
                    .setTitle(MEDIA_PODCASTS_JUMP_BACK_IN_MENU_TITLE)
                    .build()
            mediaItems.add(
                MediaItem(
                    jumpBackInDescription,
                    MediaItem.FLAG_BROWSABLE
                )
            )

            // Suspends while getPodcasts runs the query on the IO dispatcher, then resumes on
            // Main.
            val podcastsInProgress = getPodcastsInProgress(gridRowLimit)

            currentMediaMetadataList.addAll(podcastsInProgress)

            mediaItems.addAll(
                podcastsInProgress.map { item ->
                    val description = MediaUtils.mediaDescriptionFromMediaMetadata(item, true)

                    MediaUtils.mediaItemFromMediaDescription(description, false)
                }
            )

            val followingDescription =
                MediaDescriptionCompat.Builder()
                    .setMediaId(MEDIA_PODCASTS_FOLLOWING_ROOT_MENU_ID)
                    .setTitle(MEDIA_PODCASTS_FOLLOWING_MENU_TITLE)
                    .build()
            mediaItems.add(
                MediaItem(
                    followingDescription,
                    MediaItem.FLAG_BROWSABLE
                )
            )

            val followedPodcasts = getPodcastsFollowed(gridRowLimit)

            currentMediaMetadataList.addAll(followedPodcasts)

            mediaItems.addAll(
                followedPodcasts.map { item ->
                    val description = MediaUtils.mediaDescriptionFromMediaMetadata(item, true)

                    MediaUtils.mediaItemFromMediaDescription(description, false)
                }
            )

            // The shared list is replaced only after both queries finish, so it never shows a
            // half-built menu.
            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMediaMetadataList) }
            loadResult.sendResult(mediaItems)
        }
    }

    /**
     * No limit is passed, so every in-progress podcast is listed.
     */
    fun loadPodcastsJumpBackInMenu(loadResult: Result<MutableList<MediaItem>>) {
        CoroutineScope(Dispatchers.Main).launch {
            val mediaItems = mutableListOf<MediaItem>()

            val currentMediaMetadataList = mutableListOf<MediaMetadataCompat>()

            val podcastsInProgress = getPodcastsInProgress()

            currentMediaMetadataList.addAll(podcastsInProgress)

            mediaItems.addAll(
                podcastsInProgress.map { item ->
                    val description = MediaUtils.mediaDescriptionFromMediaMetadata(item, false)

                    MediaUtils.mediaItemFromMediaDescription(description, false)
                }
            )

            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMediaMetadataList) }
            loadResult.sendResult(mediaItems)
        }
    }

    /**
     * No limit is passed, so every followed podcast is listed.
     */
    fun loadPodcastsFollowingMenu(loadResult: Result<MutableList<MediaItem>>) {
        CoroutineScope(Dispatchers.Main).launch {
            val mediaItems = mutableListOf<MediaItem>()

            val currentMediaMetadataList = mutableListOf<MediaMetadataCompat>()

            val followedPodcasts = getPodcastsFollowed()

            currentMediaMetadataList.addAll(followedPodcasts)

            mediaItems.addAll(
                followedPodcasts.map { item ->
                    val description = MediaUtils.mediaDescriptionFromMediaMetadata(item, false)

                    MediaUtils.mediaItemFromMediaDescription(description, false)
                }
            )

            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMediaMetadataList) }
            loadResult.sendResult(mediaItems)
        }
    }

    /**
     * awaitFirst takes the first emitted row. If the stream completes without emitting, it throws,
     * and loadPodcastEpisodes then catches it and sends an empty list.
     */
    private suspend fun getPodcastById(podcastId: String): PodcastModel {
        return AppDatabase
            .getDatabase(context.applicationContext)
            .podcastDao()
            .getPodcastById(podcastId)
            .awaitFirst()
    }

    /**
     * firstOrError().await() takes one emission of the DAO stream, so the result is a snapshot and
     * later database changes do not update it.
     */
    private suspend fun getPodcastsInProgress(limit: Int? = null): List<MediaMetadataCompat> {
        return getPodcasts(
            { AppDatabase.getDatabase(context.applicationContext).podcastDao().getPodcastsInProgress(newerThanMillis).firstOrError().await() },
            limit = limit
        )
    }

    private suspend fun getPodcastsFollowed(limit: Int? = null): List<MediaMetadataCompat> {
        return getPodcasts(
            { AppDatabase.getDatabase(context.applicationContext).podcastDao().getPodcastsBookmarked().firstOrError().await() },
            limit = limit
        )
    }

    /**
     * A null limit keeps every podcast, and a limit above the list size also keeps them all. Each
     * media ID has the form "podcast|<podcastId>". lastPlayed is stored as text under the custom
     * "last_played" key.
     */
    private suspend fun getPodcasts(fetchPodcasts: suspend () -> List<PodcastModel>, limit: Int?): List<MediaMetadataCompat> {
        return withContext(Dispatchers.IO) {
            val podcasts = fetchPodcasts()
            val subset = limit?.let { podcasts.take(it) } ?: podcasts
            subset.map { podcast ->
                MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "podcast|${podcast.podcastId}")
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, podcast.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, podcast.author)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, podcast.thumbnailUrl)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, podcast.rssFeedUrl)
                    .putString("last_played", podcast.lastPlayed.toString())
                    .build()
            }
        }
    }

    /**
     * Flow: reuse or create the XML client, read the podcast row, fetch its feed, keep valid
     * episodes, sort them newest first, build metadata, replace the shared list, send. Any failure
     * along the way sends the still-empty list, so the browser gets a result.
     */
    fun loadPodcastEpisodes(context: Context, podcastId: String, loadResult: Result<MutableList<MediaItem>>) {
        val mediaItems = mutableListOf<MediaItem>()

        val networkClient = initializeNetworkClient(context)
        val networkController = NetworkController(networkClient)

        CoroutineScope(Dispatchers.Main).launch {
            try {
                val podcast = getPodcastById(podcastId)

                // The callbacks may run after the coroutine body has finished. The surrounding try
                // covers only the database read and starting the request, not the code inside the
                // callbacks.
                networkController.getPodcastEpisodes(podcast.rssFeedUrl, object : NetworkPodcastEpisodesInterface {
                    override fun onComplete(result: InitialResponse) {
                        val filteredResponse = filterPodcastEpisodes(result)
                        val episodes = filteredResponse.channel.episodes
                        val sortedEpisodes = sortPodcastEpisodesByPubDate(episodes)
                        val episodeMediaMetadataList = getPodcastEpisodes(podcast, sortedEpisodes)

                        // The shared list is replaced only here, when the network callback fires.
                        mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(episodeMediaMetadataList) }

                        mediaItems.addAll(
                            episodeMediaMetadataList.map { item ->
                                val description = MediaUtils.mediaDescriptionFromMediaMetadata(item, false)

                                MediaUtils.mediaItemFromMediaDescription(description, true)
                            }
                        )

                        loadResult.sendResult(mediaItems)
                    }

                    // Sends the empty list so a feed error still answers the pending Result.
                    override fun onError(error: Throwable) {
                        loadResult.sendResult(mediaItems)
                    }
                })
            } catch (e: Exception) {
                loadResult.sendResult(mediaItems)
            }
        }
    }

    /**
     * Created on first use and reused by every later episode load on this instance.
     */
    private var networkClient: NetworkClient? = null

    /**
     * The context argument is used only when the client is first created; later calls return the
     * cached client whatever context they pass.
     */
    private fun initializeNetworkClient(context: Context): NetworkClient {
        return networkClient ?: NetworkClient.createXmlClient(context).also {
            networkClient = it
        }
    }

    /**
     * An episode is kept only if it has a non-blank content URL, guid and title, and matches
     * episodeGuid when one is given. Example: a feed with 120 valid episodes and no guid is sorted
     * newest first and cut to 50. With a guid, only matching episodes remain, unsorted.
     */
    private fun filterPodcastEpisodes(
        unfilteredEpisodes: InitialResponse,
        episodeGuid: String? = null
    ): InitialResponse {
        val episodes = unfilteredEpisodes.channel.episodes
        val filteredEpisodes = episodes
            .filter { episode ->
                val matchesEpisodeGuid =
                    episodeGuid == null || episodeGuid == episode.guid

                matchesEpisodeGuid
                        && episode.contentUrl?.url?.isNotBlank() == true
                        && episode.guid.isNotBlank()
                        && episode.title.isNotBlank()
            }
            .let { if (episodeGuid == null) sortPodcastEpisodesByPubDate(it) else it }
            .take(EPISODE_LIMIT)

        // Copies the response and swaps in the filtered episode list, leaving the caller's
        // response object unchanged.
        return unfilteredEpisodes.copy(
            channel = unfilteredEpisodes.channel.copy(
                episodes = filteredEpisodes
            )
        )
    }

    /**
     * Sorts newest first by the value UtilityHelper.getDateFormat gives for pubDate.
     * sortedByDescending is stable, so episodes with equal keys keep their feed order.
     */
    fun sortPodcastEpisodesByPubDate(episodes: List<Episode>): List<Episode> {
        return episodes.sortedByDescending {
            UtilityHelper.getDateFormat(it.pubDate)
        }
    }

    fun getPodcastEpisodes(
        podcast: PodcastModel,
        filteredEpisodes: List<Episode>
    ): List<MediaMetadataCompat> {
        return filteredEpisodes.map { episode ->
            buildPodcastEpisodeMediaMetadata(podcast, episode)
        }
    }

    /**
     * Reads the podcast and the episode cache synchronously, blocking the calling thread. The
     * callback receives null when the podcast is missing, the feed fails or no episode matches the
     * guid.
     */
    fun loadPodcastEpisode(podcastId: String,
                           episodeGuid: String,
                           callback: (MediaMetadataCompat?) -> Unit) {
        val podcast = getPodcast(podcastId) ?: run {
            callback(null)
            return
        }

        val cachedEpisodeModel = getEpisode(episodeGuid)

        // The cached row is converted to the feed's Episode type so both paths share one metadata
        // builder.
        cachedEpisodeModel?.let {
            callback(buildPodcastEpisodeMediaMetadata(podcast, ModelConverter().convertEpisodeModelToResponse(it)))
            return
        }

        val networkClient = initializeNetworkClient(context)
        val networkController = NetworkController(networkClient)

        networkController.getPodcastEpisodes(podcast.rssFeedUrl, object : NetworkPodcastEpisodesInterface {
            override fun onComplete(result: InitialResponse) {
                val filteredResponse = filterPodcastEpisodes(result, episodeGuid = episodeGuid)
                val episodes = filteredResponse.channel.episodes

                // If several feed entries share the guid, only the first is used.
                if (episodes.isNotEmpty()) {
                    val episodeMediaMetadataList = getPodcastEpisodes(podcast, episodes)
                    callback(episodeMediaMetadataList.firstOrNull())
                } else {
                    callback(null)
                }
            }

            override fun onError(error: Throwable) {
                callback(null)
            }
        })
    }

    /**
     * runBlocking holds the calling thread until the Maybe resolves. An exception from the query
     * becomes null, which makes loadPodcastEpisode report null.
     */
    private fun getPodcast(podcastId: String): PodcastModel? {
        return try {
            runBlocking(Dispatchers.IO) {
                AppDatabase.getDatabase(context.applicationContext)
                    .podcastDao()
                    .maybeGetPodcastById(podcastId).blockingGet()
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Blocks like getPodcast; a failed lookup returns null, and loadPodcastEpisode then fetches
     * from the network.
     */
    private fun getEpisode(episodeGuid: String): EpisodeModel? {
        return try {
            runBlocking(Dispatchers.IO) {
                AppDatabase.getDatabase(context.applicationContext)
                    .episodeDao()
                    .maybeGetEpisodeByGuid(episodeGuid).blockingGet()
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Media ID is "podcast_episode|<guid>|<podcastId>". The image falls back to the podcast's
     * image, and a missing content URL becomes an empty string. The custom keys keep the raw feed
     * fields, while the display title and subtitle go through UtilityHelper formatters.
     */
    private fun buildPodcastEpisodeMediaMetadata(
        podcast: PodcastModel,
        episode: Episode
    ): MediaMetadataCompat {
        val episodeImageUrl = episode.imageUrl?.url ?: podcast.imageUrl
        val episodeUrl = episode.contentUrl?.url ?: ""

        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "podcast_episode|${episode.guid}|${podcast.podcastId}")
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, UtilityHelper.stringFormatter(episode.title).toString())
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, UtilityHelper.dateFormatter(episode.pubDate))
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, episodeImageUrl)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, episodeUrl)
            .putString("podcast_id", podcast.podcastId)
            .putString("podcast_episode_guid", episode.guid)
            .putString("podcast_episode_title", episode.title)
            .putString("podcast_episode_description", episode.description)
            .putString("podcast_episode_pub_date", episode.pubDate)
            .putString("podcast_episode_duration", episode.duration)
            .putString("podcast_episode_link", episode.link)
            .putString("podcast_episode_url", episode.contentUrl?.url)
            .putString("podcast_episode_image_url", episode.imageUrl?.url)
            .build()
    }
}
