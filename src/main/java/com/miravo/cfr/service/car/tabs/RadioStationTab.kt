/*
 * Builds the radio part of a media browser tree from station rows in the app database. Each public
 * load method starts a coroutine on the main dispatcher and fetches rows on the IO dispatcher
 * through getRadioStations. mapStationToMetadata turns each row into MediaMetadataCompat, which is
 * then wrapped as a playable media item. Before the items go to the waiting Result, the session
 * manager's current metadata list is replaced with the stations just shown. loadRadioStation reads
 * a single station by id and yields null on any failure.
 */
package com.miravo.cfr.service.car.tabs

import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat

import androidx.media.MediaBrowserServiceCompat

import com.miravo.cfr.service.car.MediaSessionManager
import com.miravo.cfr.service.car.utility.MediaUtils
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.StationWithStateClass
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.await

/**
 * newerThanMillis is passed only to the in-progress query, and gridRowLimit caps each station
 * group on the root menu only.
 */
class RadioStationTab(
    private val context: Context,
    private val newerThanMillis: Long,
    private val gridRowLimit: Int,
    private val mediaSessionManager: MediaSessionManager
) {
    /**
     * The IDs are the media ids of browsable nodes, so a browser asking for children of one of
     * them is expected to reach the matching load method below.
     */
    companion object {
        const val MEDIA_RADIO_STATIONS_ROOT_MENU_ID = "media_radio_stations_root_menu_id"
        const val MEDIA_RADIO_STATIONS_ROOT_MENU_TITLE = "Radio"

        const val MEDIA_RADIO_STATIONS_JUMP_BACK_IN_ROOT_MENU_ID = "media_radio_stations_jump_back_in_root_menu_id"
        const val MEDIA_RADIO_STATIONS_JUMP_BACK_IN_MENU_TITLE = "Jump Back In"

        const val MEDIA_RADIO_STATIONS_FOLLOWING_ROOT_MENU_ID = "media_radio_stations_following_root_menu_id"
        const val MEDIA_RADIO_STATIONS_FOLLOWING_MENU_TITLE = "Following"
    }

    /**
     * The order is the Jump Back In header, then up to gridRowLimit in-progress stations, then the
     * Following header, then up to gridRowLimit followed stations. For example, with gridRowLimit
     * 4, 10 in-progress rows and 2 followed rows give 1+4+1+2 = 8 items.
     */
    fun loadRadioStationsRootMenu(loadResult: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        CoroutineScope(Dispatchers.Main).launch {
            val mediaItemsList = mutableListOf<MediaBrowserCompat.MediaItem>()
            val currentMediaList = mutableListOf<MediaMetadataCompat>()

            mediaItemsList.add(
                MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setMediaId(MEDIA_RADIO_STATIONS_JUMP_BACK_IN_ROOT_MENU_ID)
                        .setTitle(MEDIA_RADIO_STATIONS_JUMP_BACK_IN_MENU_TITLE)
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            )

            // The two queries run one after the other, and the result is sent only after both
            // finish.
            val mediaMetadataInProgressList = getRadioStationsInProgress(gridRowLimit)
            currentMediaList.addAll(mediaMetadataInProgressList)
            mediaItemsList.addAll(
                mediaMetadataInProgressList.map { mediaMetadata ->
                    MediaUtils.mediaItemFromMediaDescription(
                        MediaUtils.mediaDescriptionFromMediaMetadata(
                            mediaMetadata,
                            true
                        ), true
                    )
                }
            )

            mediaItemsList.add(
                MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setMediaId(MEDIA_RADIO_STATIONS_FOLLOWING_ROOT_MENU_ID)
                        .setTitle(MEDIA_RADIO_STATIONS_FOLLOWING_MENU_TITLE)
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            )

            val mediaMetadataFollowedList = getRadioStationsFollowed(gridRowLimit)
            currentMediaList.addAll(mediaMetadataFollowedList)
            mediaItemsList.addAll(
                mediaMetadataFollowedList.map { mediaMetadata ->
                    MediaUtils.mediaItemFromMediaDescription(
                        MediaUtils.mediaDescriptionFromMediaMetadata(
                            mediaMetadata,
                            true
                        ), true
                    )
                }
            )

            // The current list holds only the stations, not the two headers, so in the example
            // above it has 6 entries. Its positions therefore run behind those in mediaItemsList
            // by the number of headers before each station.
            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMediaList) }
            loadResult.sendResult(mediaItemsList)
        }
    }

    /**
     * This has no header and no limit: a null limit returns every in-progress row.
     */
    fun loadRadioStationsJumpBackInMenu(loadResult: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        CoroutineScope(Dispatchers.Main).launch {
            val mediaItemsList = mutableListOf<MediaBrowserCompat.MediaItem>()
            val currentMediaList = mutableListOf<MediaMetadataCompat>()

            val mediaMetadataInProgressList = getRadioStationsInProgress()
            currentMediaList.addAll(mediaMetadataInProgressList)
            mediaItemsList.addAll(
                mediaMetadataInProgressList.map { mediaMetadata ->
                    MediaUtils.mediaItemFromMediaDescription(
                        MediaUtils.mediaDescriptionFromMediaMetadata(
                            mediaMetadata,
                            false
                        ), true
                    )
                }
            )

            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMediaList) }
            loadResult.sendResult(mediaItemsList)
        }
    }

    /**
     * This is the same as the Jump Back In menu but uses the bookmarked query, again with no
     * limit.
     */
    fun loadRadioStationsFollowingMenu(loadResult: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        CoroutineScope(Dispatchers.Main).launch {
            val mediaItemsList = mutableListOf<MediaBrowserCompat.MediaItem>()
            val currentMediaList = mutableListOf<MediaMetadataCompat>()

            val mediaMetadataInProgressList = getRadioStationsFollowed()
            currentMediaList.addAll(mediaMetadataInProgressList)
            mediaItemsList.addAll(
                mediaMetadataInProgressList.map { mediaMetadata ->
                    MediaUtils.mediaItemFromMediaDescription(
                        MediaUtils.mediaDescriptionFromMediaMetadata(
                            mediaMetadata,
                            false
                        ), true
                    )
                }
            )

            mediaSessionManager.mediaMetadataCurrentList.apply { clear(); addAll(currentMediaList) }
            loadResult.sendResult(mediaItemsList)
        }
    }

    /**
     * firstOrError takes the first emission of the DAO stream, and await suspends until it
     * arrives.
     */
    private suspend fun getRadioStationsInProgress(limitRowItems: Int? = null): List<MediaMetadataCompat> {
        return getRadioStations({
            AppDatabase.getDatabase(context.applicationContext).stationStateDao()
                .getStationsStateInProgress(newerThanMillis).firstOrError().await()
        }, limitRowItems)
    }

    private suspend fun getRadioStationsFollowed(limitRowItems: Int? = null): List<MediaMetadataCompat> {
        return getRadioStations({
            AppDatabase.getDatabase(context.applicationContext).stationStateDao()
                .getStationsStateBookmarked().firstOrError().await()
        }, limitRowItems)
    }

    /**
     * A non-null limit keeps the first limitRowItems rows in query order, so a limit of 3 on 5
     * rows keeps rows 0 to 2. A null limit keeps them all. The mapping also runs on the IO
     * dispatcher.
     */
    private suspend fun getRadioStations(
        fetchStations: suspend () -> List<StationWithStateClass>,
        limitRowItems: Int?
    ): List<MediaMetadataCompat> = withContext(Dispatchers.IO) {
        val stations = fetchStations().let { list ->
            limitRowItems?.let { list.take(it) } ?: list
        }
        stations.map { mapStationToMetadata(it) }
    }

    /**
     * This returns null whenever getRadioStation does, so callers must handle a missing station.
     */
    suspend fun loadRadioStation(stationId: String?): MediaMetadataCompat? {
        return getRadioStation(stationId)?.let { mapStationToMetadata(it) }
    }

    /**
     * A null stationId makes the !! throw inside the try, and that exception is caught like a
     * failed query, so the result is null.
     */
    private suspend fun getRadioStation(stationId: String?): StationWithStateClass? {
        return try {
            // blockingGet blocks the current thread until the query emits; this is why it is
            // wrapped in the IO dispatcher rather than run on the caller's thread.
            withContext(Dispatchers.IO) {
                AppDatabase.getDatabase(context.applicationContext).stationStateDao()
                    .getStationsStateClassById(stationId!!).blockingGet()
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun mapStationToMetadata(
        station: StationWithStateClass
    ): MediaMetadataCompat {
        // The media id is prefixed so radio stations can be told apart from other item kinds, for
        // example a station id of 42 becomes "radio_station|42". Every extra field is stored as a
        // string: bumpers is serialised to JSON with Gson, and the remaining non-string fields go
        // through toString, so readers must parse them back.
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "radio_station|${station.id}")
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station.name)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, station.format)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, station.tile_url)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, station.stream_url)
            .putString("bumpers", Gson().toJson(station.bumpers))
            .putString("feed_code", station.feed_code)
            .putString("format_id", station.format_id)
            .putString("skip_commercials", station.skip_commercials.toString())
            .putString("talk", station.talk.toString())
            .putString("last_played", station.last_played.toString())
            .build()
    }
}
