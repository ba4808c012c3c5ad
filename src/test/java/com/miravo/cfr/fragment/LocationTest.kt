package com.miravo.cfr.fragment

import android.widget.EditText
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.LocationDialogFragment
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.utility.Preferences
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The user's location as the main screen gets it: a zip code looked up on the radio API, coordinates reverse-geocoded to a country. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = StandIn.close(main, stub)

    private fun start(): MainActivity {
        stub = StandIn.start()
        main = StandIn.launchMain()
        return main!!.get()
    }

    @Test
    fun zipCodeEnteredInTheLocationDialogStoresItsCoordinatesAndAnUnknownOneIsRefused() {
        val activity = start()
        LocationDialogFragment().show(activity.supportFragmentManager, "location")
        StandIn.idle()
        activity.supportFragmentManager.findFragmentByTag("location")!!.requireView().findViewById<android.view.View>(R.id.dialog_zipcode_btn).performClick()
        StandIn.idle()
        val zip = activity.supportFragmentManager.fragments.filterIsInstance<LocationZipCodeDialogFragment>().single().requireView()
        fun enter(code: String) {
            zip.findViewById<EditText>(R.id.dialog_zip_inputfield).setText(code)
            zip.findViewById<android.view.View>(R.id.zipcode_update_button).performClick()
        }

        enter("99999")
        StandIn.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Not a valid zip code" }
        assertEquals("", AppPreferences.GetPreferencesZipCode())

        enter("80301")
        StandIn.waitFor("the zip code") { AppPreferences.GetPreferencesZipCode() == "80301" }
        assertEquals("40.0497", Preferences.GetSharedPreference("automatic_latitude", null))
        assertEquals("-105.2143", Preferences.GetSharedPreference("automatic_longitude", null))
    }

    @Test
    fun newCoordinatesAreGeocodedToACountryAndFarOnesAreNot() {
        val activity = start()
        val update = MainActivity::class.java.getDeclaredMethod("updateAutomaticLocationCoordinates", String::class.java, String::class.java)
            .apply { isAccessible = true }
        // What the fused-location callback does with a fix.
        update.invoke(activity, "30.2672", "-97.7431")
        StandIn.waitFor("the country code") { activity.viewModel.userCountryCode == "us" }
        assertEquals("30.2672", Preferences.GetSharedPreference("automatic_latitude", null))

        update.invoke(activity, "0.0", "0.0")
        StandIn.waitFor("the failure") { activity.viewModel.userCountryCode.isEmpty() }
        assertEquals("Something has gone wrong getting your location", ShadowToast.getTextOfLatestToast())
    }
}
