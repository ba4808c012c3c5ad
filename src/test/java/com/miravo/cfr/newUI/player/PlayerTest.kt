package com.miravo.cfr.newUI.player

import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.google.gson.Gson
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.miravo.clip.audio.AudioPlayerService
import com.miravo.clip.audio.ISecureAudioCallback
import com.miravo.clip.audio.PreloadManager
import com.miravo.clip.audio.SecureAudio
import com.miravo.clip.audio.classifiedSlice
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import com.miravo.clip.utility.Preferences
import com.miravo.clip.audio.DJAudio
import com.miravo.clip.audio.IDJAudioCallback
import com.miravo.stubs.BackendStub
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/** The player hosted by the main screen, fed by the stand-in, with the app's audio service started as Android would. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private lateinit var stub: BackendStub
    private lateinit var main: ActivityController<MainActivity>
    private var service: AudioPlayerService? = null
    private val activity get() = main.get()
    private val player get() = activity.supportFragmentManager.findFragmentById(R.id.player_fragment) as PlayerFragment
    private val channels by lazy { Gson().fromJson(StandIn.call(stub, "faidr_radio/channels", "d1"), ChannelsResponse.Channels::class.java) }
    private fun view(id: Int) = player.requireView().findViewById<View>(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun shown(id: Int) = view(id).visibility == View.VISIBLE
    private fun dialogText(tag: String, id: Int) = activity.supportFragmentManager.fragments.firstNotNullOfOrNull {
        it.childFragmentManager.findFragmentByTag(tag) ?: it.parentFragmentManager.findFragmentByTag(tag) }?.view?.findViewById<TextView>(id)?.text?.toString()

    @Before
    fun setUp() {
        stub = StandIn.start()
        val auth = JSONObject(StandIn.call(stub, "api/auth/device-auth", "player-device", "POST"))
        AppPreferences.setLoginToken(auth.getJSONObject("data").getString("token"))
        main = StandIn.launchMain()
    }

    @After
    fun tearDown() {
        service?.onDestroy()
        StandIn.close(main, stub)
        RxJavaPlugins.reset()
    }

    /** Runs the main looper, handing each intent the app starts its audio service with to that service, as Android does. */
    private fun waitFor(what: String, condition: () -> Boolean) = StandIn.waitFor(what) {
        while (true) {
            val intent = shadowOf(activity.application).nextStartedService ?: break
            if (intent.component?.className == AudioPlayerService::class.java.name)
                (service ?: Robolectric.buildService(AudioPlayerService::class.java).create().get().also { service = it }).onStartCommand(intent, 0, 1)
        }
        condition()
    }

    @Test
    fun musicStationThenMusicCastInTheFullAndMiniPlayerWithLyricsBookmarksAndStop() {
        val station = ModelConverter().convertChannelBroadcastResponseToModel(channels.broadcastChannels!![0])
        activity.play(station)
        // The full player names the track the stream announces; its lyrics come from the stand-in.
        waitFor("the station's track") { !player.isMinimized() && shown(R.id.player_maximized_lyrics) }
        val track = text(R.id.player_maximized_title_text)
        val lyrics = mapOf("Low Tide" to "Low tide, high hopes", "Neon Coast" to "Neon on the water")
        assertTrue(track, track in lyrics)
        view(R.id.player_maximized_lyrics).performClick()
        waitFor("the lyrics") { dialogText("lyrics_dialog", R.id.lyrics_textview)?.startsWith(lyrics[track]!!) == true }

        // Bookmarking the station stores it as a favorite.
        view(R.id.player_bookmarked_icon).performClick()
        waitFor("the bookmark") { AppDatabase.getDatabase(activity).channelBroadcastDao().maybeGetBroadcastById(station.channelId).blockingGet()?.bookmarked == true }

        activity.minimizePlayer()
        waitFor("the mini player") { shown(R.id.player_minimized) && text(R.id.player_minimized_source_text) == track }
        // A music station's button stops it, and the next press plays it again.
        view(R.id.player_minimized_play_pause).performClick()
        waitFor("the stop") { !activity.isPlaying() }
        view(R.id.player_minimized_play_pause).performClick()
        waitFor("the replay") { activity.isPlayingMusicStation(station.url) }

        // The music casts tab plays an episode: it replaces the station in the full player.
        val cast = channels.onDemandChannels!![0]
        val episode = ModelConverter().convertChannelOnDemandShowResponseToModel(cast.shows!![0])
        activity.play(ModelConverter().convertChannelOnDemandResponseToModel(cast), episode)
        waitFor("the music cast") { !player.isMinimized() && text(R.id.player_maximized_title_text) == "Session One: Open Road" }
        assertTrue(activity.isPlayingMusicCastEpisode(episode.url))
        assertFalse(activity.isPlayingMusicStation(station.url))
        view(R.id.player_bookmarked_icon).performClick()
        waitFor("the cast bookmark") { AppDatabase.getDatabase(activity).channelOnDemandDao().maybeGetOnDemandById(cast.id).blockingGet()?.bookmarked == true }
    }

    /** The stand-in's first show, as the podcast tab passes it to the player. */
    private fun morningNotes() = PodcastModel(0, "1001", "Morning Notes", "", "Example Studios", false, null, stub.baseUrl() + "rss/1001", "", "", "", null, null,
        false, false, false, false, 1f, null, false)

    private fun episode(guid: String, title: String) =
        EpisodeModel(0, guid, "1001", title, null, "", null, 0, 0, null, stub.baseUrl() + "media/episode-$guid.mp3", null, false, false, null)

    @Test
    fun podcastEpisodePausesSeeksAndSkipsToTheNextEpisode() {
        // The podcast tab has saved the show's episodes before one is played.
        val episodes = listOf(episode("1001-2", "The First Radio Tower"), episode("1001-1", "Mountain Weather"))
        AppDatabase.getDatabase(activity).episodeDao().addEpisodes(episodes).blockingAwait()
        activity.play(morningNotes(), "1001-2", episodes.map { it.guid })
        waitFor("the episode") { !player.isMinimized() && text(R.id.player_maximized_title_text) == "The First Radio Tower" && shown(R.id.player_maximized_duration_seek_bar) }
        assertEquals("Morning Notes", text(R.id.player_maximized_subtitle_text))

        // Dragging the seek bar back to the start moves the audio there: the position the service reports goes back.
        val progress = view(R.id.player_maximized_duration_progress_bar) as ProgressBar
        waitFor("two seconds played") { progress.progress >= 2000 }
        val seekBar = view(R.id.player_maximized_duration_seek_bar) as SeekBar
        seekBar.progress = 0
        player.onProgressChanged(seekBar, 0, true)
        waitFor("the seek") { progress.progress in 1..1499 && text(R.id.player_maximized_title_text) == "The First Radio Tower" }

        val playPause = view(R.id.player_maximized_play_pause)
        playPause.performClick()
        waitFor("the pause") { activity.isPaused() }
        playPause.performClick()
        waitFor("the resume") { !activity.isPaused() }

        // Skipping from a pause (so the short episode cannot end first) plays the next one.
        playPause.performClick()
        waitFor("the second pause") { activity.isPaused() }
        view(R.id.player_maximized_skip).performClick()
        waitFor("the next episode") { text(R.id.player_maximized_title_text) == "Mountain Weather" && !activity.isPaused() }
        activity.minimizePlayer()
        waitFor("the mini player") { shown(R.id.player_minimized) && text(R.id.player_minimized_details_text) == "Mountain Weather" }
        assertEquals("Morning Notes", text(R.id.player_minimized_source_text))
    }

    @Test
    fun podcastEpisodeTitleShowsWhenItsLookupAnswersAfterThePlayerHasDrawn() {
        // Every database task waits a little, as on a busy phone, so the player draws before the session knows the episode.
        RxJavaPlugins.setIoSchedulerHandler { io -> Schedulers.from { task -> io.scheduleDirect(task, 300, TimeUnit.MILLISECONDS) } }
        AppDatabase.getDatabase(activity).episodeDao().addEpisodes(listOf(episode("1001-1", "Mountain Weather"))).blockingAwait()
        activity.play(morningNotes(), "1001-1", listOf("1001-1"))
        waitFor("the episode's title") { shown(R.id.player_maximized_duration_seek_bar) && text(R.id.player_maximized_title_text) == "Mountain Weather" }
    }

    @Test
    fun podcastEpisodeThatIsNotStoredIsReportedUnavailable() {
        activity.play(morningNotes(), "1001-9", listOf("1001-9"))
        waitFor("the alert") { dialogText("AppAlertDialog", R.id.tv_description) == "Podcast is currently unavailable." }
    }

    /** Keeps the DJ audios, the voice-overs among them, as the start-up data load does. */
    private fun loadDJAudios() {
        var loaded = false
        DJAudio.RefreshAudios(object : IDJAudioCallback { override fun onDJAudiosRefreshed() { loaded = true } })
        waitFor("the DJ audios") { loaded }
    }

    @Test
    fun radioStationOffersThePreferencesModalWhichSavesSkipping() {
        loadDJAudios()
        val station = ModelConverter().convertStationResponse(StandIn.call(stub, "stations", "d1")).first { it.feedCode == "KMRV" }
        activity.play(station)
        waitFor("the station") { !player.isMinimized() && text(R.id.player_maximized_title_text) == "Mountain 101" }
        assertEquals(station.stationFormat, text(R.id.player_maximized_subtitle_text))

        // A station that can skip ads offers the preferences modal once the full player is open.
        val modal = { activity.supportFragmentManager.findFragmentByTag("RadioPreferencesModalFragment")?.view }
        waitFor("the preferences modal") { modal() != null }
        modal()!!.findViewById<View>(R.id.dialog_model_radio_preferences_ads_toggle).performClick()
        modal()!!.findViewById<View>(R.id.dialog_modal_action_btn).performClick()
        waitFor("the modal to close") { modal() == null }
        assertTrue(Preferences.GetSkipCommercialsGlobally() == true)
        assertTrue(AppPreferences.GetRadioPreferencesDialogChanged())
        // The new skip mode is announced by its voice-over sample, the welcome one the first time.
        val sample = { PlayerFragment::class.java.getDeclaredField("mPlayerSampleSession").apply { isAccessible = true }.get(player) }
        waitFor("the voice-over sample") { sample()?.let { s -> s.javaClass.getDeclaredField("sample").apply { isAccessible = true }.get(s) } != null }
        assertTrue(AppPreferences.PlayedWelcomeAdReduced())

        activity.minimizePlayer()
        waitFor("the mini player") { shown(R.id.player_minimized) && text(R.id.player_minimized_source_text) == "Mountain 101" }
        assertTrue(activity.isPlayingStation("KMRV"))
    }

    /** What the stand-in has stored as this account's reaction to track [id]: "1" liked, "2" disliked, null none. */
    private fun reaction(id: String) = (URL(stub.baseUrl() + "api/content/mobile-track/$id").openConnection() as HttpURLConnection)
        .apply { setRequestProperty("Authorization", "Bearer " + AppPreferences.getLoginToken()) }
        .inputStream.reader().readText().let { JSONObject(it).getJSONObject("data").opt("user_reaction") as? String }

    @Test
    fun radioStationAdCoveredByADiscovrTrackIsLikedDislikedPausedAndSkipped() {
        // The DJ audios and cover content a device has once its start-up data load has preloaded them; the mixer is left as it comes.
        loadDJAudios()
        SecureAudio().apply { initialize(activity.getString(R.string.app_city), object : ISecureAudioCallback {
            override fun onSecureAudioLostContent() {}
            override fun onSecureAudioNext(topicUpdate: TopicUpdate?) {}
            override fun onSecureAudioHasContent() {}
        }) }.preload(activity.getString(R.string.app_city))
        waitFor("the preloads") { PreloadManager.getInstance().getPreloads() != null }
        val station = ModelConverter().convertStationResponse(StandIn.call(stub, "stations", "d1")).first { it.feedCode == "KMRV" }
        activity.play(station)
        waitFor("the station") { !player.isMinimized() && text(R.id.player_maximized_title_text) == "Mountain 101" }
        // Skipping ads is turned on in the radio-preferences modal, as a user does.
        val modal = { activity.supportFragmentManager.findFragmentByTag("RadioPreferencesModalFragment")?.view }
        waitFor("the preferences modal") { modal() != null }
        modal()!!.findViewById<View>(R.id.dialog_model_radio_preferences_ads_toggle).performClick()
        modal()!!.findViewById<View>(R.id.dialog_modal_action_btn).performClick()
        waitFor("the modal to close") { modal() == null }
        // The audio service classifies the stream's slices as ads: the engine covers them with one of the station format's discovr tracks.
        repeat(3) { classifiedSlice(activity, station.streamUrl, 2) }
        // The voice-over announcing the new skip mode plays first, then the track's own details show.
        val covers = mapOf("Open Road" to "101", "Paper Lanterns" to "102")
        waitFor("the cover track") { shown(R.id.player_discovr_track_like_dislike) && text(R.id.player_maximized_title_text) in covers }
        val track = text(R.id.player_maximized_title_text)
        val id = covers[track]!!

        // Like and dislike reach the stand-in for the signed-in account.
        view(R.id.ic_like_track).performClick()
        waitFor("the like") { reaction(id) == "1" }
        view(R.id.ic_unlike_track).performClick()
        waitFor("the dislike") { reaction(id) == "2" }

        val playPause = view(R.id.player_maximized_play_pause)
        playPause.performClick()
        waitFor("the pause") { activity.isPaused() }
        playPause.performClick()
        waitFor("the resume") { !activity.isPaused() }
        view(R.id.player_maximized_skip).performClick()
        waitFor("the next cover track") { text(R.id.player_maximized_title_text).let { it != track && it in covers } }

        // The stream goes on with music, a slice classified at a time: once it has a playable song, the station plays again.
        waitFor("the stream") {
            classifiedSlice(activity, station.streamUrl, 0)
            text(R.id.player_maximized_title_text) == "Mountain 101" && !shown(R.id.player_discovr_track_like_dislike) && activity.isPlayingStation("KMRV")
        }
    }
}
