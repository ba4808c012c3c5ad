package com.miravo.cfr.newUI.contests.rewards

import android.net.Uri
import android.os.Parcel
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.CustomDialog.CustomDialogFragment
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.security.MessageDigest

/** Rewards against the stand-in, whose last drawing is still pending and won by device-A. */
@RunWith(RobolectricTestRunner::class)
class RewardsTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null
    private val activity get() = main!!.get()

    @Before
    fun setUp() {
        stub = StandIn.start { data ->
            val rewards = data.resolve("rewards.json").toFile()
            rewards.writeText(rewards.readText().replace("\"completed\"", "\"pending\"")
                .replace("\"pending_winner_device_id\": null", "\"pending_winner_device_id\": \"device-A\""))
        }
        StandIn.device("device-B")
        main = StandIn.launchMain()
    }

    @After
    fun tearDown() = StandIn.close(main, stub)

    private fun banners(): List<Int> = activity.findViewById<ViewPager2>(R.id.banner_view_pager).adapter
        ?.let { adapter -> (0 until adapter.itemCount).map { adapter.getItemViewType(it) } } ?: emptyList()

    private fun waitForBanners(vararg layouts: Int) = StandIn.waitFor("banners ${layouts.toList()}, have ${banners()}") { banners() == layouts.toList() }

    /** Taps the banner of [layout] as the carousel shows it. */
    private fun tapBanner(layout: Int) {
        val pager = activity.findViewById<ViewPager2>(R.id.banner_view_pager)
        val position = banners().indexOf(layout)
        pager.setCurrentItem(position, false)
        val list = pager.getChildAt(0) as RecyclerView
        StandIn.waitFor("banner $position on screen") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        StandIn.idle()
    }

    private inline fun <reified T : Fragment> shown(): T = activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun WebView.open(url: String) =
        shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

    @Test
    fun statusPollingShowsTheBannerOfEachStatus() {
        // Not opted in: the register banner.
        waitForBanners(R.layout.view_banner_register)
        // Opted in (on another screen): the next poll shows the current rewards and the drawing.
        StandIn.call(stub, "rewards/registration", "device-B", "POST")
        RewardsStatus.refreshRewardsStatus()
        waitForBanners(R.layout.view_banner_current_rewards, R.layout.view_banner_drawing_winner)
        // On the winning device: register again, and the claim-prize banner with its prompt.
        StandIn.device("device-A")
        RewardsStatus.refreshRewardsStatus()
        waitForBanners(R.layout.view_banner_register, R.layout.view_banner_claim_prize)
        assertEquals(activity.getString(R.string.rewards_won_title),
            shown<CustomDialogFragment>().requireView().findViewById<TextView>(R.id.dialog_title).text.toString())
    }

    @Test
    fun rewardsFromTheStandInKeepTheirPrizeAndTimesInAParcel() {
        StandIn.waitFor("the rewards status") { RewardsStatus.currentRewards != null }
        val programs = Programs(currentRewards = RewardsStatus.currentRewards, priorRewards = RewardsStatus.getPriorRewards())
        val parcel = Parcel.obtain().apply { programs.writeToParcel(this, 0); setDataPosition(0) }
        val restored = Programs.CREATOR.createFromParcel(parcel)
        assertEquals("Two concert tickets", restored.currentRewards!!.prize)
        assertEquals(1893456000L, restored.currentRewards!!.completedAt)
        assertEquals("Wireless headphones", restored.priorRewards!!.prize)
        assertEquals("pending", restored.priorRewards!!.status)
    }

    @Test
    fun optInRegistrationClaimAndOptOutReachTheStandIn() {
        waitForBanners(R.layout.view_banner_register)
        // Opt in: the banner's modal, the agreement box, then enroll.
        tapBanner(R.layout.view_banner_register)
        val optIn = shown<RewardsOptInDialogFragment>().requireView()
        optIn.findViewById<View>(R.id.checkbox_icon).performClick()
        optIn.findViewById<View>(R.id.dialog_modal_action_btn).performClick()
        StandIn.waitFor("the opt-in") { StandIn.optedIn(stub, "device-B") }
        waitForBanners(R.layout.view_banner_current_rewards, R.layout.view_banner_drawing_winner)

        // Opt out from the rewards settings that the current banner opens, and confirm.
        tapBanner(R.layout.view_banner_current_rewards)
        shown<RewardsSettingsFragment>().requireView().findViewById<View>(R.id.rewards_opt_out_cardview).performClick()
        StandIn.idle()
        shown<CustomDialogFragment>().requireView().findViewById<View>(R.id.dialog_action_btn).performClick()
        StandIn.waitFor("the opt-out") { !StandIn.optedIn(stub, "device-B") }
        waitForBanners(R.layout.view_banner_register)

        // Register through the web form that the official-rules link of the modal opens.
        tapBanner(R.layout.view_banner_register)
        val rules = shown<RewardsOptInDialogFragment>().requireView().findViewById<TextView>(R.id.mixed_text_view)
        (rules.text as Spanned).getSpans(0, rules.text.length, ClickableSpan::class.java).single().onClick(rules)
        StandIn.idle()
        val form = shown<RewardsRegisterWebViewFragment>().requireView().findViewById<WebView>(R.id.webView)
        assertTrue(form.open("faidr-internal://rewards/optin"))
        StandIn.waitFor("the registration") { StandIn.optedIn(stub, "device-B") }
        waitForBanners(R.layout.view_banner_current_rewards, R.layout.view_banner_drawing_winner)

        // Claim on the winning device: the claim banner opens the stand-in's claim form.
        StandIn.device("device-A")
        RewardsStatus.refreshRewardsStatus()
        waitForBanners(R.layout.view_banner_register, R.layout.view_banner_claim_prize)
        tapBanner(R.layout.view_banner_claim_prize)
        val claim = shadowOf(shown<RewardsClaimWebViewFragment>().requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl
        val hash = MessageDigest.getInstance("SHA-256").digest("device-A_11".toByteArray()).joinToString("") { "%02x".format(it) }
        assertTrue(claim, claim.startsWith(stub.baseUrl() + "web/claim?vc=$hash&key="))
        assertTrue(StandIn.call(stub, claim.removePrefix(stub.baseUrl()), "device-A").contains("Claim your prize"))
        assertFalse(StandIn.optedIn(stub, "device-A"))
    }
}
