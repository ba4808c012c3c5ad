package com.miravo.cfr.utility

import android.view.View
import android.widget.TextView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.CustomBottomSheetDialog.CustomBottomSheetDialogFragment
import com.miravo.cfr.utility.billing.BillingClientManager
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.stubs.BackendStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The trial and free-user reminders that the main screen shows on resume. */
@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null
    private val activity get() = main!!.get()

    /** Launches the app with a trial of [daysLeft] days cached as the last answer. */
    private fun launchInTrial(daysLeft: Long) {
        stub = StandIn.start()
        val expiresAt = System.currentTimeMillis() / 1000 + daysLeft * 86_400 + 3_600
        StandIn.subscriptionState(JSONObject(StandIn.call(stub, "purchases/subscriptions/status", "device-B"))
            .put("status_code", "IN_PROGRESS")
            .put("subscription", JSONObject().put("product_id", "premium_monthly").put("expires_at", expiresAt)).toString())
        BillingClientManager.productDetailsList = listOf(StandIn.product("premium_monthly"))
        main = StandIn.launchMain()
        StandIn.idle()
    }

    @After
    fun tearDown() {
        BillingClientManager.productDetailsList = emptyList()
        StandIn.close(main, stub)
    }

    private fun sheets() = activity.supportFragmentManager.fragments.filterIsInstance<CustomBottomSheetDialogFragment>()

    /** Closes the one sheet shown and returns its title. */
    private fun closeSheet(): String {
        val view = sheets().single().requireView()
        view.findViewById<View>(R.id.dialog_cancel_text).performClick()
        StandIn.idle()
        return view.findViewById<TextView>(R.id.dialog_title).text.toString()
    }

    private fun resume() {
        main!!.pause().resume()
        StandIn.idle()
    }

    @Test
    fun trialReminderShowsInTheLastWeekOnce() {
        launchInTrial(5)
        assertEquals(activity.getString(R.string.subscription_mid_trial_reminder_day_24_28_title_2), closeSheet())
        resume()
        assertTrue(sheets().isEmpty())
    }

    @Test
    fun noTrialReminderBeforeTheLastWeek() {
        launchInTrial(10)
        resume()
        assertTrue(sheets().isEmpty())
    }

    @Test
    fun freeUserReminderShowsOnceAfterTheTrialEnds() {
        launchInTrial(10)
        // The store answers (no purchases), so the status is asked of the stand-in: the trial has ended.
        BillingClientManager::class.java.getDeclaredMethod("notifyObservers").apply { isAccessible = true }.invoke(BillingClientManager)
        StandIn.waitFor("the ended trial") { SubscriptionStatus.isSubscriptionRequired() }
        resume()
        assertEquals(activity.getString(R.string.subscription_mid_trial_reminder_day_31_title), closeSheet())
        resume()
        assertTrue(sheets().isEmpty())
    }
}
