package com.miravo.cfr.newUI.player.session

import android.content.Intent
import android.os.Looper
import com.miravo.cfr.R
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState
import com.miravo.cfr.newUI.player.state.PlayerRadioStationState.AudioChangedDetailed
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.clip.audio.AudioPlayerService
import com.miravo.clip.audio.AudioPlayerService.Companion.ACTION_PLAY
import com.miravo.clip.audio.AudioPlayerService.Companion.ACTION_PLAY_CLASSIFICATION_SLICES
import com.miravo.clip.audio.ISecureAudioCallback
import com.miravo.clip.audio.PreloadManager
import com.miravo.clip.audio.SecureAudio
import com.miravo.clip.audio.classifiedSlice
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import com.miravo.stubs.BackendStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration
import java.util.Collections
import kotlin.concurrent.thread

/**
 * A live station as the player starts it: PlayerRadioStationSession builds AudioCoordinator for a
 * station of the backend stand-in. The test plays Android's part: the classify request goes to
 * AudioPlayerService, whose classify player opens the station's stream and reports it available.
 * The JVM has no MP3 decoder for that player and the classifier's TensorFlow Lite model can't run
 * here, so the test sends what the service broadcasts for each 3 s slice (the classifier's scores
 * for music, talk and ad) and records the play requests, as no slice was decoded for playing.
 */
