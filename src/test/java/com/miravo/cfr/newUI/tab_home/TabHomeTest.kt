package com.miravo.cfr.newUI.tab_home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.RunningApp
import com.miravo.cfr.newUI.contests.rewards.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home tab with the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class TabHomeTest {
    private val app = RunningApp()

    @After
    fun tearDown() = app.close()

    @Test
    fun homeShowsHeroMyStuffAndTrendingRowsAndAPlayedStationComesBackInJumpBackIn() {
        val home = app.screen(R.id.tabHomeFragment)
        assertEquals(4, home.findViewById<RecyclerView>(R.id.home_hero_recyclerview).adapter!!.itemCount)
        val tiles = listOf(R.id.home_mystuff_amfm, R.id.home_mystuff_podcast, R.id.home_mystuff_discovr_tracks, R.id.home_mystuff_discovr_artists)
        assertEquals(listOf("AM/FM", "Podcasts", "Discovr tracks", "Discovr artists"),
            tiles.map { home.findViewById<View>(it).findViewById<TextView>(R.id.item_my_stuff_title).text.toString() })
        // Trending radio: the first station of each home category; trending podcasts: the "Top Podcasts" shows.
        val stations = app.list(home, R.id.item_home_recyclerview, R.id.home_trending_amfm)
        assertEquals(listOf("Mountain 101"), app.texts(stations, R.id.item_trending_title))
        assertEquals(3, app.list(home, R.id.item_home_recyclerview, R.id.home_trending_podcast, 3).adapter!!.itemCount)

        app.click(stations, 0, R.id.item_trending_root_view)
        StandIn.waitFor("the station playing") { app.activity.isPlayingStation("KMRV") }
        app.activity.minimizePlayer()
        val jumpBackIn = app.list(home, R.id.item_home_recyclerview, R.id.home_jumpin_layout)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.home_jumpin_layout).visibility)
        assertEquals(listOf("Mountain 101"), app.texts(jumpBackIn, R.id.item_title))
    }

    @Test
    fun trendingPodcastsSeeAllListsThem() {
        val home = app.screen(R.id.tabHomeFragment)
        app.list(home, R.id.item_home_recyclerview, R.id.home_trending_podcast, 3)
        home.findViewById<View>(R.id.home_trending_podcast).findViewById<View>(R.id.item_home_see_all).performClick()
        val seeAll = app.list(app.screen(R.id.homeSeeAllFragment), R.id.view_all_recyclerview, count = 3)
        assertEquals(3, seeAll.adapter!!.itemCount)
    }
}
