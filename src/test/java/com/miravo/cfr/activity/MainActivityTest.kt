package com.miravo.cfr.activity

import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.miravo.cfr.R
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.newUI.menu.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MainActivity's tabs and toolbar with the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var app: RunningApp

    @After
    fun tearDown() = app.close()

    @Test
    fun firstLaunchOpensHomeAndTheLastSelectedTabComesBackAfterARestart() {
        app = RunningApp()
        app.screen(R.id.tabHomeFragment)
        app.activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.tabPodcastFragment
        app.screen(R.id.tabPodcastFragment)
        StandIn.idle()
        app.main.pause().stop().destroy()
        app.start()
        app.screen(R.id.tabPodcastFragment)
        assertEquals(R.id.tabPodcastFragment, app.activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
    }

    @Test
    fun settingsAndDebugOpenFromTheHomeToolbar() {
        // a debuggable build, which offers the debug screen
        app = RunningApp { RuntimeEnvironment.getApplication().applicationInfo.apply { flags = flags or ApplicationInfo.FLAG_DEBUGGABLE } }
        val home = app.screen(R.id.tabHomeFragment)
        home.findViewById<View>(R.id.toolbar_menu).performClick()
        StandIn.waitFor("the settings") { app.activity.supportFragmentManager.findFragmentByTag("menu_fragment")?.view != null }
        val settings = app.activity.supportFragmentManager.findFragmentByTag("menu_fragment") as SettingsFragment
        // the manifest's version name
        assertEquals("v1.0", settings.requireView().findViewById<TextView>(R.id.menu_version).text.toString())
        settings.dismiss()
        home.findViewById<View>(R.id.toolbar_title).performLongClick()
        app.screen(R.id.debugFragment)
    }
}
