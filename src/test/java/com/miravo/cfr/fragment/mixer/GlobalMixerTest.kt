package com.miravo.cfr.fragment.mixer

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.newUI.shortcasts.ShortcastsCategoryFragment
import com.miravo.clip.audio.ShortcastAudio
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The global mixer: its shortcasts choice is the listing the engine draws shortcasts from. */
@RunWith(RobolectricTestRunner::class)
class GlobalMixerTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = StandIn.close(main, stub)

    @Test
    fun globalMixerOpensAndItsShortcastChoiceChangesTheEnginesListing() {
        stub = StandIn.start()
        // The engine fetches the shortcasts manifest from the stand-in.
        ShortcastAudio().refresh()
        StandIn.waitFor("the shortcasts manifest") { ShortcastAudio.GetExistingShortcasts("").isNotEmpty() }
        main = StandIn.launchMain()
        val activity = main!!.get()
        activity.displayGlobalCoverContentFragment(Bundle())
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        StandIn.waitFor("the mixer") { host.childFragmentManager.fragments.firstOrNull() is GlobalCoverContentFragment }
        host.childFragmentManager.fragments.first().requireView().findViewById<View>(R.id.global_shortcasts_audio_source).performClick()
        StandIn.idle()

        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ShortcastsCategoryFragment>().single()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.shortcasts_list)
        val enabledBefore = ShortcastAudio.GetEnabledShortcasts("").size
        StandIn.waitFor("the shortcasts") { list.findViewHolderForAdapterPosition(1) != null }
        val row = (0 until list.adapter!!.itemCount).first { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.shortcast_title) != null }
        val wasChecked = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.shortcast_checked).visibility == View.VISIBLE
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        assertEquals(enabledBefore + if (wasChecked) -1 else 1, ShortcastAudio.GetEnabledShortcasts("").size)
    }
}
