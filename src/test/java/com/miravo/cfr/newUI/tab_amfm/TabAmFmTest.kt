package com.miravo.cfr.newUI.tab_amfm

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.miravo.cfr.R
import com.miravo.cfr.activity.RunningApp
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.utility.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The AM/FM tab with the stand-in's stations, on a device whose location is Denver (zip 80202). */
@RunWith(RobolectricTestRunner::class)
class TabAmFmTest {
    private val app = RunningApp {
        // what the zip code dialog stores once the stand-in has resolved the zip
        AppPreferences.SetPreferencesZipCode("80202")
        Preferences.SetSharedPreference("automatic_latitude", "39.7527")
        Preferences.SetSharedPreference("automatic_longitude", "-104.9993")
    }

    @After
    fun tearDown() = app.close()

    @Test
    fun localStationsComeFirstThenARowPerFormatAndAStationPlays() {
        app.activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.tabAmFmFragment
        val amfm = app.screen(R.id.tabAmFmFragment)
        val rows = app.list(amfm, R.id.amfm_recyclerview, count = 4)
        assertEquals(listOf("Local stations", "Adult Hits", "Classic Rock", "Country"), app.texts(rows, R.id.item_hor_title))
        val local = app.item(rows, 0).findViewById<RecyclerView>(R.id.item_hor_recyclerview)
        assertEquals(listOf("Front Range Country", "Mountain 101"), app.texts(local, R.id.item_station_name))

        val country = app.item(rows, 3).findViewById<RecyclerView>(R.id.item_hor_recyclerview)
        app.click(country, 0)
        StandIn.waitFor("the station playing") { app.activity.isPlayingStation("KCTY") }
        app.activity.minimizePlayer()

        app.click(rows, 1, R.id.item_hor_seeall_btn)
        assertEquals(2, app.list(app.screen(R.id.homeSeeAllFragment), R.id.view_all_recyclerview, count = 2).adapter!!.itemCount)
    }
}
