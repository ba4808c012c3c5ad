package com.miravo.cfr

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.SplashActivity
import com.miravo.cfr.activity.onboarding.WelcomeActivity
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The start path that the start command (AppStart) runs: splash animation and worker, then the screen it routes to. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private fun texts(view: View): String =
        if (view is ViewGroup) (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        else (view as? TextView)?.text?.toString() ?: ""

    @Test
    fun splashRoutesToTheHomeTabWithTheStandInsStations() {
        val stub = Host.start()
        try {
            val home = { screen: Activity -> screen is MainActivity && texts(screen.window.decorView).contains("Mountain 101") }
            val main = Host.run(30, each = home)
            assertTrue(home(main))
            // the first start's home tab is the root of the tab navigation, so the tabs switch
            main.findViewById<View>(R.id.tabAmFmFragment).performClick()
            assertEquals(R.id.tabAmFmFragment, Navigation.findNavController(main, R.id.nav_host_container).currentDestination?.id)
        } finally {
            Host.stop(stub)
        }
    }

    @Test
    fun offlineWithNoCachedHomeClosesWithItsMessage() {
        val stub = Host.start(online = false)
        try {
            val splash = Host.run(10) { it.isFinishing }
            assertTrue(splash is SplashActivity && splash.isFinishing)
            assertEquals("Network is currently unavailable. Please check your settings.", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(splash).nextStartedActivity)
        } finally {
            Host.stop(stub)
        }
    }

    @Test
    fun aDeviceTheBackendKnowsGetsTheWelcomeOnceThenHome() {
        val stub = Host.start()
        try {
            // a fresh install on a device the stand-in's seed data lists, whose device auth answers while the splash plays
            val app = RuntimeEnvironment.getApplication()
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "returning-device")
            val splash = Host.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            StandIn.waitFor("the device auth", Duration.ofMillis(1)) { !AppPreferences.getLoginToken().isNullOrEmpty() }
            val welcome = Host.run(30, splash) { it is WelcomeActivity }
            assertTrue(welcome is WelcomeActivity)
            welcome.findViewById<View>(R.id.btnStartedListeningNow).performClick()
            assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
            // the next start goes straight to the main screen
            assertTrue(Host.run(30) { it is MainActivity || it is WelcomeActivity } is MainActivity)
        } finally {
            Host.stop(stub)
        }
    }
}
