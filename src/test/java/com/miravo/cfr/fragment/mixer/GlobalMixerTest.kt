package com.miravo.cfr.fragment.mixer

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.newUI.localmixer.LocalMixerBottomsheet
import com.miravo.cfr.newUI.shortcasts.ShortcastsCategoryFragment
import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.audio.DiscoverArtistAudio
import com.miravo.clip.audio.ShortcastAudio
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController

/** The global and the station mixer: their shortcasts choices are the listings the engine draws shortcasts from. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the default one is too short for the station list
class GlobalMixerTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = StandIn.close(main, stub)

    private fun openGlobalMixer(): GlobalCoverContentFragment {
        stub = StandIn.start()
        // The engine fetches the shortcasts manifest from the stand-in.
        ShortcastAudio().refresh()
        StandIn.waitFor("the shortcasts manifest") { ShortcastAudio.GetExistingShortcasts("").isNotEmpty() }
        main = StandIn.launchMain()
        main!!.get().displayGlobalCoverContentFragment(Bundle())
        val host = main!!.get().supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        StandIn.waitFor("the mixer") { host.childFragmentManager.fragments.firstOrNull() is GlobalCoverContentFragment }
        return host.childFragmentManager.fragments.first() as GlobalCoverContentFragment
    }

    /** Taps the first shortcast row of the open shortcasts sheet; [key] is the station whose listing it changes. */
    private fun toggleAShortcast(key: String) {
        StandIn.idle()
        val sheet = main!!.get().supportFragmentManager.fragments.filterIsInstance<ShortcastsCategoryFragment>().single()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.shortcasts_list)
        val enabledBefore = ShortcastAudio.GetEnabledShortcasts(key).size
        StandIn.waitFor("the shortcasts") { list.findViewHolderForAdapterPosition(1) != null }
        val row = (0 until list.adapter!!.itemCount).first { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.shortcast_title) != null }
        val wasChecked = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.shortcast_checked).visibility == View.VISIBLE
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        assertEquals(enabledBefore + if (wasChecked) -1 else 1, ShortcastAudio.GetEnabledShortcasts(key).size)
    }

    @Test
    fun globalMixerOpensAndItsShortcastChoiceChangesTheEnginesListing() {
        openGlobalMixer().requireView().findViewById<View>(R.id.global_shortcasts_audio_source).performClick()
        toggleAShortcast("")
    }

    @Test
    fun aShortcastTappedTwiceIsBackAsItWas() {
        openGlobalMixer().requireView().findViewById<View>(R.id.global_shortcasts_audio_source).performClick()
        toggleAShortcast("")
        toggleAShortcast("")
    }

    @Test
    fun stationMixerOpensFromAFavouriteAndKeepsItsChoicesToThatStation() {
        AppPreferences.AddFavoriteStation(JSONObject("""{"feed_code":"KTST","name":"Test FM"}"""))
        val list = openGlobalMixer().requireView().findViewById<RecyclerView>(R.id.favorites_list)
        StandIn.waitFor("the favourite") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.station_card).performClick()
        StandIn.idle()
        val mixer = main!!.get().supportFragmentManager.findFragmentById(R.id.nav_host_container)!!
            .childFragmentManager.fragments.filterIsInstance<LocalMixerBottomsheet>().single()
        val formats = mixer.requireView().findViewById<RecyclerView>(R.id.formats_recyclerview)
        StandIn.waitFor("the station's sources") { formats.findViewHolderForAdapterPosition(0) != null }
        // The first source is the shortcasts entry; its sheet keeps the choice under the station's key.
        formats.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_cardview).performClick()
        toggleAShortcast("KTST")
    }

    @Test
    fun discoverArtistsFromTheAssetBucketShowTheirSourceInTheMixer() {
        val source = openGlobalMixer().requireView().findViewById<View>(R.id.global_artist_mixer_audio_source)
        StandIn.waitFor("the discover artists") { source.visibility == View.VISIBLE }

        val cached = JSONObject(DiscoverArtistAudio.GetCachedAudios()!!).getJSONArray("artists")
        assertEquals(listOf("The Juniper Lanes", "Mara Quill"), (0 until cached.length()).map { cached.getJSONObject(it).getString("name") }.take(2))
        assertTrue(cached.getJSONObject(0).getJSONObject("bio").getString("sample").startsWith(stub.baseUrl() + "media/"))
    }
}
