package com.miravo.cfr.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.AppPreferences
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Files
import java.time.Duration

/** The older screens in fragment/ that the running app reaches, opened the way the app opens them. */
@RunWith(RobolectricTestRunner::class)
class OlderScreensTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = StandIn.close(main, stub)

    private fun shown(tag: String, manager: () -> androidx.fragment.app.FragmentManager): View {
        StandIn.waitFor(tag) { manager().findFragmentByTag(tag)?.view != null }
        return manager().findFragmentByTag(tag)!!.requireView()
    }

    private fun openZipCodeDialog(): Pair<MainActivity, View> {
        stub = StandIn.start()
        main = StandIn.launchMain()
        val activity = main!!.get()
        activity.displaySettingsNewFragment(null)
        shown("menu_fragment") { activity.supportFragmentManager }.findViewById<View>(R.id.settings_zipcode_cardview).performClick()
        return activity to shown("LocationZipCodeDialogFragment") { activity.supportFragmentManager }
    }

    @Test
    fun aNewerAppVersionOffersTheStoreUpdate() {
        stub = StandIn.start { data ->
            val app = data.resolve("app.json")
            Files.writeString(app, Files.readString(app).replace("\"latest_version\": 1, \"min_version\": 1", "\"latest_version\": 99, \"min_version\": 0"))
        }
        main = StandIn.launchMain()
        val activity = main!!.get()
        val dialog = shown("new_app_version_dialog") { activity.supportFragmentManager }
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cancel).visibility) // optional: min_version is still met

        dialog.findViewById<View>(R.id.update).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("play.google.com", store.data!!.host)
    }

    @Test
    fun settingsZipCodeIsLookedUpStoredAndRestartsTheApp() {
        val (activity, zip) = openZipCodeDialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // the dialog raises the keyboard 300 ms after it opens, before a user has typed
        zip.findViewById<EditText>(R.id.dialog_zip_inputfield).setText("80202")
        zip.findViewById<View>(R.id.zipcode_update_button).performClick()

        StandIn.waitFor("zip code stored") { AppPreferences.GetPreferencesZipCode() == "80202" }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun zipCodeDialogClosedBeforeItsKeyboardShowsClosesCleanly() {
        val (activity, zip) = openZipCodeDialog()
        zip.findViewById<View>(R.id.zipcode_back_chevron).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // past the keyboard's 300 ms, after the dialog has gone
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("LocationZipCodeDialogFragment"))
    }

    @Test
    fun zipCodeDoneTwiceLooksUpAndRestartsOnce() {
        val (activity, zip) = openZipCodeDialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val field = zip.findViewById<EditText>(R.id.dialog_zip_inputfield)
        field.setText("80202")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE) // while the first lookup is loading

        StandIn.waitFor("zip code stored") { AppPreferences.GetPreferencesZipCode() == "80202" }
        repeat(20) { StandIn.idle(); Thread.sleep(50) } // time for a second answer to come
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun twitterScreenAddsAHandle() {
        stub = StandIn.start()
        main = StandIn.launchMain()
        val activity = main!!.get()
        activity.displayTwitterFragment(null)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        StandIn.waitFor("twitter screen") { host.childFragmentManager.primaryNavigationFragment is TwitterFragment }
        val screen = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        screen.findViewById<EditText>(R.id.add_twitter_text).setText("juniperlanes")
        screen.findViewById<View>(R.id.add_twitter_button_text).performClick()

        val list = screen.findViewById<RecyclerView>(R.id.twitter_list)
        StandIn.waitFor("handle listed") { list.adapter!!.itemCount == 1 }
    }
}
