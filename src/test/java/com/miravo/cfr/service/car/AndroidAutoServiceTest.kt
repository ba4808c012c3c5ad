package com.miravo.cfr.service.car

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.media.session.MediaSession
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.car.app.connection.CarConnection
import androidx.media.MediaBrowserServiceCompat
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.gson.Gson
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.miravo.cfr.worker.DataLoadWorker
import com.miravo.clip.audio.AudioPlayerService
import com.miravo.clip.audio.classifiedSlice
import com.miravo.stubs.BackendStub
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Android Auto: a car connects to the media browser service, browses its three tabs built from the
 * stand-in's data, and plays through the media session. The car's commands reach the session the way
 * the system hands them over; each start of the audio player service reaches it as Android would.
 */
@RunWith(RobolectricTestRunner::class)
class AndroidAutoServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val stub = BackendStub.start(0)
    private var autoService: ServiceController<AndroidAutoService>? = null
    private val service get() = autoService!!.get()
    private val player = lazy { Robolectric.buildService(AudioPlayerService::class.java).create() }
    private val started = mutableListOf<Intent>()

    @Before
    fun setUp() {
        System.setProperty("cfr.backend.url", stub.baseUrl())
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "car-device-1")
        WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        val request = OneTimeWorkRequest.Builder(DataLoadWorker::class.java).build()
        WorkManager.getInstance(context).enqueueUniqueWork("DataLoadWorker", ExistingWorkPolicy.REPLACE, request)
        waitFor("the data load") { WorkManager.getInstance(context).getWorkInfoById(request.id).get()?.state?.isFinished == true }
        // What the user follows on the phone: a station, a podcast, a music cast and a music station.
        val db = AppDatabase.getDatabase(context)
        runBlocking { db.stationStateDao().upsertStationStateBookmarked("KMRV", true) }
        db.podcastDao().addPodcast(PodcastModel(0, "1001", "Morning Notes", "", "Example Studios", false, null, stub.baseUrl() + "rss/1001",
            "", "", "", null, null, true, true, false, false, 1f, null, null)).blockingAwait()
        val channels = Gson().fromJson(AppPreferences.GetChannelsCatalog(), ChannelsResponse.Channels::class.java)
        db.channelOnDemandDao().maybeAddOnDemand(ModelConverter().convertChannelOnDemandResponseToModel(channels.onDemandChannels[0]).apply { bookmarked = true }).blockingGet()
        db.channelBroadcastDao().maybeAddBroadcast(ModelConverter().convertChannelBroadcastResponseToModel(channels.broadcastChannels[0]).apply { bookmarked = true }).blockingGet()
    }

    @After
    fun tearDown() {
        // The car goes away: Android destroys the services.
        autoService?.destroy()
        if (player.isInitialized()) player.value.destroy()
        // The database is a process-wide singleton; each test starts with a fresh one.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.run { (get(null) as AppDatabase).close(); set(null, null) }
        stub.close()
        System.clearProperty("cfr.backend.url")
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            while (true) {
                val intent = shadowOf(context).nextStartedService ?: break
                started += intent
                if (intent.component?.className == AudioPlayerService::class.java.name) player.value.withIntent(intent).startCommand(0, 1)
            }
        }
    }

    /** The streams the audio player service was asked for. */
    private fun streams() = started.mapNotNull { it.getStringExtra(AudioPlayerService.AUDIO_PLAYER_AUDIO_STREAM) }.map { JSONObject(it).getString("origional_url") }

    /** Binds to the service as the car's media browser does and waits for the connection. */
    private fun connect(): MediaBrowserCompat {
        // The car finds the app's exported media browser service.
        val info = context.packageManager.queryIntentServices(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE), 0).single().serviceInfo
        assertTrue(info.exported)
        val component = ComponentName(info.packageName, info.name)
        autoService = Robolectric.buildService(AndroidAutoService::class.java).create()
        shadowOf(context).setComponentNameAndServiceForBindService(component, service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        var connected = false
        val browser = MediaBrowserCompat(context, component, object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() { connected = true }
        }, null)
        browser.connect()
        waitFor("the connection") { connected }
        return browser
    }

    private fun browse(browser: MediaBrowserCompat, id: String): List<MediaBrowserCompat.MediaItem> {
        var items: List<MediaBrowserCompat.MediaItem>? = null
        browser.subscribe(id, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) { items = children }
        })
        waitFor("the children of $id") { items != null }
        browser.unsubscribe(id)
        return items!!
    }

    private val manager get() = AndroidAutoService::class.java.getDeclaredField("mediaSessionManager").apply { isAccessible = true }.get(service) as MediaSessionManager

    /** A car's command as the system hands it to the app's media session. */
    private fun car(command: String, vararg args: Any?) {
        val callback = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(manager.getMediaSession()!!.mediaSession)
        callback.javaClass.methods.single { it.name == command }.invoke(callback, "com.google.android.projection.gearhead", 0, 1000, *args)
    }

    /** Waits for the session to report [state] for [mediaId] (Robolectric's MediaController relays no metadata, so the media is read from the session manager). */
    private fun MediaControllerCompat.waitFor(state: Int, mediaId: String) =
        waitFor("$mediaId in state $state") { playbackState?.state == state && manager.getMediaMetadataCurrentAudio()?.description?.mediaId == mediaId }

    @Test
    fun carBrowsesRadioPodcastsAndExclusivesDownToPlayableItems() {
        // The app declares itself a media app for cars.
        val declaration = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getInt("com.google.android.gms.car.application")
        val xml = context.resources.getXml(declaration)
        val uses = mutableListOf<String>()
        while (xml.next() != XmlPullParser.END_DOCUMENT) if (xml.eventType == XmlPullParser.START_TAG && xml.name == "uses") uses += xml.getAttributeValue(null, "name")
        assertEquals(listOf("media"), uses)

        val browser = connect()
        val tabs = browse(browser, browser.root)
        assertEquals(listOf("Radio", "Podcasts", "Exclusives"), tabs.map { it.description.title })
        assertTrue(tabs.all { it.isBrowsable })

        val radio = browse(browser, tabs[0].mediaId!!).single { it.isPlayable }
        assertEquals("radio_station|1" to "Mountain 101", radio.mediaId to radio.description.title)

        val podcast = browse(browser, tabs[1].mediaId!!).single { it.mediaId == "podcast|1001" }
        assertTrue(podcast.isBrowsable)
        val episodes = browse(browser, podcast.mediaId!!)
        assertEquals(listOf("The First Radio Tower", "Mountain Weather"), episodes.map { it.description.title })
        assertTrue(episodes.all { it.isPlayable && it.description.mediaUri.toString().startsWith(stub.baseUrl()) })

        val exclusives = browse(browser, tabs[2].mediaId!!)
        val musicStation = exclusives.single { it.mediaId == "music_station|bc1" }
        assertTrue(musicStation.isPlayable)
        assertEquals("Harbor Radio", musicStation.description.title)
        val cast = browse(browser, exclusives.single { it.mediaId == "music_cast|mc1" }.mediaId!!)
        assertEquals(listOf("music_cast_episode|mc1-1|mc1", "music_cast_episode|mc1-2|mc1"), cast.map { it.mediaId })
        assertTrue(cast.all { it.isPlayable })
    }

    @Test
    fun carGetsAnEmptyMenuForAnUnknownId() {
        val browser = connect()
        assertEquals(emptyList<MediaBrowserCompat.MediaItem>(), browse(browser, "media_unknown_root_menu_id"))
    }

    @Test
    fun carPlaysPausesResumesAndSkipsAPodcastEpisode() {
        val browser = connect()
        browse(browser, "podcast|1001")
        val controller = MediaControllerCompat(context, browser.sessionToken)
        val states = mutableListOf<PlaybackStateCompat>()
        controller.registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat) { states += state }
        })
        val episode = "podcast_episode|1001-1|1001"
        car("onPlayFromMediaId", episode, null)
        controller.waitFor(PlaybackStateCompat.STATE_PLAYING, episode)
        assertEquals("Mountain Weather", manager.getMediaMetadataCurrentAudio()!!.getString("podcast_episode_title"))
        assertTrue(streams().contains(stub.baseUrl() + "media/episode-1001-1.mp3"))
        waitFor("the episode to play on") { controller.playbackState.position >= 4000 }

        // The car's pause button stops; play resumes 3 s before where it stopped.
        car("onStop")
        controller.waitFor(PlaybackStateCompat.STATE_STOPPED, episode)
        val stoppedAt = controller.playbackState.position
        var seen = states.size
        car("onPlay")
        controller.waitFor(PlaybackStateCompat.STATE_PLAYING, episode)
        assertEquals(stoppedAt - 3000, states.drop(seen).first { it.state == PlaybackStateCompat.STATE_PLAYING }.position)

        // Skip back 15 s goes back to the start; skip next plays the episode to its end.
        seen = states.size
        car("onCustomAction", "CUSTOM_ACTION_SKIP_BACK", null)
        waitFor("the skip back") { states.drop(seen).any { it.position == 0L } }
        car("onCustomAction", "CUSTOM_ACTION_SKIP_NEXT", null)
        controller.waitFor(PlaybackStateCompat.STATE_STOPPED, episode)
        assertEquals(listOf("podcast|1001"), browse(browser, "media_podcasts_jump_back_in_root_menu_id").map { it.mediaId })
    }

    @Test
    fun carPlaysAStationAMusicStationAndAMusicCast() {
        val browser = connect()
        val controller = MediaControllerCompat(context, browser.sessionToken)
        browse(browser, "media_radio_stations_root_menu_id")
        // The engine has the station's stream classified; the car shows it connecting until slices of music are.
        val stream = stub.baseUrl() + "stream/KMRV"
        fun live(requests: Int) {
            controller.waitFor(PlaybackStateCompat.STATE_BUFFERING, "radio_station|1")
            waitFor("the station's stream") { started.count { it.action == AudioPlayerService.ACTION_CLASSIFY } == requests }
            assertTrue(streams().contains(stream))
            repeat(3) { classifiedSlice(context, stream, 0) }
            controller.waitFor(PlaybackStateCompat.STATE_PLAYING, "radio_station|1")
        }
        car("onPlayFromMediaId", "radio_station|1", null)
        live(1)
        car("onStop")
        controller.waitFor(PlaybackStateCompat.STATE_STOPPED, "radio_station|1")
        car("onPlay")
        live(2)

        browse(browser, "media_faidr_radio_root_menu_id")
        car("onPlayFromMediaId", "music_station|bc1", null)
        controller.waitFor(PlaybackStateCompat.STATE_PLAYING, "music_station|bc1")

        browse(browser, "music_cast|mc1")
        car("onPlayFromMediaId", "music_cast_episode|mc1-1|mc1", null)
        controller.waitFor(PlaybackStateCompat.STATE_PLAYING, "music_cast_episode|mc1-1|mc1")
        car("onStop")
        controller.waitFor(PlaybackStateCompat.STATE_STOPPED, "music_cast_episode|mc1-1|mc1")
        // What was played comes back under Jump Back In, the latest first.
        assertEquals(listOf("radio_station|1"), browse(browser, "media_radio_stations_jump_back_in_root_menu_id").map { it.mediaId })
        assertEquals(listOf("music_cast|mc1", "music_station|bc1"), browse(browser, "media_faidr_radio_jump_back_in_root_menu_id").map { it.mediaId })
    }

    /** The car's host app answers the car connection query; a broadcast tells the phone it changed. */
    class CarHost : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf("CarConnectionState")).apply { addRow(arrayOf(type)) }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        companion object { var type = CarConnection.CONNECTION_TYPE_NOT_CONNECTED }
    }

    private fun carConnection(type: Int) {
        CarHost.type = type
        context.sendBroadcast(Intent("androidx.car.app.connection.action.CAR_CONNECTION_UPDATED"))
    }

    @Test
    fun autoCoverShowsOnThePhoneWhileTheCarPlays() {
        Robolectric.buildContentProvider(CarHost::class.java).create("androidx.car.app.connection")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val cover = main.get().findViewById<View>(R.id.android_auto_cover)
        waitFor("the main screen") { main.get().findViewById<View>(R.id.bottom_nav).visibility == View.VISIBLE }
        assertEquals(View.GONE, cover.visibility)

        carConnection(CarConnection.CONNECTION_TYPE_PROJECTION)
        val browser = connect()
        browse(browser, "media_faidr_radio_root_menu_id")
        car("onPlayFromMediaId", "music_station|bc1", null)
        MediaControllerCompat(context, browser.sessionToken).waitFor(PlaybackStateCompat.STATE_PLAYING, "music_station|bc1")
        assertEquals(View.VISIBLE, cover.visibility)

        carConnection(CarConnection.CONNECTION_TYPE_NOT_CONNECTED)
        waitFor("the cover to go") { cover.visibility == View.GONE }
        main.pause().stop().destroy()
    }
}
