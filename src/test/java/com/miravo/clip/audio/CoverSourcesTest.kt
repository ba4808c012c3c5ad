package com.miravo.clip.audio

import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import com.miravo.stubs.BackendStub
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.json.JSONObject

/** The engine's own sources fed by the stand-in: cover content (audio ids, then a secure url) and social-post audio. */
@RunWith(RobolectricTestRunner::class)
class CoverSourcesTest {
    private val stub = BackendStub.start(0).also { System.setProperty(NetworkConstants.BACKEND_PROPERTY, it.baseUrl()) }

    @After
    fun tearDown() {
        stub.close()
        System.clearProperty(NetworkConstants.BACKEND_PROPERTY)
    }

    private val next = mutableListOf<TopicUpdate?>()

    /** SecureAudio with its audio ids loaded, as DataLoadWorker preloads it; gives it and the station whose [ids] hold ids. */
    private fun preloaded(ids: String): Triple<SecureAudio, String, List<String>> {
        var hasContent = false
        val audio = SecureAudio()
        audio.initialize("denver", object : ISecureAudioCallback {
            override fun onSecureAudioLostContent() {}
            override fun onSecureAudioNext(topicUpdate: TopicUpdate?) { next.add(topicUpdate) }
            override fun onSecureAudioHasContent() { hasContent = true }
        })
        audio.preload("denver")
        // the content callback comes just before the preload ends; getNext picks nothing until it has
        val preloading = SecureAudio::class.java.getDeclaredField("mPreloading").apply { isAccessible = true }
        StandIn.waitFor("the audio ids") { hasContent && !preloading.getBoolean(audio) }
        val stations = PreloadManager.getInstance().getPreloads()!!.getJSONArray("stations")
        val station = (0 until stations.length()).map { stations.getJSONObject(it) }.first { it.getJSONArray(ids).length() > 0 }
        return Triple(audio, station.getString("id"), station.getJSONArray(ids).let { a -> (0 until a.length()).map { a.getString(it) } })
    }

    @Test
    fun preloadedAudioIdsGiveAStationsNextTrackWithItsSecureUrl() {
        val (audio, station, ids) = preloaded("audio_ids")
        audio.setNextTrackPreference(SecureAudio.TrackPreference.COVER_ONLY)
        assertTrue(audio.getNext(arrayOf(station)))
        StandIn.waitFor("the next track") { next.isNotEmpty() }

        val track = next.single()!!.mAudio!!
        assertTrue(track.getString("audio_id") in ids)
        assertTrue(track.getJSONObject("feed").getString("stream_url").startsWith(stub.baseUrl() + "media/"))
    }

    @Test
    fun discovrTrackIsFetchedWithTheSignedInToken() {
        val token = JSONObject(StandIn.call(stub, "api/auth/device-auth", "test-device", "POST")).getJSONObject("data").getString("token")
        AppPreferences.setLoginToken(token)
        val (audio, station, ids) = preloaded("discovr_audio_ids")
        audio.setNextTrackPreference(SecureAudio.TrackPreference.DISCOVR_ONLY)
        assertTrue(audio.getNext(arrayOf(station)))
        StandIn.waitFor("the next track") { next.isNotEmpty() }

        val track = next.single()!!.mAudio!!
        assertTrue(track.getString("audio_id") in ids)
        assertTrue(track.getBoolean("is_from_discovr"))
        assertTrue(track.getJSONObject("feed").getString("stream_url").startsWith(stub.baseUrl() + "media/"))
    }

    @Test
    fun coverTrackThatEndsIsStoredWithItsEnd() {
        CoverContentSessionManager.startNewSession()
        CoverContentSessionManager.trackTrackPlayed("101", true, 180L)
        CoverContentSessionManager.updateTrackEndedAt("101", "discovr_track")
        val session = JSONObject(CoverContentSessionManager.getSessionData(Preferences.GetContext()))
            .getJSONObject(CoverContentSessionManager.getCurrentSessionId()!!)
        assertTrue(session.getJSONArray("tracks").getJSONObject(0).getLong("ended_at") > 0)
    }

    @Test
    fun djAudioOfTheAppThatPlaysEveryTimeComesAgain() {
        var loaded = false
        DJAudio.RefreshAudios(object : IDJAudioCallback { override fun onDJAudiosRefreshed() { loaded = true } })
        StandIn.waitFor("the DJ audios") { loaded }
        // the return-to-stream audio is app-wide and plays every time
        repeat(2) {
            val audio = DJAudio.GetNext(DJAudio.Event.RETURN_TO_STREAM, true, "Open Road", "The Juniper Lanes", false)!!.mAudio!!
            assertEquals(stub.baseUrl() + "media/dj-2.mp3", audio.getJSONObject("feed").getString("file_url"))
        }
    }

    @Test
    fun addedHandleIsKeptAndItsAudioPostsAreStored() {
        var added: List<JSONObject?>? = null
        var hasContent = false
        val twitter = TwitterAudio()
        twitter.addUserHandles(object : ITwitterAudioAddUserCallback {
            override fun onAddUserHandle(handles: List<JSONObject?>?) { added = handles }
            override fun onAddUserHandleException() {}
        }, "juniperlanes", "nobody-here")
        StandIn.waitFor("the handles") { added != null }
        assertEquals(listOf("juniperlanes"), added!!.map { it!!.getString("handle") })

        twitter.initialize(object : ITwitterAudioCallback {
            override fun onTwitterLostContent() {}
            override fun onTwitterHasContent() { hasContent = true }
        })
        StandIn.waitFor("the audio posts") { hasContent }
        twitter.close()
        val post = JSONArray(Preferences.GetSharedPreference(TwitterAudio.TWITTER_AUDIO_TWEETS, null)).getJSONObject(0)
        assertEquals(stub.baseUrl() + "media/social-1.mp3", post.getString("url"))
        assertEquals("5001", TwitterAudio.GetExistingUserHandles().single().getString("id"))
    }
}
