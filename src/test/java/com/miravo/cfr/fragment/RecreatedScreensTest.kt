package com.miravo.cfr.fragment

import android.os.Bundle
import android.text.SpannableString
import android.widget.ImageView
import android.widget.TextView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.fragment.home.home_hero_banner.HeroModalFragment
import com.miravo.cfr.fragment.mixer.discovery.DiscoverArtistDialog
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.newUI.onboarding.Onboarding1Fragment
import com.miravo.cfr.newUI.onboarding.OnboardingActivity
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.newUI.user.CommonAppDialog
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.CustomBottomSheetDialog.CustomBottomSheetDialogCallback
import com.miravo.cfr.utility.CustomBottomSheetDialog.CustomBottomSheetDialogFragment
import com.miravo.cfr.utility.CustomBottomSheetDialog.CustomBottomSheetDialogModel
import com.miravo.cfr.utility.CustomDialog.CustomDialogCallback
import com.miravo.cfr.utility.CustomDialog.CustomDialogFragment
import com.miravo.cfr.utility.CustomDialog.CustomDialogModel
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse
import com.miravo.stubs.BackendStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Dialogs and pages that are open when the system recreates their screen, as on a rotation. */
@RunWith(RobolectricTestRunner::class)
class RecreatedScreensTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null
    private val activity get() = main!!.get()

    @After
    fun tearDown() {
        if (::stub.isInitialized) StandIn.close(main, stub)
    }

    /** The main screen of a device that the stand-in knows, so no account call answers with an alert. */
    private fun launch() {
        stub = StandIn.start()
        AppPreferences.setLoginToken(JSONObject(StandIn.call(stub, "api/auth/device-auth", "rotating-device", "POST")).getJSONObject("data").getString("token"))
        main = StandIn.launchMain()
        StandIn.idle()
    }

    private fun text(tag: String, id: Int) =
        activity.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun dialogsWhoseActionsNoStateHoldsCloseWhenRecreated() {
        launch()
        val manager = activity.supportFragmentManager
        AppAlertDialog.show(activity, "Alert")
        CommonAppDialog.newInstance(SpannableString("Common"), SpannableString("Text"), "OK").show(manager, "common")
        ActionBottomSheetFragment("History", listOf(ActionBottomSheetFragment.ActionItem("Clear") {})).show(manager, "actions")
        HeroModalFragment().newInstance(DynamicHomeScreenResponse.HeroOnClickModel(null, "Hero", "Go", "Message", "", null)).show(manager, "hero")
        CustomDialogFragment(object : CustomDialogCallback { override fun onDismissCustomDialog() {} }, CustomDialogModel("Custom", "Text", "OK", null, null, null, true)).show(manager, "custom")
        CustomBottomSheetDialogFragment(object : CustomBottomSheetDialogCallback { override fun onDismissCustomBottomSheetDialog() {} }, CustomBottomSheetDialogModel("Sheet", message = "Text", imageResource = -1,
            actionBtn = "OK", okRunnable = null, cancelBtn = null, cancelRunnable = null, cancelable = true)).show(manager, "sheet")
        StandIn.idle()
        assertEquals("Alert", text("AppAlertDialog", R.id.tv_description))
        assertEquals("Hero", text("hero", R.id.dialog_modal_title))

        main!!.recreate()
        StandIn.idle()
        for (tag in listOf("AppAlertDialog", "common", "actions", "hero", "custom", "sheet")) {
            assertNull(tag, activity.supportFragmentManager.findFragmentByTag(tag))
        }
    }

    @Test
    fun dialogsShowTheirShowAndArtistAgainWhenRecreated() {
        launch()
        val podcast = PodcastModel(0, "1001", "Morning Notes", "", "Example Studios", false, null, "", "", "", "", null, null,
            false, false, false, false, 1f, null, false)
        val episode = EpisodeModel(0, "1001-1", "1001", "First light", null, "Mon, 01 Jan 2024 06:00:00 GMT", "10:00", 0, 0, null, null, null, false, false, null)
        PlayerFullPageDialogFragment.newInstance(episode, podcast).show(activity.supportFragmentManager, "episode")
        val artist = DiscoverArtistResponse.ArtistModel("7", "Mara Quill", DiscoverArtistResponse.StationFormat("adult_hits", "Adult Hits"),
            DiscoverArtistResponse.ArtistBio("", "Songs", emptyList(), ""), emptyList())
        DiscoverArtistDialog.createInstance(artist).show(activity.supportFragmentManager, "artist")
        StandIn.idle()

        main!!.recreate()
        StandIn.idle()
        assertEquals("Morning Notes", text("episode", R.id.full_page_dialog_podcast_title))
        assertEquals("First light", text("episode", R.id.full_page_dialog_episode_title))
        assertEquals("Mara Quill", text("artist", R.id.discover_artist_name))
    }

    @Test
    fun alertAskedForOnceTheScreenSavedItsStateIsNotShown() {
        launch()
        main!!.pause().saveInstanceState(Bundle()).stop()
        AppAlertDialog.showWithSpannable(activity, SpannableString("Later"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("AppAlertDialog"))
    }

    @Test
    fun onboardingPageShowsItsImageAgainWhenRecreated() {
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        onboarding.recreate()
        val page = { onboarding.get().supportFragmentManager.fragments.filterIsInstance<Onboarding1Fragment>().singleOrNull()?.view }
        StandIn.waitFor("the first page's image") { page()?.findViewById<ImageView>(R.id.onboarding_image)?.drawable != null }
        onboarding.pause().stop().destroy()
    }
}
