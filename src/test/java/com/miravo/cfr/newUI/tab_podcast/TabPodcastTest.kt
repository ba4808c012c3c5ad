package com.miravo.cfr.newUI.tab_podcast

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.miravo.cfr.R
import com.miravo.cfr.activity.RunningApp
import com.miravo.cfr.newUI.contests.rewards.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The podcast tab with the stand-in's catalogue and RSS feeds. */
@RunWith(RobolectricTestRunner::class)
class TabPodcastTest {
    private val app = RunningApp()

    @After
    fun tearDown() = app.close()

    private fun tab(id: Int) {
        app.activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = id
    }

    @Test
    fun catalogueOpensAShowsEpisodesAnEpisodePlaysAndAFollowedShowStaysInMyPodcasts() {
        tab(R.id.tabPodcastFragment)
        val sections = app.list(app.screen(R.id.tabPodcastFragment), R.id.podcast_recyclerview, count = 3)
        assertEquals(listOf("Top Podcasts", "Science & Learning", "Outdoors"), app.texts(sections, R.id.item_hor_title))
        val top = app.item(sections, 0).findViewById<RecyclerView>(R.id.item_hor_recyclerview)
        assertEquals(listOf("Morning Notes", "Trail Talk", "Kitchen Table Science"), app.texts(top, R.id.item_station_name))

        app.click(top, 0)
        val show = app.screen(R.id.podcastShowFragment)
        val episodes = app.list(show, R.id.podcast_episodes_recyclerview, count = 2)
        assertEquals(2, episodes.adapter!!.itemCount)
        show.findViewById<View>(R.id.podcast_bookmark_img).performClick()
        val url = (episodes.adapter as PodcastFragmentEpisodeAdapter).getAllEpisodes()[0].contentUrl!!.url
        app.click(episodes, 0, R.id.item_episode_play)
        StandIn.waitFor("the episode playing") { app.activity.isPlayingEpisode(url) }
        app.activity.minimizePlayer()

        tab(R.id.tabHomeFragment)
        val home = app.screen(R.id.tabHomeFragment)
        val tile = home.findViewById<View>(R.id.home_mystuff_podcast)
        StandIn.waitFor("the followed count") { tile.findViewById<TextView>(R.id.item_my_stuff_followed_count).text == "1 followed" }
        tile.findViewById<View>(R.id.root_view).performClick()
        val mine = app.list(app.screen(R.id.myPodcastFragment), R.id.view_all_recyclerview)
        assertEquals(listOf("Morning Notes"), app.texts(mine, R.id.item_title))
    }
}
