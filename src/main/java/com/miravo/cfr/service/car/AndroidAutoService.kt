package com.miravo.cfr.service.car

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import com.miravo.cfr.R
import com.miravo.cfr.adapter.FireBaseAdapter
import com.miravo.cfr.adapter.IFireBaseModelCallback
import com.miravo.cfr.service.car.tabs.FaidrRadioTab
import com.miravo.cfr.service.car.tabs.PodcastTab
import com.miravo.cfr.service.car.tabs.RadioStationTab
import com.miravo.cfr.service.car.utility.MediaUtils
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.UserSessionManager
import com.miravo.cfr.utility.analytics.tsl.TSLPeriodicUploader
import com.miravo.clip.utility.Preferences

/**
 * Serves the car media browser with a fixed root menu of radio, podcasts and exclusives. Deeper
 * menus are handed to the tab loaders once Firebase registration succeeds.
 */
class AndroidAutoService : MediaBrowserServiceCompat(), IFireBaseModelCallback {

    companion object {
        private const val MEDIA_ROOT_MENU_ID: String = "media_root_menu_id"
    }

    private var mediaSessionManager: MediaSessionManager? = null

    private var radioStationTab: RadioStationTab? = null
    private var podcastTab: PodcastTab? = null
    private var faidrRadioTab: FaidrRadioTab? = null

    private val handler: Handler = Handler(Looper.getMainLooper())
    private val eventLoggingDelay: Long = 2000 // Wait 2 seconds before logging events
    private val eventFlushingDelay: Long =
        8000 // Wait 8 more seconds before start syncing our events
    private var isServiceShortLived: Boolean = true

    override fun onCreate() {
        super.onCreate()
        startEventManager()
        registerFirebase()
    }

    override fun onDestroy() {
        // The media session is released before the stop events are logged and flushing is stopped.
        super.onDestroy()
        // Release the MediaSessionManager
        releaseMediaSessionManager()
        stopEventManager()
    }

    private fun startEventManager() {
        // Log app started and focused from startup events
        handler.postDelayed({
            // Indicate service remained longer than original intended to run
            isServiceShortLived = false
            // Delete our current session ID in order to regenerate a new one
            Preferences.ClearSessionId()
            // Begin creating a new user session manager to start keeping track of our session
            UserSessionManager.initializeSession()
            // Log App Start event without interrupting our events queue
            EventManager.eventModel.eventAppStart(true)
            // Check if the app was installed from an unknown source, and log an error event
            checkInstallSource()
            // Log App Start Focus event without interrupting our events queue
            EventManager.eventModel.eventAppStartFocus(true)

            // Wait a few seconds before starting to sync our events
            handler.postDelayed({
                // Start flushing events to the server even if not currently in focus
                EventManager.startFlushingEvents()
                TSLPeriodicUploader.start()
            }, eventFlushingDelay)
        }, eventLoggingDelay)
    }

    private fun stopEventManager() {
        // The flag turns false only when the 2-second logging callback runs. If the service is
        // destroyed before that, the pending start-up logging is cancelled, so neither start nor
        // stop events are ever logged.
        if (isServiceShortLived) {
            // If the service is being destroyed too soon without being used, do not log anything
            handler.removeCallbacksAndMessages(null)
        } else {
            // This service is being used in the background, log and flush our events
            EventManager.eventModel.eventAppStopFocus(true)
            EventManager.eventModel.eventAppStop(true)
            handler.removeCallbacksAndMessages(null)
            EventManager.stopFlushingEvents(false)
            TSLPeriodicUploader.stop()
        }
    }

    private fun registerFirebase() {
        // Register the service as a handler for Firebase callbacks:
        FireBaseAdapter(this).register()
    }

