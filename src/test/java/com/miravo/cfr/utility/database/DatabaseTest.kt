package com.miravo.cfr.utility.database

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.google.gson.Gson
import com.miravo.cfr.newUI.player.session.PlayerMusicCastSession
import com.miravo.cfr.newUI.player.session.PlayerMusicStationSession
import com.miravo.cfr.newUI.player.session.PlayerPodcastSession
import com.miravo.cfr.newUI.player.state.PlayerMusicCastState
import com.miravo.cfr.newUI.player.state.PlayerMusicStationState
import com.miravo.cfr.newUI.player.state.PlayerPodcastState
import com.miravo.cfr.newUI.tab_podcast.PodcastPlaybackViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.AudioPlayerController.AudioPlayerPosition
import com.miravo.cfr.utility.network.responses.ChannelsResponse.BroadcastShow
import com.miravo.cfr.utility.network.responses.ChannelsResponse.OnDemandChannel
import com.miravo.cfr.utility.network.responses.ChannelsResponse.OnDemandShow
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse.PodcastShow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Stations, podcasts, music stations and casts stored the way the jobs store them, and read back through the calls the screens use. */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    private val since = System.currentTimeMillis() - 1
    private val db get() = AppDatabase.getDatabase(context)

    /** Each test opens its own database file. */
    @Before
    @After
    fun closeDatabase() {
        val instance = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(null) as AppDatabase?)?.close()
        instance.set(null, null)
    }

    private fun until(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    private fun station(id: Int, code: String, format: String) = """{"id":$id,"station_code":"$code-FM","allowed_country_codes":["US"],
        "feed_code":"$code","call_sign":"$code","frequency":"10$id.1","name":"$code Radio","skip_commercials":true,"small_logo_url":"http://x/$code-s.png",
        "big_logo_url":"http://x/$code.png","tile_url":"http://x/$code-t.png","stream_url":"http://x/stream/$code","feed_type":"FM","format":"$format",
        "format_id":"f$id","talk":false,"explicit":false,"partner":true,"recently_added":false,"in_current_market":true,
        "markets":[{"id":1,"name":"Denver","state":"CO"}],"bumpers":[{"url":"http://x/bumper-$code.mp3","at_feed_start":true,"at_stream_start":false}]}"""

    @Test
    fun stationListRefreshKeepsBookmarksAndLastPlayedOfStationsStillOffered() {
        val states = db.stationStateDao()
        runBlocking {
            states.upsertStationStateLastPlayed("KMRV")
            states.upsertStationStateBookmarked("KMRV", true)
            states.upsertStationStateBookmarked("KCTY", true)
            states.upsertStationStateBookmarked("KOLD", true)
        }
        AppPreferences.AddFavoriteStation(JSONObject().put("feed_code", "KOLD"))
        AppPreferences.AddFavoriteStation(JSONObject().put("feed_code", "KMRV").put("name", "Old name"))

        // The start-up load writes the station list with reconciling on.
        val json = "[${station(1, "KMRV", "Adult Hits")},${station(2, "KCTY", "Country")}]"
        var done = false
        DatabaseController(object : DatabaseInterface { override fun onDBComplete() { done = true } }, context).writeStationsToDB(json, true)
        until { done && runBlocking(Dispatchers.IO) { states.getStationStateByFeedCode("KOLD") } == null }

        val stored = db.stationDao().readAllStationsOnce().blockingGet().sortedBy { it.id }
        assertEquals(ModelConverter().convertStationResponse(json), stored.map { it.copy(dbKey = 0) })
        assertEquals("KMRV", AppPreferences.GetFavoriteStationFeedCodes())
        assertEquals("KMRV Radio", JSONObject(AppPreferences.GetFavoriteStation("KMRV")!!).getString("name"))
        assertEquals(listOf("KMRV", "KCTY"), states.getStationsStateBookmarked().blockingFirst().map { it.feed_code })
        assertEquals(listOf("KMRV" to true), states.getStationsStateInProgress(since).blockingFirst().map { it.feed_code to it.bookmarked })

        runBlocking { states.upsertStationStateBookmarked("KMRV", false) }
        assertEquals(listOf("KCTY"), states.getStationsStateBookmarked().blockingFirst().map { it.feed_code })
        assertEquals(listOf("KMRV"), states.getStationsInProgress(since).blockingFirst().map { it.feedCode })
    }

    @Test
    fun podcastEpisodesKeepFollowLastPlayedAndProgressAcrossFeedReloads() {
        val podcasts = db.podcastDao()
        val episodes = db.episodeDao()
        val show = Gson().fromJson("""{"id":"1001","title":"Morning Notes","url":"http://x/rss/1001","itunes_genres":["News"],"ad_free":true}""", PodcastShow::class.java)
        val followed = ModelConverter().convertPodcastResponseToModel(show).apply { bookmarked = true }
        podcasts.upsertPodcast(followed).blockingAwait()

        // The show page saves the feed's episodes, then one is played and listened to for 10 minutes.
        val page = PodcastPlaybackViewModel()
        fun loadFeed(vararg guids: String) {
            page.episodes = EpisodeResponse.InitialResponse(EpisodeResponse.ChannelObject("Morning Notes", "",
                guids.map { EpisodeResponse.Episode(it, "Episode $it", null, "Mon, 01 Dec 2025 08:00:00 GMT", "1800", null, null, null) }))
            page.savePodcastEpisodes(context, followed)
            until { episodes.getEpisodesByPodcastId("1001").blockingGet().size == guids.size }
        }
        loadFeed("e2", "e1")
        val session = PlayerPodcastSession(context, object : PlayerPodcastSession.Listener { override fun onPodcastStateChanged(state: PlayerPodcastState) {} })
        session.playPodcastEpisode(ModelConverter().convertPodcastResponseToModel(show), "e1")
        until { episodes.maybeGetEpisodeByGuid("e1").blockingGet().lastPlayed != null }
        session.onPosition(AudioPlayerPosition(1800000, 600000, "20:00"), null)
        until { episodes.maybeGetEpisodeByGuid("e1").blockingGet().currentPosition == 600000 }
        loadFeed("e3", "e2", "e1")

        assertEquals(1800000 to 600000, episodes.maybeGetEpisodeByGuid("e1").blockingGet().let { it.currentDuration to it.currentPosition })
        val inProgress = podcasts.getPodcastsInProgress(since).blockingFirst().single()
        assertEquals(listOf("1001", true, true), listOf(inProgress.podcastId, inProgress.bookmarked, inProgress.adFree))
        assertEquals(listOf("1001"), podcasts.getPodcastsBookmarked().blockingFirst().map { it.podcastId })
    }

    @Test
    fun musicStationsAndCastsKeepBookmarksLastPlayedAndEpisodeProgress() {
        val converter = ModelConverter()
        val broadcasts = db.channelBroadcastDao()
        val (mc1, mc2) = listOf("mc1", "mc2").map {
            converter.convertChannelBroadcastResponseToModel(BroadcastShow(it, "Station $it", "Hits", null, "pop", false, "http://x/stream/$it", "http://x/$it.png", "broadcast", "2025-12-01", true))
        }
        // mc1 is favourited in the player, and the player passes the stored row when it plays it.
        broadcasts.maybeAddBroadcast(mc1.apply { bookmarked = true }).blockingGet()
        val stationListener = object : PlayerMusicStationSession.Listener { override fun onMusicStationStateChanged(state: PlayerMusicStationState) {} }
        PlayerMusicStationSession(context, broadcasts.maybeGetBroadcastById("mc1").blockingGet(), stationListener).playMusicStation(false)
        PlayerMusicStationSession(context, mc2, stationListener).playMusicStation(false)
        until { broadcasts.getBroadcastsInProgress(since).blockingFirst().size == 2 }
        assertEquals(listOf("mc1"), broadcasts.getBroadcastsBookmarked().blockingFirst().map { it.channelId })

        // A cast is favourited on its page, then an episode is played halfway and played again later.
        val show = OnDemandShow("s1", "Show One", "Hour one", null, false, null, "180", "show", "2025-12-01", true)
        val channel = OnDemandChannel("od1", "Cast One", "Mixes", null, "pop", "http://x/od1.png", true, listOf(show))
        db.channelOnDemandDao().addOnDemand(converter.convertChannelOnDemandResponseToModel(channel).apply { bookmarked = true }).blockingAwait()
        val episodes = db.channelOnDemandEpisodeDao()
        fun play() = PlayerMusicCastSession(context, converter.convertChannelOnDemandResponseToModel(channel), converter.convertChannelOnDemandShowResponseToModel(show),
            object : PlayerMusicCastSession.Listener { override fun onMusicCastStateChanged(state: PlayerMusicCastState) {} })
            .apply { playMusicCastEpisode() }
        val first = play()
        until { episodes.maybeOnDemandEpisodeById("s1").blockingGet() != null }
        first.onPosition(AudioPlayerPosition(180000, 90000, "1:30"), "180")
        until { episodes.maybeOnDemandEpisodeById("s1").blockingGet().currentPosition == 90000 }
        val before = episodes.maybeOnDemandEpisodeById("s1").blockingGet().lastPlayed!!
        play()
        until { episodes.maybeOnDemandEpisodeById("s1").blockingGet().lastPlayed!! > before }

        assertEquals(90000, episodes.maybeOnDemandEpisodeById("s1").blockingGet().currentPosition)
        assertEquals(listOf("od1" to true), db.channelOnDemandDao().getOnDemandsInProgress(since).blockingFirst().map { it.channelId to it.bookmarked })
        assertEquals(listOf("od1"), db.channelOnDemandDao().getOnDemandsBookmarked().blockingFirst().map { it.channelId })
    }

    @Test
    fun version5DatabaseOpensThroughTheMigrationWithItsData() {
        val file = context.getDatabasePath("com.auddia.faidr.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            listOf(
                "CREATE TABLE `StationModel` (`dbKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `station_code` TEXT NOT NULL, `allowed_country_codes` TEXT, `feed_code` TEXT NOT NULL, `call_sign` TEXT NOT NULL, `frequency` TEXT, `name` TEXT NOT NULL, `skip_commercials` INTEGER NOT NULL, `small_logo_url` TEXT NOT NULL, `big_logo_url` TEXT, `tile_url` TEXT NOT NULL, `stream_url` TEXT NOT NULL, `feed_type` TEXT NOT NULL, `station_genre` TEXT NOT NULL, `format` TEXT NOT NULL, `format_id` TEXT NOT NULL, `talk` INTEGER NOT NULL, `explicit` INTEGER NOT NULL, `partner` INTEGER NOT NULL, `recently_added` INTEGER NOT NULL, `in_current_market` INTEGER, `markets` TEXT NOT NULL, `bumpers` TEXT NOT NULL)",
                "CREATE TABLE `StationStateModel` (`feed_code` TEXT NOT NULL, `last_played` INTEGER, `bookmarked` INTEGER NOT NULL, PRIMARY KEY(`feed_code`))",
                "CREATE TABLE `PodcastModel` (`dbKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `podcast_id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `author` TEXT NOT NULL, `explicit` INTEGER, `language` TEXT, `url` TEXT NOT NULL, `itunes_genre` TEXT NOT NULL, `image_url` TEXT NOT NULL, `thumbnail_url` TEXT NOT NULL, `last_pub_date` TEXT, `email` TEXT, `bookmarked` INTEGER NOT NULL, `following` INTEGER NOT NULL, `new_episodes_auto_donwload` INTEGER NOT NULL, `new_episodes_notifications` INTEGER NOT NULL, `playback_speed` REAL NOT NULL, `last_played` INTEGER, `adFree` INTEGER)",
                "CREATE UNIQUE INDEX `index_PodcastModel_podcast_id` ON `PodcastModel` (`podcast_id`)",
                "CREATE TABLE `EpisodeModel` (`dbKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT NOT NULL, `podcast_id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `pub_date` TEXT NOT NULL, `duration` TEXT, `current_duration` INTEGER NOT NULL, `current_position` INTEGER NOT NULL, `link` TEXT, `url` TEXT, `image_url` TEXT, `bookmarked` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `last_played` INTEGER)",
                "CREATE UNIQUE INDEX `index_EpisodeModel_guid` ON `EpisodeModel` (`guid`)",
                "CREATE TABLE `ChannelODModel` (`dbKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_id` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `description` TEXT NOT NULL, `formats` TEXT NOT NULL, `image_url` TEXT NOT NULL, `published` INTEGER NOT NULL, `bookmarked` INTEGER NOT NULL, `last_played` INTEGER)",
                "CREATE UNIQUE INDEX `index_ChannelODModel_channel_id` ON `ChannelODModel` (`channel_id`)",
                "CREATE TABLE `ChannelODEpisodeModel` (`dbKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `description` TEXT NOT NULL, `explicit` INTEGER NOT NULL, `url` TEXT, `duration` TEXT, `current_duration` INTEGER NOT NULL, `current_position` INTEGER NOT NULL, `type` TEXT NOT NULL, `pub_date` TEXT NOT NULL, `published` INTEGER NOT NULL, `bookmarked` INTEGER NOT NULL, `last_played` INTEGER)",
                "CREATE UNIQUE INDEX `index_ChannelODEpisodeModel_id` ON `ChannelODEpisodeModel` (`id`)",
                "CREATE TABLE `BroadcastModel` (`dbKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_id` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `description` TEXT NOT NULL, `formats` TEXT NOT NULL, `explicit` INTEGER NOT NULL, `url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `type` TEXT NOT NULL, `pub_date` TEXT NOT NULL, `published` INTEGER NOT NULL, `bookmarked` INTEGER NOT NULL, `last_played` INTEGER)",
                "CREATE UNIQUE INDEX `index_BroadcastModel_channel_id` ON `BroadcastModel` (`channel_id`)",
                "INSERT INTO StationStateModel VALUES ('KMRV', 1700000000000, 1)",
                "INSERT INTO PodcastModel VALUES (7, '1001', 'Morning Notes', '', '', NULL, NULL, 'http://x/rss/1001', '[News]', '', '', NULL, NULL, 1, 0, 0, 0, 1.5, 1700000000000, 1)",
            ).forEach(old::execSQL)
            old.version = 5
        }

        val podcast = db.podcastDao().maybeGetPodcastById("1001").blockingGet()
        assertEquals(listOf(7L, true, 1.5f, true), listOf(podcast.dbKey, podcast.bookmarked, podcast.playbackSpeed, podcast.adFree))
        assertEquals(true, runBlocking(Dispatchers.IO) { db.stationStateDao().getStationStateByFeedCode("KMRV") }?.bookmarked)
        db.podcastDao().upsertPodcast(podcast.copy(dbKey = 0, podcastId = "1002")).blockingAwait()
        assertNotNull(db.podcastDao().maybeGetPodcastById("1002").blockingGet())
        assertEquals(6, db.openHelper.readableDatabase.version)
    }
}