@RunWith(RobolectricTestRunner::class)
class RadioStationSessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stub = BackendStub.start(0)
    private val states = mutableListOf<PlayerRadioStationState>()
    private val classifications = mutableListOf<String>()
    private val started = mutableListOf<Intent>()
    private val service by lazy { Robolectric.buildService(AudioPlayerService::class.java).create() }

    @Before
    fun setUp() {
        System.setProperty("cfr.backend.url", stub.baseUrl())
    }

    @After
    fun tearDown() {
        // Its players fade out and are released on the main looper, before the next test's.
        service.destroy()
        run(5)
        stub.close()
        System.clearProperty("cfr.backend.url")
    }

    /** Runs the main looper, recording each service start and handing classify requests to AudioPlayerService. */
    private fun run(seconds: Int) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            started += intent
            if (intent.action == AudioPlayerService.ACTION_CLASSIFY) service.withIntent(intent).startCommand(0, started.size)
        }
    }

    /** The cover content a subscriber has: start-up preloads (as DataLoadWorker loads them) and a format added in the mixer. */
    private fun play(streamUrl: String, skip: Boolean): PlayerRadioStationSession {
        Preferences.SetSkipCommercialsGlobally(skip)
        AppPreferences.SetAudioFormatsAdded("KMRV", setOf("_STATION", "classic_rock"))
        SecureAudio().apply { initialize(app.getString(R.string.app_city), object : ISecureAudioCallback {
            override fun onSecureAudioLostContent() {}
            override fun onSecureAudioNext(topicUpdate: TopicUpdate?) {}
            override fun onSecureAudioHasContent() {}
        }) }.preload(app.getString(R.string.app_city))
        repeat(50) { if (PreloadManager.getInstance().getPreloads() == null) run(1) }
        val station = StationModel(0, 1, "KMRV-FM", listOf("US"), "KMRV", "KMRV", "101.1", "Mountain 101", true, "", null, "", streamUrl,
            "FM", "", "", "adult_hits", false, false, false, false, true, listOf(), listOf())
        val session = PlayerRadioStationSession(app, station, object : PlayerRadioStationSession.Listener {
            override fun onRadioStationStateChanged(state: PlayerRadioStationState) { states += state }
            override fun onRadioStationClassification(classification: String) { classifications += classification }
        }, null)
        session.playRadioStation()
        repeat(30) { if (started.none { it.action == AudioPlayerService.ACTION_CLASSIFY }) run(1) }
        return session
    }

    /** [count] slices of the stream that the classifier scores as [label]: 0 music, 1 talk, 2 ad. */
    private fun slices(url: String, label: Int, count: Int) = repeat(count) {
        classifiedSlice(app, url, label)
        run(3)
    }

    private fun urls(action: String) = started.filter { it.action == action }
        .map { JSONObject(it.getStringExtra(AudioPlayerService.AUDIO_PLAYER_AUDIO_STREAM)!!).optString("origional_url") }

    private fun covers() = states.filterIsInstance<AudioChangedDetailed>().filter { it.source == "PRELOAD" }

    @Test
    fun stationLoadsAndPlaysItsAdsWithSkippingOff() {
        val url = stub.baseUrl() + "stream/KMRV"
        play(url, skip = false)
        slices(url, 2, 3)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == AudioPlayerService.NOTIFICATION_RADIO_AVAILABLE })
        assertEquals(listOf("AD", "AD", "AD"), classifications)
        // Playing from two buffered slices (6 s behind live), with the ads after them appended.
        assertEquals(AudioChangedDetailed("Mountain 101", url, 6, null, false), states.filterIsInstance<AudioChangedDetailed>().first())
        assertEquals(listOf(url), urls(ACTION_PLAY_CLASSIFICATION_SLICES))
        assertEquals(listOf(url), urls(AudioPlayerService.ACTION_APPEND_CLASSIFICATION_SLICES))
        assertEquals(listOf<String>(), urls(ACTION_PLAY) + covers())
    }

    @Test
    fun adIsCoveredWithSkippingOn() {
        val url = stub.baseUrl() + "stream/KMRV"
        play(url, skip = true)
        slices(url, 2, 3)
        val cover = covers().single()
        assertEquals(listOf(cover.url), urls(ACTION_PLAY))
        assertTrue(cover.url!!.startsWith(stub.baseUrl() + "media/"))
        assertEquals(listOf<String>(), urls(ACTION_PLAY_CLASSIFICATION_SLICES))
    }

    @Test
    fun coverStopsWhenSkippedToTheSongAfterTheAd() {
        val url = stub.baseUrl() + "stream/KMRV"
        val session = play(url, skip = true)
        slices(url, 2, 3)
        // Thirty music slices make the song playable; skipping the cover that covers the ad plays it.
        slices(url, 0, 30)
        session.skipNextRadioStation()
        run(1)
        assertEquals(listOf(url), urls(ACTION_PLAY_CLASSIFICATION_SLICES))
        assertEquals(listOf(covers().single().url), urls(AudioPlayerService.ACTION_STOP))
    }

    @Test
    fun stationThatNeverAnswersFallsBackToCoverContentAfterTheLoadTimeout() {
        ServerSocket(0).use { silent ->
            play("http://127.0.0.1:${silent.localPort}/stream/KMRV", skip = true)
            run(16)
            assertEquals(listOf<AudioChangedDetailed>(), covers())
            run(4)
            assertEquals(urls(ACTION_PLAY), listOf(covers().single().url))
        }
    }

    @Test
    fun streamProbeHangsUpOnceThePlayerHasTheStream() {
        // A station that streams to each listener until it hangs up, noting the connections that closed.
        val closed = Collections.synchronizedList(mutableListOf<Int>())
        ServerSocket(0).use { server ->
            thread(isDaemon = true) {
                var count = 0
                while (true) {
                    val socket = runCatching { server.accept() }.getOrNull() ?: break
                    val connection = count++
                    thread(isDaemon = true) {
                        runCatching { socket.use {
                            it.getInputStream().bufferedReader().run { while (!readLine().isNullOrEmpty()) {} }
                            it.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".toByteArray())
                            while (true) { it.getOutputStream().write(ByteArray(4096)); Thread.sleep(100) }
                        } }
                        closed += connection
                    }
                }
            }
            play("http://127.0.0.1:${server.localPort}/stream/KMRV", skip = false)
            run(3)
            // the first connection is the service's probe
            assertTrue(0 in closed)
        }
    }
}
