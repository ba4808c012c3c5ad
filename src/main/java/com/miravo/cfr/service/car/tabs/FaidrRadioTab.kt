/*
 * Builds the media-browser menus for the music tab: a root menu of three browsable headers with
 * short sections, and full lists of in-progress items, bookmarked casts, bookmarked stations and
 * the episodes of one cast. Casts and stations are read from database DAOs through Rx streams and
 * mapped to MediaMetadataCompat with pipe-separated media IDs. MediaUtils then turns that metadata
 * into MediaItems. Each menu loader overwrites MediaSessionManager.mediaMetadataCurrentList with
 * the metadata it built, so that list follows whichever menu was loaded last, and then delivers
 * the items through the Result. Episode lists combine the channel catalogue JSON kept in
 * AppPreferences with per-episode database records and skip episodes marked finished. The
 * single-item lookups block the calling thread and return metadata or null.
 */
package com.miravo.cfr.service.car.tabs

import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat

import androidx.media.MediaBrowserServiceCompat

import com.miravo.cfr.service.car.MediaSessionManager
import com.miravo.cfr.service.car.utility.MediaUtils
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.CURRENT_POSITION_FINISHED_OD_EPISODE
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.await

/**
 * The constructor values are shared by every loader. newerThanMillis is passed to both in-progress
 * queries, gridRowLimit caps each root-menu section, and mediaSessionManager owns the list that
 * every menu load overwrites.
 */
