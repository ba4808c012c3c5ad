package com.miravo.cfr.utility.network

import com.google.gson.Gson
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastEpisodesInterface
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** Feeds the app reads as they come: the what's-on-live WebSocket and a podcast's RSS feed. */
@RunWith(RobolectricTestRunner::class)
class FeedsTest {
    private val stub = BackendStub.start(0).also { System.setProperty(NetworkConstants.BACKEND_PROPERTY, it.baseUrl()) }

    @After
    fun tearDown() {
        stub.close()
        System.clearProperty(NetworkConstants.BACKEND_PROPERTY)
    }

    @Test
    fun whatsOnLiveFramesTellWhatAStationStreamIsPlaying() {
        val manager = WebSocketManager("ws://stream.example/whatson/live")
        val frames = manager.webSocketObservable.test()
        manager.connect()
        frames.awaitCount(4, { Thread.sleep(20) }, 10000)
        manager.disconnect()
        assertTrue(frames.awaitTerminalEvent(5, TimeUnit.SECONDS))
        // As the home tab handles each frame.
        frames.values().forEach { WhatsOnLive.addOrUpdateWhatsOnLive(Gson().fromJson(it, WhatsOnLive::class.java)) }

        val now = WhatsOnLive.findByUrl(stub.baseUrl() + "stream/kmrv")!!
        assertEquals("KMRV", now.mountName)
        assertTrue(now.title!!.isNotBlank() && now.artist!!.isNotBlank())
        assertTrue(now.duration!!.toInt() > 0)
    }

    @Test
    fun whatsOnLiveFramesComeAgainAfterAReconnect() {
        val manager = WebSocketManager("ws://stream.example/whatson/live")
        manager.connect()
        manager.disconnect()
        // As the home tabs do: connect, then subscribe.
        manager.connect()
        val frames = manager.webSocketObservable.test()
        frames.awaitCount(1, { Thread.sleep(20) }, 10000)
        manager.disconnect()
        assertTrue(frames.values().isNotEmpty())
    }

    @Test
    fun podcastFeedGivesItsEpisodesWithTheirAudio() {
        var episodes: EpisodeResponse.InitialResponse? = null
        NetworkController(NetworkClient.createXmlClient(RuntimeEnvironment.getApplication())).getPodcastEpisodes(stub.baseUrl() + "rss/1001",
            object : NetworkPodcastEpisodesInterface {
                override fun onComplete(result: EpisodeResponse.InitialResponse) { episodes = result }
                override fun onError(error: Throwable) { throw error }
            })
        StandIn.waitFor("the episodes") { episodes != null }

        val channel = episodes!!.channel
        assertEquals("Morning Notes", channel.podCastTitle)
        assertEquals(listOf("The First Radio Tower", "Mountain Weather"), channel.episodes.map { it.title })
        assertEquals(stub.baseUrl() + "media/episode-1001-2.mp3", channel.episodes[0].contentUrl!!.url)
        assertEquals("Tue, 07 May 2024 08:00:00 +0000", channel.episodes[0].pubDate)
    }
}