    /**
     * Called with the outcome of the registration started in onCreate.
     */
    override fun onRegistered(success: Boolean) {
        if (success) {
            // Proceed with other parts of the app after Firebase is initialized
            createMediaSessionManager()
            initializeLoaders()
        } else {
            // Handle Firebase registration failure
            val exceptionReason: String = "Firebase registration failed"
            // A failed registration logs an error and stops the service, so no session or tabs are
            // ever created.
            EventManager.eventModel.eventAppError(car = true, failureCode = "0", failureReason = exceptionReason)
            // If Firebase registration fails, stop the service
            stopSelf()
        }
    }

    private fun checkInstallSource() {
        try {

            val isInvalid: Boolean = Preferences.isAppInstalledFromUnknownSource()

            // Log an error if the app was installed from an unknown source:
            if (isInvalid) {
                // When no installer name is stored, "unknown" is logged as the stack value.
                val installerName: String = Preferences.installerPackageName ?: "unknown"
                val reason: String = resources.getString(R.string.invalid_source)
                // Log there is an error issue:
                EventManager.eventModel.eventAppError(
                    car = true,
                    failureCode = installerName,
                    failureReason = reason
                )
            }
        } catch (e: Exception) {
            // Failures of the install source check are ignored
        }
    }

    private fun createMediaSessionManager() {
        mediaSessionManager = MediaSessionManager(this)
        // The session token is set once registration succeeds. Browsing clients need it to connect
        // to playback.
        setSessionToken(mediaSessionManager!!.createMediaSession())
    }

    private fun releaseMediaSessionManager() {
        mediaSessionManager?.releaseMediaSession()
    }