class FaidrRadioTab(
    private val context: Context,
    private val newerThanMillis: Long,
    private val gridRowLimit: Int,
    private val mediaSessionManager: MediaSessionManager
) {

    /**
     * The *_ROOT_MENU_ID values are the media IDs of the browsable header items emitted by
     * loadMusicStationsRootMenu, so a browser opening a header asks for its children by that ID.
     * The titles are the header labels.
     */
    companion object {
        const val MEDIA_FAIDR_RADIO_ROOT_MENU_ID = "media_faidr_radio_root_menu_id"
        const val MEDIA_FAIDR_RADIO_MENU_TITLE = "Exclusives"

        const val MEDIA_FAIDR_RADIO_JUMP_BACK_IN_ROOT_MENU_ID = "media_faidr_radio_jump_back_in_root_menu_id"
        const val MEDIA_FAIDR_RADIO_JUMP_BACK_IN_MENU_TITLE = "Jump Back In"

        const val MEDIA_MUSIC_CASTS_FOLLOWING_ROOT_MENU_ID = "media_music_casts_following_root_menu_id"
        const val MEDIA_MUSIC_CASTS_FOLLOWING_MENU_TITLE = "Followed Music Casts"

        const val MEDIA_MUSIC_STATIONS_FOLLOWING_ROOT_MENU_ID = "media_music_stations_following_root_menu_id"
        const val MEDIA_MUSIC_STATIONS_FOLLOWING_MENU_TITLE = "Followed Music Stations"
    }


    /*----------------------------------------------------------------------------------------------------------------
                                              ROOT MENU TAB
    ----------------------------------------------------------------------------------------------------------------*/

    fun loadMusicStationsRootMenu(loadResult: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // The work runs in a new coroutine on the main thread, and the result is sent after this
        // method has returned. MediaBrowserServiceCompat therefore requires the caller to call
        // detach() on loadResult first. The DAO queries switch to Dispatchers.IO inside
        // getMusicCasts and getMusicStations.
        CoroutineScope(Dispatchers.Main).launch {
            val musicTabMediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

            val currentMenuItems = mutableListOf<MediaMetadataCompat>()
            // The shared list is cleared and refilled from this one once all sections are built. It
            // receives only the metadata items, not the three browsable header entries, so its
            // positions do not line up with musicTabMediaItems.

            // Jump Back In
            musicTabMediaItems.add(
                MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setMediaId(MEDIA_FAIDR_RADIO_JUMP_BACK_IN_ROOT_MENU_ID)
                        .setTitle(MEDIA_FAIDR_RADIO_JUMP_BACK_IN_MENU_TITLE)
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            )


            // Both in-progress queries are fetched without a limit, so the cap applies only after
            // merging and sorting. Example with gridRowLimit 3: casts last played at 50 and 10
            // plus stations at 40 and 30 sort to 50, 40, 30, and the cast at 10 is dropped.
            val music_casts_in_progress = getMusicCastsInProgress()
            val music_stations_in_progress = getMusicStationsInProgress()
            // Unparseable "last_played" values sort as Long.MIN_VALUE, missing ones last
            val jumpBackInMediaItems = (music_casts_in_progress + music_stations_in_progress)
                .sortedByDescending {
                    it.getString("last_played")?.let { lastPlayed ->
                        try { lastPlayed.toLong() } catch (e: Exception) { Long.MIN_VALUE }
                    }
                }
                .take(gridRowLimit)

            currentMenuItems.addAll(jumpBackInMediaItems)
            musicTabMediaItems.addAll(
                jumpBackInMediaItems.map { mediaMetadataCompat ->
                    val mediaDescriptionCompat =
                        MediaUtils.mediaDescriptionFromMediaMetadata(mediaMetadataCompat, true)
                    MediaUtils.mediaItemFromMediaDescription(
                        description = mediaDescriptionCompat,
                        isLiveFeed = when {
                            // contains finds the entry when it is one of the station objects
                            // fetched above, so stations are flagged as live feeds and casts are
                            // not. The same test is repeated in loadMusicJumpBackInMenu.
                            music_stations_in_progress.contains(mediaMetadataCompat) -> true
                            else -> false
                        }
                    )
                }
            )


            // Followed Music Casts
            musicTabMediaItems.add(
                MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setMediaId(MEDIA_MUSIC_CASTS_FOLLOWING_ROOT_MENU_ID)
                        .setTitle(MEDIA_MUSIC_CASTS_FOLLOWING_MENU_TITLE)
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            )


            // Unlike Jump Back In, the followed sections are capped at the query. They take the
            // first gridRowLimit rows in the order the DAO returns them.
            val music_casts_followed = getMusicCastsFollowed(gridRowLimit)

            currentMenuItems.addAll(music_casts_followed)
            musicTabMediaItems.addAll(
                music_casts_followed.map { mediaMetadataCompat ->
                    val mediaDescriptionCompat =
                        MediaUtils.mediaDescriptionFromMediaMetadata(mediaMetadataCompat, true)
                    MediaUtils.mediaItemFromMediaDescription(
                        description = mediaDescriptionCompat,
                        isLiveFeed = false
                    )
                }
            )


            // Followed Music Stations
            musicTabMediaItems.add(
                MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setMediaId(MEDIA_MUSIC_STATIONS_FOLLOWING_ROOT_MENU_ID)
                        .setTitle(MEDIA_MUSIC_STATIONS_FOLLOWING_MENU_TITLE)
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            )

            val music_stations_followed = getMusicStationsFollowed(gridRowLimit)

            currentMenuItems.addAll(music_stations_followed)
            musicTabMediaItems.addAll(
                music_stations_followed.map { mediaMetadataCompat ->
                    val mediaDescriptionCompat =
                        MediaUtils.mediaDescriptionFromMediaMetadata(mediaMetadataCompat, true)
                    // Followed stations are always flagged as live feeds, and followed casts never
                    // are.
                    MediaUtils.mediaItemFromMediaDescription(
                        description = mediaDescriptionCompat,
                        isLiveFeed = true
                    )
                }
            )

            // The shared list is replaced only after every query has finished, so it keeps the
            // previous menu's entries while this one loads. With gridRowLimit 4 and full sections,
            // the browser gets 15 items (three headers, each followed by up to 4 entries), while
            // the shared list holds 12.
            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMenuItems) }
            loadResult.sendResult(musicTabMediaItems)
        }
    }


    /*----------------------------------------------------------------------------------------------------------------
                                              JUMP BACK IN MENU
    ----------------------------------------------------------------------------------------------------------------*/

    fun loadMusicJumpBackInMenu(loadResult: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // This uses the same merge and sort as the root menu but has no take, so every in-progress
        // cast and station is listed. It passes false to mediaDescriptionFromMediaMetadata where
        // the root menu passes true.
        CoroutineScope(Dispatchers.Main).launch {
            val musicTabMediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

            val currentMenuItems = mutableListOf<MediaMetadataCompat>()

            val music_casts_in_progress = getMusicCastsInProgress()
            val music_stations_in_progress = getMusicStationsInProgress()
            // Unparseable "last_played" values sort as Long.MIN_VALUE, missing ones last
            val jumpBackInMediaItems = (music_casts_in_progress + music_stations_in_progress)
                .sortedByDescending {
                    it.getString("last_played")?.let { lastPlayed ->
                        try { lastPlayed.toLong() } catch (e: Exception) { Long.MIN_VALUE }
                    }
                }

            currentMenuItems.addAll(jumpBackInMediaItems)
            musicTabMediaItems.addAll(
                jumpBackInMediaItems.map { mediaMetadataCompat ->
                    val mediaDescriptionCompat =
                        MediaUtils.mediaDescriptionFromMediaMetadata(mediaMetadataCompat, false)
                    MediaUtils.mediaItemFromMediaDescription(
                        description = mediaDescriptionCompat,
                        isLiveFeed = when {
                            music_stations_in_progress.contains(mediaMetadataCompat) -> true
                            else -> false
                        }
                    )
                }
            )

            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMenuItems) }
            loadResult.sendResult(musicTabMediaItems)

        }
    }


    /*----------------------------------------------------------------------------------------------------------------
                                              FOLLOWED MUSIC CASTS MENU
    ----------------------------------------------------------------------------------------------------------------*/

    fun loadMusicCastsFollowingMenu(loadResult: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // Lists every bookmarked cast with no limit, none flagged as a live feed, replacing the
        // shared list only once the query has finished.
        CoroutineScope(Dispatchers.Main).launch {
            val musicTabMediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

            val currentMenuItems = mutableListOf<MediaMetadataCompat>()

            val music_casts_followed = getMusicCastsFollowed()

            currentMenuItems.addAll(music_casts_followed)
            musicTabMediaItems.addAll(
                music_casts_followed.map { mediaMetadataCompat ->
                    val mediaDescriptionCompat =
                        MediaUtils.mediaDescriptionFromMediaMetadata(mediaMetadataCompat, false)
                    MediaUtils.mediaItemFromMediaDescription(
                        description = mediaDescriptionCompat,
                        isLiveFeed = false
                    )
                }
            )

            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMenuItems) }
            loadResult.sendResult(musicTabMediaItems)

        }
    }


    /**
     * firstOrError takes only the first emission of the observed query as a single value, and
     * await suspends on it. An empty stream or a query error comes back as an exception from
     * await. limit defaults to null, and both callers here rely on that default.
     */
    private suspend fun getMusicCastsInProgress(limit: Int? = null): List<MediaMetadataCompat> {
        return getMusicCasts(
            fetchMusicCasts = {
                AppDatabase.getDatabase(context.applicationContext).channelOnDemandDao()
                    .getOnDemandsInProgress(newerThanMillis).firstOrError().await()
            },
            limit=limit
        )
    }


    /**
     * Bookmarked casts: the root menu passes gridRowLimit, while loadMusicCastsFollowingMenu
     * passes nothing and gets all rows.
     */
    private suspend fun getMusicCastsFollowed(limit: Int? = null): List<MediaMetadataCompat> {
        return getMusicCasts(
            fetchMusicCasts = {
                AppDatabase.getDatabase(context.applicationContext).channelOnDemandDao()
                    .getOnDemandsBookmarked().firstOrError().await()
            },
            limit=limit
        )
    }


    /**
     * Both the DAO fetch and the mapping run on Dispatchers.IO, and the caller resumes on its own
     * dispatcher. A null limit keeps every row, and a limit above the row count keeps them all.
     * The media ID is "music_cast|" plus the channel ID, for example "music_cast|abc".
     * "last_played" stores lastPlayed as a string for the Jump Back In sort.
     */
    private suspend fun getMusicCasts(fetchMusicCasts: suspend () -> List<ChannelOnDemandModel>, limit: Int?): List<MediaMetadataCompat> = withContext(Dispatchers.IO) {
        // Fetch music casts using the provided query
        val fetchedMusicCasts = fetchMusicCasts()

        // Decide whether to limit the returned list based on the nullable limit parameter
        val musicCastsList = limit?.let { fetchedMusicCasts.take(it) } ?: fetchedMusicCasts

        // Map the fetched music casts to MediaMetadataCompat objects
        musicCastsList.map { channelOnDemandModel ->
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "music_cast|${channelOnDemandModel.channelId}")
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, channelOnDemandModel.title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, channelOnDemandModel.subtitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, channelOnDemandModel.imageUrl)
                .putString("last_played", channelOnDemandModel.lastPlayed.toString())
                .build()
        }
    }


    /*----------------------------------------------------------------------------------------------------------------
                                              FOLLOWED MUSIC CAST EPISODES MENU
    ----------------------------------------------------------------------------------------------------------------*/

    fun loadMusicCastEpisodes(
        context: Context,
        channelId: String,
        loadResult: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // Define the music tab media items
        val musicTabMediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()
        // Unlike the other loaders, this one is synchronous: it runs the database lookups with
        // runBlocking on the calling thread and sends the result before returning. It empties the
        // shared list up front, so the list stays empty when the cast or its catalogue channel is
        // missing or no unfinished episode remains.
        val currentMenuItems = mediaSessionManager.mediaMetadataCurrentList
        currentMenuItems.clear()

        // Anything thrown while reading the catalogue or building items ends in the catch below,
        // which sends the still-empty list, so the browser gets an empty menu rather than no
        // answer.
        try {
            // A cast missing from the database, or a failed lookup, gives null, and the elvis
            // branch below sends the empty list.
            val onDemand = getMusicCastById(channelId) // Fetch the Music Cast
            onDemand?.let { onDemandModel ->
                val onDemandEpisodes = mutableListOf<ChannelODEpisodeModel>()

                // Episodes come from the stored catalogue, not the database. Each show of the
                // matching catalogue channel is converted to an episode model and then replaced by
                // the database copy if one exists, so saved positions are seen. Example: for shows
                // A, B and C, where B's stored currentPosition equals
                // CURRENT_POSITION_FINISHED_OD_EPISODE, the menu lists A then C.
                getOnDemandShows(channelId)?.let { onDemandShows ->
                    for (onDemandShow in onDemandShows) {
                        // Each show costs one blocking database query.
                        val onDemandEpisode = getMusicCastEpisode(ModelConverter().convertChannelOnDemandShowResponseToModel(onDemandShow))
                        if (onDemandEpisode.currentPosition != CURRENT_POSITION_FINISHED_OD_EPISODE) {
                            onDemandEpisodes.add(onDemandEpisode)
                        }
                    }
                }

                val onDemandEpisodesListMediaMetadata = getMusicCastEpisodes(
                    channelOnDemand = onDemandModel,
                    onDemandEpisodes = onDemandEpisodes
                )

                currentMenuItems.addAll(onDemandEpisodesListMediaMetadata)
                musicTabMediaItems.addAll(
                    onDemandEpisodesListMediaMetadata.map { mediaMetadataCompat ->
                        val mediaDescriptionCompat =
                            MediaUtils.mediaDescriptionFromMediaMetadata(mediaMetadataCompat, false)
                        // Episodes are flagged as live feeds, as the station lists are.
                        MediaUtils.mediaItemFromMediaDescription(
                            description = mediaDescriptionCompat,
                            isLiveFeed = true
                        )
                    }
                )

                loadResult.sendResult(musicTabMediaItems)
            } ?: loadResult.sendResult(musicTabMediaItems)
        } catch (e: Exception) {
            loadResult.sendResult(musicTabMediaItems)
        }
    }


    /**
     * Blocks the calling thread until the DAO's Maybe resolves. blockingGet returns null for an
     * empty Maybe, so both "not found" and a thrown exception give null.
     */
    private fun getMusicCastById(channelId: String): ChannelOnDemandModel? {
        return try {
            val channelOnDemand = runBlocking(Dispatchers.IO) {
                AppDatabase.getDatabase(context.applicationContext).channelOnDemandDao().maybeGetOnDemandById(channelId).blockingGet()
            }
            channelOnDemand
        } catch (ignored: Exception) {
            null
        }
    }


    /**
     * Prefers the database record with the same id, which holds stored state such as
     * currentPosition. It falls back to the catalogue-derived episode when there is no record or
     * the query throws.
     */
    private fun getMusicCastEpisode(episode: ChannelODEpisodeModel): ChannelODEpisodeModel {
        try {
            val onDemandEpisode = runBlocking(Dispatchers.IO) {
                AppDatabase.getDatabase(context.applicationContext).channelOnDemandEpisodeDao().maybeOnDemandEpisodeById(episode.id).blockingGet()
            }
            return onDemandEpisode ?: episode
        } catch (ignored: Exception) { }
        return episode
    }


    /**
     * Returns the shows of the first catalogue channel whose id matches, or null when no catalogue
     * is stored or no channel matches. Each call re-reads and re-parses the catalogue.
     */
    private fun getOnDemandShows(id: String): List<ChannelsResponse.OnDemandShow>? {
        return getOnDemandChannels().firstOrNull { it.id == id }?.shows
    }


    private fun getOnDemandChannels(): List<ChannelsResponse.OnDemandChannel> {
        return retrieveChannels()?.onDemandChannels ?: emptyList()
    }


    /**
     * Parses the catalogue JSON string from AppPreferences with Gson on every call, and returns
     * null without parsing when the stored string is empty. Gson throws on malformed JSON:
     * loadMusicCastEpisodes catches that, while loadMusicCastEpisode passes it on to its caller.
     */
    private fun retrieveChannels(): ChannelsResponse.Channels? {
        val fetchedCatalogue = AppPreferences.GetChannelsCatalog()

        if (fetchedCatalogue.isNotEmpty()) {
            return Gson().fromJson(fetchedCatalogue, ChannelsResponse.Channels::class.java)
        }
        return null
    }


    /**
     * Keeps the input order, one metadata entry per episode.
     */
    private fun getMusicCastEpisodes(
        channelOnDemand: ChannelOnDemandModel,
        onDemandEpisodes: List<ChannelODEpisodeModel>
    ): List<MediaMetadataCompat> {
        // Convert OnDemands to MediaMetadataCompat and return as a list
        return onDemandEpisodes.map { onDemandEpisode ->
            mapMusicCastEpisodeToMetadata(channelOnDemand, onDemandEpisode)
        }
    }


    /**
     * Walks the catalogue shows in order, making one blocking database query per show until an
     * unfinished episode with episodeId is found, and returns its metadata. It returns null when
     * the cast is not in the database, the catalogue has no such channel, or no unfinished episode
     * has that id.
     */
    fun loadMusicCastEpisode(
        channelId: String,
        episodeId: String
    ): MediaMetadataCompat? {
        // Fetch the Music Cast
        val onDemand = getMusicCastById(channelId)
        onDemand?.let { onDemandModel ->
            getOnDemandShows(channelId)?.let { onDemandShows ->
                for (onDemandShow in onDemandShows) {
                    val onDemandEpisode =
                        getMusicCastEpisode(ModelConverter().convertChannelOnDemandShowResponseToModel(onDemandShow))
                    if (onDemandEpisode.id == episodeId && onDemandEpisode.currentPosition != CURRENT_POSITION_FINISHED_OD_EPISODE) {
                        return mapMusicCastEpisodeToMetadata(
                            onDemandModel,
                            onDemandEpisode
                        )
                    }
                }
            }
        }
        return null
    }


    /**
     * The media ID puts the episode before the channel: episode "e7" of channel "c3" gives
     * "music_cast_episode|e7|c3". The subtitle joins the formatted publish date and duration with
     * " | ", and the artwork is the cast's image, not one per episode.
     */
    private fun mapMusicCastEpisodeToMetadata(
        channelOnDemand: ChannelOnDemandModel,
        onDemandEpisode: ChannelODEpisodeModel
    ): MediaMetadataCompat {

        val pubDate = UtilityHelper.timestampFormatter(onDemandEpisode.pubDate)
        val duration = UtilityHelper.timeFormatter(onDemandEpisode.duration)

        return MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "music_cast_episode|${onDemandEpisode.id}|${channelOnDemand.channelId}")
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, UtilityHelper.stringFormatter(onDemandEpisode.subtitle).toString())
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "$pubDate | $duration")
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, channelOnDemand.imageUrl)
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, onDemandEpisode.url)

            // Add the additional keys
            putString("music_cast_id", channelOnDemand.channelId)
            // The raw episode fields are repeated under custom keys next to the formatted display
            // values. explicit and published are stored through toString, so readers have to parse
            // them back from strings.
            putString("music_cast_episode_id", onDemandEpisode.id)
            putString("music_cast_episode_title", onDemandEpisode.title)
            putString("music_cast_episode_subtitle", onDemandEpisode.subtitle)
            putString("music_cast_episode_description", onDemandEpisode.description)
            putString("music_cast_episode_explicit", onDemandEpisode.explicit.toString())
            putString("music_cast_episode_url", onDemandEpisode.url)
            putString("music_cast_episode_duration", onDemandEpisode.duration)
            putString("music_cast_episode_type", onDemandEpisode.type)
            putString("music_cast_episode_pub_date", onDemandEpisode.pubDate)
            putString("music_cast_episode_published", onDemandEpisode.published.toString())
        }.build()
    }


    /*----------------------------------------------------------------------------------------------------------------
                                              FOLLOWED MUSIC STATIONS MENU
    ----------------------------------------------------------------------------------------------------------------*/

    fun loadMusicStationsFollowingMenu(loadResult: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // Lists every bookmarked station with no limit, each flagged as a live feed. The variable
        // is named music_casts_followed, but it holds the station metadata from
        // getMusicStationsFollowed.
        CoroutineScope(Dispatchers.Main).launch {
            val musicTabMediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

            val currentMenuItems = mutableListOf<MediaMetadataCompat>()

            val music_casts_followed = getMusicStationsFollowed()

            currentMenuItems.addAll(music_casts_followed)
            musicTabMediaItems.addAll(
                music_casts_followed.map { mediaMetadataCompat ->
                    val mediaDescriptionCompat =
                        MediaUtils.mediaDescriptionFromMediaMetadata(mediaMetadataCompat, false)
                    MediaUtils.mediaItemFromMediaDescription(
                        description = mediaDescriptionCompat,
                        isLiveFeed = true
                    )
                }
            )

            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMenuItems) }
            loadResult.sendResult(musicTabMediaItems)

        }
    }


    /**
     * Same shape as getMusicCastsInProgress but against the broadcast DAO, with newerThanMillis
     * passed to its in-progress query.
     */
    private suspend fun getMusicStationsInProgress(limit: Int? = null): List<MediaMetadataCompat> {
        return getMusicStations(
            fetchMusicStations = {
                AppDatabase.getDatabase(context.applicationContext).channelBroadcastDao()
                    .getBroadcastsInProgress(newerThanMillis).firstOrError().await()
            },
            limit=limit
        )
    }


    private suspend fun getMusicStationsFollowed(limit: Int? = null): List<MediaMetadataCompat> {
        return getMusicStations(
            fetchMusicStations = {
                AppDatabase.getDatabase(context.applicationContext).channelBroadcastDao()
                    .getBroadcastsBookmarked().firstOrError().await()
            },
            limit=limit
        )
    }


    /**
     * As in getMusicCasts, the fetch and mapping run on Dispatchers.IO. Mapping goes through
     * mapMusicStationToMetadata, so browse lists and loadMusicStation produce the same metadata
     * for a station.
     */
    private suspend fun getMusicStations(fetchMusicStations: suspend () -> List<ChannelBroadcastModel>, limit: Int?): List<MediaMetadataCompat> = withContext(Dispatchers.IO) {
        // Fetch music stations using the provided query
        val fetchedMusicStations = fetchMusicStations()

        // Decide whether to limit the returned list based on the nullable limit parameter
        val musicStationsList = limit?.let { fetchedMusicStations.take(it) } ?: fetchedMusicStations

        // Map the fetched music stations to MediaMetadataCompat objects
        musicStationsList.map { channelBroadcastModel ->
            mapMusicStationToMetadata(channelBroadcastModel)
        }
    }


    /**
     * Blocks the calling thread for the lookup, and returns null when the station is not in the
     * database or the query fails.
     */
    fun loadMusicStation(channelId: String): MediaMetadataCompat? {
        // Fetch the Music Station
        val channelBroadcast = getMusicStationById(channelId)
        channelBroadcast?.let { musicStation ->
            return mapMusicStationToMetadata(musicStation)
        }
        return null
    }


    /**
     * Mirrors getMusicCastById against the broadcast DAO: null for an empty Maybe or for any
     * exception.
     */
    private fun getMusicStationById(channelId: String): ChannelBroadcastModel? {
        return try {
            val channelBroadcast = runBlocking(Dispatchers.IO) {
                AppDatabase.getDatabase(context.applicationContext).channelBroadcastDao().maybeGetBroadcastById(channelId).blockingGet()
            }
            channelBroadcast
        } catch (ignored: Exception) {
            null
        }
    }


    /**
     * The media ID is "music_station|" plus the channel ID, for example "music_station|s9". Unlike
     * cast entries, station metadata also carries the stream URL as its media URI.
     */
    internal fun mapMusicStationToMetadata(
        channelBroadcast: ChannelBroadcastModel
    ): MediaMetadataCompat {

        return MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "music_station|${channelBroadcast.channelId}")
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, channelBroadcast.title)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, channelBroadcast.subtitle)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, channelBroadcast.imageUrl)
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, channelBroadcast.url)

            // Add the additional keys
            putString("music_station_id", channelBroadcast.channelId)
            // Jump Back In parses this string with toLong, so lastPlayed has to render as a plain
            // number to sort by recency. Any other text sorts as Long.MIN_VALUE.
            putString("last_played", channelBroadcast.lastPlayed.toString())
        }.build()
    }

}
