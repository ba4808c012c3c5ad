package com.miravo.cfr.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.LocationDialogFragment
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.newUI.user.GradientCommonDlg
import com.miravo.cfr.newUI.user.GradientLocationSettingDlg
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.CustomTypefaceSpan
import com.miravo.clip.utility.Preferences
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The user's location as the main screen gets it: a zip code looked up on the radio API, coordinates reverse-geocoded to a
 * country; and the dialogs a station that can't play shows while location is denied.
 */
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
        activity.supportFragmentManager.findFragmentByTag("location")!!.requireView().findViewById<View>(R.id.dialog_zipcode_btn).performClick()
        StandIn.idle()
        val zip = activity.supportFragmentManager.fragments.filterIsInstance<LocationZipCodeDialogFragment>().single().requireView()
        fun enter(code: String) {
            zip.findViewById<EditText>(R.id.dialog_zip_inputfield).setText(code)
            zip.findViewById<View>(R.id.zipcode_update_button).performClick()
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

    @Test
    fun aStationRefusedAfterALocationDenialShowsTheSettingsStepsWithTheirPhrasesInBold() {
        val activity = start()
        val fragments = activity.supportFragmentManager
        fun dialog() = fragments.findFragmentByTag("AppAlertDialog")!!.requireView()
        fun bold(view: TextView, phrase: String) {
            val text = view.text as Spanned
            val span = text.getSpans(0, text.length, CustomTypefaceSpan::class.java).single()
            assertEquals(phrase, text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
        }
        // What a station tap does when the station can't play. The start's alerts (account calls answered 401 with
        // no one signed in) share the dialog's tag; they are closed as a user would.
        fun refuseStation(): Fragment? {
            StandIn.waitFor("the location dialog") {
                fragments.fragments.filterIsInstance<AppAlertDialog>().forEach { it.requireView().findViewById<View>(R.id.btnOk).performClick() }
                StandIn.idle()
                if (fragments.findFragmentByTag("AppAlertDialog") == null) activity.displayLocationDeniedDialog("Mountain 101")
                StandIn.idle()
                fragments.findFragmentByTag("AppAlertDialog").let { it != null && it !is AppAlertDialog }
            }
            return fragments.findFragmentByTag("AppAlertDialog")
        }

        // Location was never asked for yet: the dialog leads to the system's request.
        assertTrue(refuseStation() is GradientCommonDlg)
        bold(dialog().findViewById(R.id.tv_description), "Allow")
        dialog().findViewById<View>(R.id.btnOk).performClick()
        StandIn.idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        // After the denial the next refused station leads to the app's settings.
        assertTrue(refuseStation() is GradientLocationSettingDlg)
        bold(dialog().findViewById(R.id.tv_select_loc), "Location")
        bold(dialog().findViewById(R.id.tv_allow_loc), "Allow only while using the app")
        while (shadowOf(activity).nextStartedActivity != null) Unit
        dialog().findViewById<View>(R.id.btnOk).performClick()
        StandIn.idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
