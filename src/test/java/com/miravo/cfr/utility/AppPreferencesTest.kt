package com.miravo.cfr.utility

import android.content.Context
import com.miravo.clip.utility.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** What AppPreferences saves, read back by a new Preferences application after a restart. */
@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {

    /** Writes what apply() queued to the file, drops the in-memory SharedPreferences and starts a new Application. */
    private fun restart() {
        ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.app.QueuedWork"), "waitToFinish")
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)
        val app = Preferences()
        ReflectionHelpers.callInstanceMethod<Any>(app, "attach",
            ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication().baseContext))
        app.onCreate()
    }

    @Test
    fun savedValuesAreReadBackAfterRestart() {
        AppPreferences.setLaunchCount(3)
        AppPreferences.setLoginToken("token-1")
        AppPreferences.SetOnboardingCompleted(true)
        AppPreferences.AskedForPostNotifications()
        AppPreferences.setDebugPreferenceEnabled(true)
        AppPreferences.setDebugPreferenceEnabled(false)
        AppPreferences.SetGoogleSignInAccount(JSONObject().put("email", "ann@example.com"))
        listOf("country", "rock", "country").forEach { AppPreferences.SetPreferencesPreferredFormatsSelected(it, true) }
        AppPreferences.SetSubscriptionReminder(AppPreferences.SUBSCRIPTION_MID_TRIAL_REMINDER_1, 1234L)
        AppPreferences.SetTwitterEnabled("KMRV", false)
        AppPreferences.SetAudioFormatsAdded("KMRV", linkedSetOf("songs", "news"))
        AppPreferences.AddFavoriteStation(JSONObject().put("feed_code", "KMRV"))
        AppPreferences.AddFavoriteStation(JSONObject().put("feed_code", "KCTY"))
        AppPreferences.ShowedLocationDialog()
        AppPreferences.ShowedSubscriptionsOfferDialog()

        restart()

        assertEquals(3, AppPreferences.getLaunchCount())
        assertFalse(AppPreferences.isNewInstall)
        assertTrue(AppPreferences.isUserLoggedIn)
        assertTrue(AppPreferences.GetOnboardingCompleted())
        assertFalse(AppPreferences.AskForPostNotifications())
        assertFalse(AppPreferences.getDebugPreferenceEnabled())
        assertEquals("ann@example.com", AppPreferences.GetGoogleSignInAccount()!!.getString("email"))
        assertEquals(listOf("rock", "country"), AppPreferences.GetPreferencesPreferredFormatsSelected())
        assertEquals(1234L, AppPreferences.GetSubscriptionReminder(AppPreferences.SUBSCRIPTION_MID_TRIAL_REMINDER_1, 0L))
        assertEquals(false, AppPreferences.GetTwitterEnabled("KMRV"))
        assertNull(AppPreferences.GetTwitterEnabled("KCTY"))
        assertEquals(setOf("songs", "news"), AppPreferences.GetAudioFormatsAdded("KMRV"))
        assertEquals("KMRV,KCTY", AppPreferences.GetFavoriteStationFeedCodes())
        assertTrue(AppPreferences.ShouldShowLocationDialog())
        assertTrue(AppPreferences.ShowedFinalSubscriptionsOfferDialog(1))
        assertFalse(AppPreferences.ShouldShowSubscriptionsOfferDialog(3))
    }

    @Test
    fun malformedSavedEntriesGiveTheCodedDefaults() {
        mapOf(
            AppPreferences.APP_LAUNCH_COUNT to "three", "location_dialog_count" to "many", "PODCAST_SURVEY_ID" to "spring",
            AppPreferences.SUBSCRIPTION_MID_TRIAL_REMINDER_1 to "soon", AppPreferences.GOOGLE_SIGN_IN_ACCOUNT to "{\"email\":",
            AppPreferences.PREFERENCES_PREFERRED_FORMATS_SELECTED to "[\"rock\"", AppPreferences.FAVORITE_STATIONS to "KMRV,KCTY",
            AppPreferences.USER_SESSION_LAST_AUDIO_STOP_TIME to "yesterday", "NAV_BAR_LAST_SELECTED" to "2.5",
        ).forEach { (key, value) -> Preferences.SetSharedPreference(key, value) }

        restart()

        assertEquals(0, AppPreferences.getLaunchCount())
        assertTrue(AppPreferences.isNewInstall)
        assertTrue(AppPreferences.ShouldShowLocationDialog())
        assertEquals(-1, AppPreferences.GetSurveyPodcastsComing())
        assertEquals(7L, AppPreferences.GetSubscriptionReminder(AppPreferences.SUBSCRIPTION_MID_TRIAL_REMINDER_1, 7L))
        assertNull(AppPreferences.GetGoogleSignInAccount())
        assertEquals(emptyList<String>(), AppPreferences.GetPreferencesPreferredFormatsSelected())
        assertEquals(emptyList<JSONObject>(), AppPreferences.GetFavoriteStationsList())
        assertNull(AppPreferences.GetNewCurrentFavoriteStation())
        assertEquals(0L, AppPreferences.GetLastAudioStopTime())
        assertEquals(0, AppPreferences.GetNavigationBarLastSelected())
    }
}
