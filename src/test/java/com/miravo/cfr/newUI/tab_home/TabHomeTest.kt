package com.miravo.cfr.newUI.tab_home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.miravo.cfr.R
import com.miravo.cfr.activity.RunningApp
import com.miravo.cfr.newUI.contests.rewards.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    @Test
    fun myRadioTileListsTheStationsFollowedOnTheAmFmTabPlaysOneAndOpensACategory() {
        // follow two stations as a listener does: play each from the AM/FM tab and tap the full player's bookmark
        val nav = app.activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        nav.selectedItemId = R.id.tabAmFmFragment
        val rows = app.list(app.screen(R.id.tabAmFmFragment), R.id.amfm_recyclerview, count = 3)
        for ((row, feedCode) in listOf(1 to "KPDX", 2 to "KCTY")) {
            app.click(app.item(rows, row).findViewById(R.id.item_hor_recyclerview), 0)
            StandIn.waitFor("$feedCode playing") { app.activity.isPlayingStation(feedCode) }
            app.activity.findViewById<View>(R.id.player_bookmarked_icon).performClick()
            StandIn.waitFor("$feedCode followed") { app.activity.checkIfStationBookmarked(feedCode) }
            app.activity.minimizePlayer()
        }

        nav.selectedItemId = R.id.tabHomeFragment
        val tile = app.screen(R.id.tabHomeFragment).findViewById<View>(R.id.home_mystuff_amfm)
        StandIn.waitFor("the tile's count") { tile.findViewById<TextView>(R.id.item_my_stuff_followed_count).text.startsWith("2") }
        val tap = tile.findViewById<View>(R.id.root_view)
        assertTrue(tap.height > 0)
        tap.performClick()
        val myRadio = app.screen(R.id.myRadioFragment)
        val followed = app.list(myRadio, R.id.view_all_recyclerview, count = 2)
        assertEquals(setOf("Rose City Rock", "Front Range Country"), app.texts(followed, R.id.item_title).toSet())
        val other = (0..1).first { app.item(followed, it).findViewById<TextView>(R.id.item_title).text == "Rose City Rock" }
        app.click(followed, other, R.id.item_cardview)
        StandIn.waitFor("the tapped station playing") { app.activity.isPlayingStation("KPDX") }
        app.activity.minimizePlayer()

        val categories = app.list(myRadio, R.id.radio_category_recyclerview)
        val format = app.item(categories, 0).findViewById<TextView>(R.id.item_category).text.toString()
        app.click(categories, 0, R.id.item_cardview)
        assertEquals(format, app.screen(R.id.radioCategoryListFragment).findViewById<TextView>(R.id.toolbar_title).text.toString())
    }
}
