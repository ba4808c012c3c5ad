package com.miravo.cfr.newUI.menu

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.fragment.SubscriptionsOfferDialogFragment
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.billing.BillingClientManager
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.clip.utility.Preferences
import com.miravo.stubs.BackendStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The subscription screen and the offer sheet; the store is not here, so every purchase ends unpaid. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null
    private val activity get() = main!!.get()

    /** Launches the app with the stand-in's subscription answer cached, changed by [edit]. */
    private fun launch(edit: JSONObject.() -> Unit = {}) {
        stub = StandIn.start()
        StandIn.subscriptionState(JSONObject(StandIn.call(stub, "purchases/subscriptions/status", "device-B")).apply(edit).toString())
        BillingClientManager.productDetailsList = listOf(StandIn.product("premium_monthly"))
        main = StandIn.launchMain()
    }

    @After
    fun tearDown() {
        BillingClientManager.productDetailsList = emptyList()
        StandIn.close(main, stub)
    }

    private fun shownView(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)?.view

    @Test
    fun subscriptionScreenOpensFromSettingsAndAPurchaseEndsUnpaid() {
        launch()
        // Every tab's menu opens the settings; its subscription row opens the subscription screen.
        activity.displaySettingsNewFragment(Bundle())
        StandIn.waitFor("the settings") { shownView("menu_fragment") != null }
        shownView("menu_fragment")!!.findViewById<View>(R.id.settings_subscription_cardview).performClick()
        StandIn.waitFor("the subscription screen") { shownView("subscription_fragment")?.findViewById<View>(R.id.progress_bar)?.visibility == View.GONE }
        val screen = shownView("subscription_fragment")!!
        assertEquals("$4.99 / month", screen.findViewById<TextView>(R.id.subscription_type_title).text.toString())

        screen.findViewById<View>(R.id.menu_subscribe_button).performClick()
        StandIn.idle()
        assertFalse(SubscriptionStatus.subscribed())
        assertTrue(SubscriptionStatus.isSubscriptionRequired())
        assertTrue(Preferences.GetPurchases().isNullOrEmpty())
    }

    @Test
    fun offerSheetOpensWhenOfferedAndItsButtonLeadsToTheSubscriptionScreen() {
        launch { put("status_code", "SUBSCRIPTION_OFFER"); put("offer_presentation_count", "2") }
        StandIn.waitFor("the offer sheet") { shownView("subscriptions_offer_dialog") != null }
        val sheet = shownView("subscriptions_offer_dialog")!!
        assertEquals("Listen without ads", sheet.findViewById<TextView>(R.id.title).text.toString())
        sheet.findViewById<View>(R.id.action).performClick()
        StandIn.waitFor("the settings") { shownView("menu_fragment") != null }
        shownView("menu_fragment")!!.findViewById<View>(R.id.settings_subscription_cardview).performClick()
        StandIn.waitFor("the subscription screen") { shownView("subscription_fragment") != null }
        assertTrue(activity.supportFragmentManager.fragments.none { it is SubscriptionsOfferDialogFragment })
        assertFalse(SubscriptionStatus.isSubscribed())
    }
}
