package com.miravo.cfr.utility

import android.widget.ImageView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Images of the asset bucket as the app shows them. */
@RunWith(RobolectricTestRunner::class)
class ImagesTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = StandIn.close(main, stub)

    @Test
    fun bucketBannerIsShownInTheDiscoverDialog() {
        stub = StandIn.start()
        main = StandIn.launchMain()
        UtilityHelper.showWhatDiscoverDialog(main!!.get())
        // MainActivity may show dialogs of its own at start; the discover dialog is the one with the banner
        val banner = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<ImageView>(R.id.iv_banner) }.last()
        StandIn.waitFor("the banner") { banner.drawable != null }
        assertTrue(banner.drawable.intrinsicWidth > 0)
    }

    @Test
    fun discoverDialogIsShownAgainAfterARotation() {
        stub = StandIn.start()
        main = StandIn.launchMain()
        val banners = { ShadowDialog.getShownDialogs().count { it.findViewById<ImageView>(R.id.iv_banner) != null } }
        UtilityHelper.showWhatDiscoverDialog(main!!.get())
        val shown = banners()
        // the rotation destroys the activity under the open dialog
        main!!.recreate()
        UtilityHelper.showWhatDiscoverDialog(main!!.get())
        assertEquals(shown + 1, banners())
    }
}
