package com.miravo.cfr.newUI.tab_radio

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.RunningApp
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.database.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The radio tab (music stations and music casts) with the stand-in's channels. */
@RunWith(RobolectricTestRunner::class)
class TabRadioTest {
    private val app = RunningApp()

    @After
    fun tearDown() = app.close()

    /** The radio tab is hidden from the bottom bar; an intent naming it opens it. */
    private fun radioTab(): View {
        app.main.newIntent(Intent().putExtra("SELECTED_TAB", R.id.tabRadioFragment))
        return app.screen(R.id.tabRadioFragment)
    }

    @Test
    fun musicStationsAreListedAndOnePlaysAndStaysBookmarkedWhenPlayedAgainFromJumpBackIn() {
        radioTab().findViewById<View>(R.id.music_stations_hero).performClick()
        val screen = app.screen(R.id.radioMusicStationsFragment)
        val stations = app.list(screen, R.id.music_stations_recyclerview, count = 2)
        assertEquals(listOf("Harbor Radio", "Discovery Mix"), app.texts(stations, R.id.item_station_name))
        app.click(stations, 0)
        val url = app.stub.baseUrl() + "stream/bc1"
        StandIn.waitFor("the music station playing") { app.activity.isPlayingMusicStation(url) }

        // bookmarked in the full player, stopped in the mini player, then played again from Jump back in
        val broadcasts = AppDatabase.getDatabase(app.activity).channelBroadcastDao()
        app.activity.findViewById<View>(R.id.player_bookmarked_icon).performClick()
        StandIn.waitFor("the bookmark") { broadcasts.getBroadcastsBookmarked().blockingFirst().isNotEmpty() }
        val played = broadcasts.getBroadcastsBookmarked().blockingFirst()[0].lastPlayed!!
        app.activity.minimizePlayer()
        app.activity.findViewById<View>(R.id.player_minimized_play_pause).performClick()
        StandIn.waitFor("the stop") { !app.activity.isPlaying() }
        app.click(app.list(screen, R.id.music_stations_jump_back_in_recyclerview), 0, R.id.item_cardview)
        StandIn.waitFor("the replay") { app.activity.isPlayingMusicStation(url) && broadcasts.getAllBroadcasts().blockingFirst()[0].lastPlayed!! > played }
        assertEquals(listOf("Harbor Radio"), broadcasts.getBroadcastsBookmarked().blockingFirst().map { it.title })
    }

    @Test
    fun musicCastsAreListedAndACastsEpisodePlays() {
        radioTab().findViewById<View>(R.id.music_casts_hero).performClick()
        val casts = app.list(app.screen(R.id.radioMusicCastsFragment), R.id.music_casts_recyclerview, count = 2)
        assertEquals(listOf("Juniper Sessions", "Porch Songs Live"), app.texts(casts, R.id.item_station_name))
        app.click(casts, 0)
        val episodes = app.list(app.screen(R.id.radioMusicCastsShowFragment), R.id.music_cast_episodes_recyclerview, count = 2)
        assertEquals(listOf("Session One: Open Road", "Session Two: Paper Lanterns"), app.texts(episodes, R.id.item_episode_description))
        app.click(episodes, 0, R.id.item_episode_cardview)
        StandIn.waitFor("the cast's episode playing") { app.activity.isPlayingMusicCastEpisode(app.stub.baseUrl() + "media/track-101.mp3") }
    }
}