    private fun initializeLoaders() {
        // The tabs exist only after Firebase registration succeeds. Until then every tab is null,
        // and loads for tab menus reach no loader.
        if (mediaSessionManager != null) {
            radioStationTab = RadioStationTab(
                this,
                MediaUtils.last30Days,
                3,
                mediaSessionManager!!
            )
            podcastTab = PodcastTab(
                this,
                MediaUtils.last30Days,
                3,
                mediaSessionManager!!
            )
            faidrRadioTab = FaidrRadioTab(
                this,
                MediaUtils.last30Days,
                3,
                mediaSessionManager!!
            )
        }
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot {
        val extras = Bundle()
        // Browsable items as a list
        extras.putInt(
            "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT",
            1
        )
        // Playable items as a grid
        extras.putInt(
            "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT",
            2
        )
        return BrowserRoot(MEDIA_ROOT_MENU_ID, extras)
    }

    override fun onLoadChildren(
        parentId: String,
        loadResult: Result<MutableList<MediaItem>>
    ) {
        // The tab loaders send their results later. Detaching here lets onLoadChildren return
        // before sendResult is called; without it, returning without a result throws.
        loadResult.detach()
        loadMediaItems(parentId, loadResult)
    }

    private fun loadMediaItems(
        parentId: String,
        result: Result<MutableList<MediaItem>>
    ) {
        // IDs with "|" name a key and a value, such as a podcast's episodes. Plain IDs select a
        // fixed menu.
        if (parentId.contains("|")) {
            loadNameValuePairPath(parentId, result)
        } else {
            loadPath(parentId, result)
        }
    }

    private fun loadNameValuePairPath(
        parentId: String,
        result: Result<MutableList<MediaItem>>
    ) {
        // The ID has the form "key|value", e.g. "podcast|42" gives key "podcast" and value "42".
        // Any text after a second "|" is dropped. An ID ending in "|" gives an empty value.
        val parts: List<String> = parentId.split("|")
        val key: String = parts[0]
        val value: String = parts[1]
        if (key == "podcast") {
            podcastTab?.loadPodcastEpisodes(this@AndroidAutoService, value, result)
                ?: result.sendResult(mutableListOf())
        } else if (key == "music_cast") {
            faidrRadioTab?.loadMusicCastEpisodes(this@AndroidAutoService, value, result)
                ?: result.sendResult(mutableListOf())
        } else {
            result.sendResult(mutableListOf())
        }
    }

    private fun loadPath(
        parentId: String,
        loadResult: Result<MutableList<MediaItem>>
    ) {
        // Each menu ID here must match a media ID given to a browsable item, such as the three
        // root entries built in loadRootMenu.
        if (parentId != MEDIA_ROOT_MENU_ID &&
            (radioStationTab == null || podcastTab == null || faidrRadioTab == null)
        ) {
            loadResult.sendResult(mutableListOf())
            return
        }
        when (parentId) {
            MEDIA_ROOT_MENU_ID -> {
                loadRootMenu(loadResult)
            }
            "media_faidr_radio_root_menu_id" -> {
                faidrRadioTab?.loadMusicStationsRootMenu(loadResult)
            }
            "media_faidr_radio_jump_back_in_root_menu_id" -> {
                faidrRadioTab?.loadMusicJumpBackInMenu(loadResult)
            }
            "media_podcasts_following_root_menu_id" -> {
                podcastTab?.loadPodcastsFollowingMenu(loadResult)
            }
            "media_podcasts_root_menu_id" -> {
                podcastTab?.loadPodcastsRootMenu(loadResult)
            }
            "media_podcasts_jump_back_in_root_menu_id" -> {
                podcastTab?.loadPodcastsJumpBackInMenu(loadResult)
            }
            "media_radio_stations_following_root_menu_id" -> {
                radioStationTab?.loadRadioStationsFollowingMenu(loadResult)
            }
            "media_radio_stations_root_menu_id" -> {
                radioStationTab?.loadRadioStationsRootMenu(loadResult)
            }
            "media_radio_stations_jump_back_in_root_menu_id" -> {
                radioStationTab?.loadRadioStationsJumpBackInMenu(loadResult)
            }
            "media_music_casts_following_root_menu_id" -> {
                faidrRadioTab?.loadMusicCastsFollowingMenu(loadResult)
            }
            "media_music_stations_following_root_menu_id" -> {
                faidrRadioTab?.loadMusicStationsFollowingMenu(loadResult)
            }
            else -> {
                loadResult.sendResult(mutableListOf())
            }
        }
    }

    private fun loadRootMenu(loadResult: Result<MutableList<MediaItem>>) {
        val mediaItems: MutableList<MediaItem> = mutableListOf()
        // One variable is reused for all three icons. When a drawable is missing, that entry is
        // still added, just without an icon.
        var drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_amfm)
        drawable?.let { with(MediaUtils) { it.setColorFilterWhite() } }
        mediaItems.add(
            MediaItem(
                MediaDescriptionCompat.Builder()
                    .setMediaId("media_radio_stations_root_menu_id")
                    .setTitle("Radio")
                    .setIconBitmap(drawable?.let { with(MediaUtils) { it.toBitmap() } }).build(),
                MediaItem.FLAG_BROWSABLE
            )
        )
        drawable = ContextCompat.getDrawable(this, R.drawable.ic_podcast)
        drawable?.let { with(MediaUtils) { it.setColorFilterWhite() } }
        mediaItems.add(
            MediaItem(
                MediaDescriptionCompat.Builder()
                    .setMediaId("media_podcasts_root_menu_id")
                    .setTitle("Podcasts")
                    .setIconBitmap(drawable?.let { with(MediaUtils) { it.toBitmap() } }).build(),
                MediaItem.FLAG_BROWSABLE
            )
        )
        drawable = ContextCompat.getDrawable(this, R.drawable.ic_faidr_exclusives)
        drawable?.let { with(MediaUtils) { it.setColorFilterWhite() } }
        mediaItems.add(
            MediaItem(
                MediaDescriptionCompat.Builder()
                    .setMediaId("media_faidr_radio_root_menu_id")
                    .setTitle("Exclusives")
                    .setIconBitmap(drawable?.let { with(MediaUtils) { it.toBitmap() } }).build(),
                MediaItem.FLAG_BROWSABLE
            )
        )
        // The root menu is built on the spot, so its result is sent before loadRootMenu returns.
        loadResult.sendResult(mediaItems)
    }
}
