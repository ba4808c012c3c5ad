package com.miravo.cfr.activity

import androidx.fragment.app.DialogFragment
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Files

/** The version check the main screen runs on resume: a version the backend no longer supports must be updated. */
@RunWith(RobolectricTestRunner::class)
class AppVersionTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = StandIn.close(main, stub)

    @Test
    fun theAppsOwnVersionIsCurrent() {
        stub = StandIn.start()
        main = StandIn.launchMain()
        StandIn.waitFor("the version check's loader") { ShadowDialog.getShownDialogs().isNotEmpty() }
        val loader = ShadowDialog.getShownDialogs().first()
        StandIn.waitFor("the version check") { !loader.isShowing }
        assertNull(main!!.get().supportFragmentManager.findFragmentByTag("new_app_version_dialog"))
    }

    @Test
    fun aMinimumAboveTheAppsVersionForcesTheUpdate() {
        stub = StandIn.start { data ->
            val app = data.resolve("app.json")
            Files.writeString(app, Files.readString(app).replace(Regex("\"(latest|min)_version\": \\d+"), "\"$1_version\": 2"))
        }
        main = StandIn.launchMain()
        val fragments = main!!.get().supportFragmentManager
        StandIn.waitFor("the update dialog") { fragments.findFragmentByTag("new_app_version_dialog") != null }
        assertEquals(true, (fragments.findFragmentByTag("new_app_version_dialog") as DialogFragment).requireArguments().getBoolean("force_update"))
    }
}
