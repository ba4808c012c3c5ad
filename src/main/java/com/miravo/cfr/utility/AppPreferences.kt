/*
 * Keeps the app's persistent settings in one object on top of the string key-value store in
 * Preferences. Most values, whether flags, counters, timestamps, IDs or JSON documents, are
 * written as strings and parsed back on read, with a fallback default when the value is missing or
 * unreadable. Many settings have a get/set pair on one key and are also exposed as a Kotlin
 * property, with @JvmName renaming accessors so their JVM signatures don't clash with explicit
 * functions. Limited prompts keep a counter that callers check first and then increment with a
 * separate "Showed"/"Played" call. Favorite stations and the station list are JSON array strings,
 * rewritten whole on each change, and JSON errors are caught and turned into null, empty or
 * default results.
 */
package com.miravo.cfr.utility

import android.text.TextUtils
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * A singleton object, so only two pieces of state live outside the shared store: appOpenTimeMs and
 * the mStationsByFeedCode cache. Both exist only in memory and start empty in each new process.
 */
object AppPreferences {
    //region PREFERENCE_KEYS
    const val SUBSCRIPTION_REMINDER_MUSIC_RADIO_FIRST_PLAY = "subscription_reminder_music_radio_first_play"
    /**
     * These keys are public constants, so callers can pass them to the helpers that take a key
     * argument, such as SetSubscriptionReminder and GetSubscriptionReminder.
     */
    const val SUBSCRIPTION_MID_TRIAL_REMINDER_1 = "subscription_mid_trial_reminder_1"
    const val SUBSCRIPTION_MID_TRIAL_REMINDER_2 = "subscription_mid_trial_reminder_2"
    const val SUBSCRIPTION_MID_TRIAL_REMINDER_DAY_15 = "subscription_mid_trial_reminder_day_15"
    const val SUBSCRIPTION_MID_TRIAL_REMINDER_DAY_24_28 = "subscription_mid_trial_reminder_day_24_28"
    const val SUBSCRIPTION_MID_TRIAL_REMINDER_DAY_30 = "subscription_mid_trial_reminder_day_30"
    const val SUBSCRIPTION_MID_TRIAL_REMINDER_DAY_31 = "subscription_mid_trial_reminder_day_31"
    const val SUBSCRIPTION_FREE_USER_REMINDER_1 = "subscription_free_user_reminder_1"
    const val SUBSCRIPTION_FREE_USER_REMINDER_1_WEEK = "subscription_free_user_reminder_1_week"
    const val USER_SESSION_LAST_AUDIO_STOP_TIME = "user_session_last_audio_play_time"
    const val USER_SESSION_LAST_FOREGROUND_PLAY_TIME = "user_session_last_foreground_play_time"
    const val RADIO_PREFERENCES_DIALOG_SHOWN_COUNT = "radio_preferences_dialog_shown_count"
    const val RADIO_PREFERENCES_DIALOG_CHANGED = "radio_preferences_dialog_changed"
    const val PREFERENCES_PREFERRED_FORMATS_SELECTED = "PREFERENCES_PREFERRED_FORMATS_SELECTED"
    const val PREFERENCES_ZIP_CODE = "PREFERENCES_ZIP_CODE"

    const val CURRENT_STATION = "current_station"
    const val FAVORITE_STATIONS = "favorite_stations"
    /**
     * This is not read on its own. GetTwitterEnabled and SetTwitterEnabled use it as the
     * audioSource suffix, so the stored key becomes "<key>_twitter", or just "twitter" when no key
     * is given.
     */
    const val TWITTER = "twitter"

    const val REWARDS_HAS_WINNER_CONTEST_ID = "rewards_has_winner_contest_id"
    const val REWARDS_CLAIM_PRIZE_CONTEST_ID = "rewards_claim_prize_contest_id"
    const val GETTING_STARTED_SHOWN = "getting_started_shown"
    const val IS_WELCOME_SCREEN_DISPLAYED = "is_welcome_screen_displayed"
    const val GOOGLE_SIGN_IN_ACCOUNT = "google_sign_in_account"
    const val APP_LAUNCH_COUNT = "app_launch_count"
    const val DONT_MISS_OUT_SHOWN = "dont_miss_out_shown"
    const val IS_MORE_EXPLORE_DISPLAYED = "is_more_explore_displayed"
    const val IS_DISCOVER_TRACK_DISPLAYED = "is_discover_track_displayed"
    //endregion

    //region VARIABLES
    private const val LOCATION_PERMISSION_COMPLETED = "location_permission_completed"
    private const val NOTIFICATION_PERMISSION_COMPLETED = "notification_permission_completed"
    private const val NOTIFICATION_EVENT_HANDLED_BY_CHILD_ACTIVITY = "notification_granted_via_os_prompt_pending"
    private const val NOTIFICATION_SETTINGS_REDIRECT_PENDING = "notification_settings_redirect_pending"
    private const val NOTIFICATION_APP_OPEN_TIME_MS = "notification_app_open_time_ms"
    /**
     * This value is held only in memory and secondsSinceAppOpen reads it. saveAppOpenTimeMs does
     * not write it, and savedAppOpenTimeMs does not read it. Zero means it has not been set in
     * this process.
     */
    var appOpenTimeMs: Long = 0L
    private const val LAST_LOCATION_PERMISSION_LEVEL = "last_location_permission_level"
    private const val LOCATION_SETTINGS_REDIRECT_PENDING = "location_settings_redirect_pending"
    private const val IS_NOTIFICATION_PERMISSION_ALREADY_GRANTED = "is_notification_permission_already_granted"
    private const val APP_DEBUG_ENABLED = "app_debug_enabled"
    private const val ONBOARDING_AUDIO_SOURCES_COMPLETE_RETRO = "onboarding_audio_sources_complete"
    private const val ONBOARDING_COMPLETE_RETRO = "onboarding_complete"
    private const val ONBOARDING_COMPLETED = "onboarding_completed"
    private const val ONBOARDING_COMPLETED_SUBSCRIPTION = "onboarding_completed_subscription"
    private const val WELCOME_AD_REDUCED_PLAYED = "welcome_ad_reduced_played"
    private const val LIVE_COMMERCIAL_BREAK_VOICE_OVER_PLAYED_COUNT = "live_commercial_break_voice_over_played_count"
    private const val LIVE_COMMERCIAL_BREAK_VOICE_OVER_LAST_PLAYED = "live_commercial_break_voice_over_last_played"
    private const val LOCATION_DIALOG_COUNT = "location_dialog_count"
    private const val ASK_FOR_POST_NOTIFICATIONS = "ask_for_post_notifications"
    private const val SUBSCRIPTION_OFFER_CONTEXT = "subscription_offer_context"
    private const val ASK_FOR_LOCATION_RATIONALE = "ask_for_location_rationale"
    private const val MY_STATIONS_ADDED_QUOTA = "my_stations_added_quota"
    private const val PODCAST_SURVEY_ID = "PODCAST_SURVEY_ID"
    //endregion

    //region PERMISSION_MANAGEMENT
    @JvmName("isDontMissOutShownCall") fun isDontMissOutShown() = isDontMissOutShown
    /**
     * The elvis operator covers a null return from the store. String.toBoolean() gives true only
     * for "true", in any case, so any other stored text reads as false.
     */
    val isDontMissOutShown: Boolean
        get() = (Preferences.GetSharedPreference(DONT_MISS_OUT_SHOWN, "false") ?: "false").toBoolean()

    /**
     * This writes "true" or "false". resetPermissionFlowState uses it to clear the flag.
     */
    fun setDontMissOutShown(isShown: Boolean) {
        Preferences.SetSharedPreference(DONT_MISS_OUT_SHOWN, isShown.toString())
    }

    @JvmName("isLocationPermissionCompletedCall") fun isLocationPermissionCompleted() = isLocationPermissionCompleted
    /**
     * This reads the same key that setLocationPermissionCompleted writes. The JVM getter name
     * isLocationPermissionCompleted is taken by this val, which is why the function above is
     * renamed.
     */
    val isLocationPermissionCompleted: Boolean
        get() = (Preferences.GetSharedPreference(LOCATION_PERMISSION_COMPLETED, "false") ?: "false").toBoolean()

    fun setLocationPermissionCompleted(completed: Boolean) {
        Preferences.SetSharedPreference(LOCATION_PERMISSION_COMPLETED, completed.toString())
    }

    @JvmName("isNotificationPermissionCompletedCall") fun isNotificationPermissionCompleted() = isNotificationPermissionCompleted
    /**
     * The setter of a var named isX compiles to setX. That would clash with the explicit
     * setNotificationPermissionCompleted function, so the setter is renamed
     * assignIsNotificationPermissionCompleted and simply delegates to that function.
     */
    @set:JvmName("assignIsNotificationPermissionCompleted") var isNotificationPermissionCompleted: Boolean
        get() = (Preferences.GetSharedPreference(NOTIFICATION_PERMISSION_COMPLETED, "false") ?: "false").toBoolean()
        set(value) = setNotificationPermissionCompleted(value)

    fun setNotificationPermissionCompleted(completed: Boolean) {
        Preferences.SetSharedPreference(NOTIFICATION_PERMISSION_COMPLETED, completed.toString())
    }

    /**
     * The property and the function below write the same key. The setter is renamed for the same
     * JVM clash reason as the other assign* setters.
     */
    @set:JvmName("assignIsNotificationEventHandledByChildActivity") var isNotificationEventHandledByChildActivity: Boolean
        get() = (Preferences.GetSharedPreference(NOTIFICATION_EVENT_HANDLED_BY_CHILD_ACTIVITY, "false") ?: "false").toBoolean()
        set(value) = setNotificationEventHandledByChildActivity(value)

    fun setNotificationEventHandledByChildActivity(handled: Boolean) {
        Preferences.SetSharedPreference(NOTIFICATION_EVENT_HANDLED_BY_CHILD_ACTIVITY, handled.toString())
    }

    /**
     * Both this property and notificationSettingsRedirectPending below are backed by
     * NOTIFICATION_SETTINGS_REDIRECT_PENDING. A write through either one is seen by the other.
     */
    @set:JvmName("assignIsNotificationSettingsRedirectPending") var isNotificationSettingsRedirectPending: Boolean
        get() = (Preferences.GetSharedPreference(NOTIFICATION_SETTINGS_REDIRECT_PENDING, "false") ?: "false").toBoolean()
        set(value) = setNotificationSettingsRedirectPending(value)

    /**
     * This is an alias on the same key. Its default accessor names would be
     * getNotificationSettingsRedirectPending and setNotificationSettingsRedirectPending, and the
     * setter name clashes with the explicit function, so both accessors get new JVM names.
     */
    var notificationSettingsRedirectPending: Boolean @JvmName("notificationSettingsRedirectPendingValue") get() = isNotificationSettingsRedirectPending
        @JvmName("notificationSettingsRedirectPendingAssign") set(value) = setNotificationSettingsRedirectPending(value)

    fun setNotificationSettingsRedirectPending(pending: Boolean) {
        Preferences.SetSharedPreference(NOTIFICATION_SETTINGS_REDIRECT_PENDING, pending.toString())
    }

    /**
     * This writes the epoch milliseconds to the persistent store only. The in-memory appOpenTimeMs
     * used by secondsSinceAppOpen is left unchanged.
     */
    fun saveAppOpenTimeMs(time: Long) {
        Preferences.SetSharedPreference(NOTIFICATION_APP_OPEN_TIME_MS, time.toString())
    }

    /**
     * This returns 0 when nothing was saved or the stored text is not a valid long.
     */
    val savedAppOpenTimeMs: Long
        get() = (Preferences.GetSharedPreference(NOTIFICATION_APP_OPEN_TIME_MS, "0") ?: "0").toLongOrNull() ?: 0L

    @JvmName("secondsSinceAppOpenCall") fun getSecondsSinceAppOpen() = secondsSinceAppOpen
    val secondsSinceAppOpen: Long
        get() {
            // Until appOpenTimeMs is set, this returns 0 instead of the time since the epoch. The
            // division truncates, so appOpenTimeMs = 10,000 with the clock at 75,500 gives 65,500
            // / 1000 = 65 seconds.
            if (appOpenTimeMs == 0L) return 0L
            return (System.currentTimeMillis() - appOpenTimeMs) / 1000L
        }

    /**
     * This is backed by LOCATION_SETTINGS_REDIRECT_PENDING. The setter is renamed so it doesn't
     * collide with setLocationSettingsRedirectPending.
     */
    @set:JvmName("assignIsLocationSettingsRedirectPending") var isLocationSettingsRedirectPending: Boolean
        get() = (Preferences.GetSharedPreference(LOCATION_SETTINGS_REDIRECT_PENDING, "false") ?: "false").toBoolean()
        set(value) = setLocationSettingsRedirectPending(value)

    fun setLocationSettingsRedirectPending(pending: Boolean) {
        Preferences.SetSharedPreference(LOCATION_SETTINGS_REDIRECT_PENDING, pending.toString())
    }

    /**
     * This reads "unknown" when nothing has been stored. Any other text is returned as written,
     * with no check of its value.
     */
    @set:JvmName("assignLastLocationPermissionLevel") var lastLocationPermissionLevel: String
        get() = Preferences.GetSharedPreference(LAST_LOCATION_PERMISSION_LEVEL, "unknown") ?: "unknown"
        set(value) = setLastLocationPermissionLevel(value)

    fun setLastLocationPermissionLevel(level: String) {
        Preferences.SetSharedPreference(LAST_LOCATION_PERMISSION_LEVEL, level)
    }

    /**
     * No explicit functions share this name, so the accessors keep the default JVM names
     * isNotificationPermissionGranted and setNotificationPermissionGranted.
     */
    var isNotificationPermissionGranted: Boolean
        get() = (Preferences.GetSharedPreference(
            IS_NOTIFICATION_PERMISSION_ALREADY_GRANTED, "false"
        ) ?: "false").toBoolean()
        set(granted) {
            Preferences.SetSharedPreference(
                IS_NOTIFICATION_PERMISSION_ALREADY_GRANTED, granted.toString()
            )
        }

    /**
     * This clears only the don't-miss-out, location-completed and notification-completed flags.
     * The redirect-pending flags, the last location level and the granted flag keep their values.
     */
    fun resetPermissionFlowState() {
        setDontMissOutShown(false)
        setLocationPermissionCompleted(false)
        setNotificationPermissionCompleted(false)
    }
    //endregion

    //region BASIC_FLAGS
    @set:JvmName("assignGettingStartedShown") var isGettingStartedShown: Boolean
        get() = "true" == Preferences.GetSharedPreference(GETTING_STARTED_SHOWN, "false")
        set(isShown) {
            // The getter compares with "true" exactly instead of using toBoolean, so only this
            // exact lowercase spelling reads as shown.
            Preferences.SetSharedPreference(GETTING_STARTED_SHOWN, if (isShown) "true" else "false")
        }

    @set:JvmName("assignWelcomeScreenDisplayed") var isWelcomeScreenDisplayed: Boolean
        get() = "true" == Preferences.GetSharedPreference(IS_WELCOME_SCREEN_DISPLAYED, "false")
        set(isShown) {
            Preferences.SetSharedPreference(IS_WELCOME_SCREEN_DISPLAYED, if (isShown) "true" else "false")
        }

    fun setGettingStartedShown(isShown: Boolean) { isGettingStartedShown = isShown }
    fun setWelcomeScreenDisplayed(isShown: Boolean) { isWelcomeScreenDisplayed = isShown }

    /**
     * This is a public key constant placed with the login helpers that use it.
     */
    const val USER_LOGIN_TOKEN = "user_login_token"
    @JvmName("isUserLoggedInCall") fun isUserLoggedIn() = isUserLoggedIn
    /**
     * The token is trimmed first, so a token made only of whitespace counts as logged out. The
     * result follows whatever setLoginToken last stored.
     */
    val isUserLoggedIn: Boolean
        get() = getLoginToken().trim().length > 0

    /**
     * This returns an empty string rather than null when no token is stored, so callers such as
     * isUserLoggedIn can trim it directly.
     */
    fun getLoginToken(): String {
        return Preferences.GetSharedPreference(USER_LOGIN_TOKEN, "") ?: ""
    }

    fun setLoginToken(loginToken: String) {
        Preferences.SetSharedPreference(USER_LOGIN_TOKEN, loginToken)
    }

    /**
     * Whether debugging mode is enabled, as determined by [UtilityHelper].
     */
    val debugEnabled: Boolean
        get() = UtilityHelper.isInDebugMode()

    /**
     * This is the debugging enabled flag the user has manually set in preferences
     */
    fun getDebugPreferenceEnabled(): Boolean {
        return (Preferences.GetSharedPreference(APP_DEBUG_ENABLED, "false") ?: "false").toBoolean()
    }

    fun setDebugPreferenceEnabled(enabled: Boolean) {
        // Disabling writes null rather than "false". The getter falls back to "false" whenever the
        // store returns null, so both paths read as disabled.
        Preferences.SetSharedPreference(APP_DEBUG_ENABLED, if (enabled) "true" else null)
    }

    /**
     * This returns 0 when the count is missing or not a valid integer. isNewInstall depends on
     * that zero.
     */
    fun getLaunchCount(): Int {
        return (Preferences.GetSharedPreference(APP_LAUNCH_COUNT, "0") ?: "0").toIntOrNull() ?: 0
    }

    /**
     * This is an alias over getLaunchCount and setLaunchCount. Its accessors are renamed because
     * their default JVM names would be exactly those two functions.
     */
    var launchCount: Int @JvmName("launchCountValue") get() = getLaunchCount()
        @JvmName("launchCountAssign") set(value) = setLaunchCount(value)

    fun setLaunchCount(launchCount: Int) {
        Preferences.SetSharedPreference(APP_LAUNCH_COUNT, launchCount.toString())
    }

    /**
     * This is true while the stored launch count is 0 or unreadable. It becomes false as soon as
     * any caller stores a nonzero count through setLaunchCount or launchCount.
     */
    val isNewInstall: Boolean
        get() = getLaunchCount() == 0

    /**
     * This delegates to Preferences for both reading and writing. No key in this object is
     * involved.
     */
    @JvmName("isExistingUserCall") fun isExistingUser() = isExistingUser
    var isExistingUser: Boolean
        get() = Preferences.isExistingUser()
        set(existingUser) {
            Preferences.setExistingUser(existingUser)
        }

    @JvmName("isAppInstalledFromFirebaseCall") fun isAppInstalledFromFirebase() = isAppInstalledFromFirebase
    val isAppInstalledFromFirebase: Boolean
        get() = Preferences.isAppInstalledFromFirebase()

    /**
     * Returns if app logging is enabled
     * @return If app logging is enabled
     * @see GetAppLogcatLoggingEnabled
     */
    fun GetAppLoggingEnabled(): Boolean {
        return Preferences.GetAppLoggingEnabled()
    }

    /**
     * Returns if app logging is enabled for logcat logging
     * @return If app logging is enabled
     */
    fun GetAppLogcatLoggingEnabled(): Boolean {
        return Preferences.GetAppLogcatLoggingEnabled()
    }

    /**
     * This is true if either of the two Retro onboarding flags has ever been set.
     */
    fun LifetimeUser(): Boolean {
        return GetOnboardingAudioSourcesCompleteRetro() || GetOnboardingCompleteRetro()
    }

    fun GetOnboardingAudioSourcesCompleteRetro(): Boolean {
        return (Preferences.GetSharedPreference(ONBOARDING_AUDIO_SOURCES_COMPLETE_RETRO, "false") ?: "false")
            .toBoolean()
    }

    /**
     * Only "true" is ever written here, and no function in this object clears this flag or the one
     * set by SetOnboardingCompleteRetro.
     */
    fun SetOnboardingAudioSourcesCompleteRetro() {
        Preferences.SetSharedPreference(ONBOARDING_AUDIO_SOURCES_COMPLETE_RETRO, "true")
    }

    fun GetOnboardingCompleteRetro(): Boolean {
        return (Preferences.GetSharedPreference(ONBOARDING_COMPLETE_RETRO, "false") ?: "false").toBoolean()
    }

    fun SetOnboardingCompleteRetro() {
        Preferences.SetSharedPreference(ONBOARDING_COMPLETE_RETRO, "true")
    }

    fun GetOnboardingCompleted(): Boolean {
        return (Preferences.GetSharedPreference(ONBOARDING_COMPLETED, "false") ?: "false").toBoolean()
    }

    fun SetOnboardingCompleted(value: Boolean) {
        Preferences.SetSharedPreference(ONBOARDING_COMPLETED, value.toString())
    }

    fun GetOnboardingCompleteSubscription(): Boolean {
        return (Preferences.GetSharedPreference(ONBOARDING_COMPLETED_SUBSCRIPTION, "false") ?: "false")
            .toBoolean()
    }

    fun SetOnboardingCompletedSubscription(value: Boolean) {
        Preferences.SetSharedPreference(ONBOARDING_COMPLETED_SUBSCRIPTION, value.toString())
    }

    private const val MIXER_ACCESSED_FROM_PLAYER = "mixer_accessed_from_player"
    fun GetMixerAccessedFromPlayer(): Boolean {
        return (Preferences.GetSharedPreference(MIXER_ACCESSED_FROM_PLAYER, "false") ?: "false")
            .toBoolean()
    }

    fun SetMixerAccessedFromPlayer(value: Boolean) {
        Preferences.SetSharedPreference(MIXER_ACCESSED_FROM_PLAYER, value.toString())
    }

    /**
     * This allows the dialog while fewer than three showings have been recorded. After
     * ShowedLocationDialog has run three times the count is 3 and this returns false for good.
     */
    fun ShouldShowLocationDialog(): Boolean {
        val value =
            (Preferences.GetSharedPreference(LOCATION_DIALOG_COUNT, "0") ?: "0").toIntOrNull() ?: 0
        return value < 3
    }

    /**
     * This adds one to the stored count. An unreadable value counts as 0, so it restarts at 1.
     */
    fun ShowedLocationDialog() {
        val value =
            (Preferences.GetSharedPreference(LOCATION_DIALOG_COUNT, "0") ?: "0").toIntOrNull() ?: 0
        Preferences.SetSharedPreference(LOCATION_DIALOG_COUNT, (value + 1).toString())
    }

    /**
     * Both a count limit and a 24-hour gap must hold. For example, with a count of 2 and a last
     * play 5 hours ago this returns false, and with a last play 25 hours ago it returns true.
     */
    fun ShouldPlayApproximateLiveCommercialBreakVoiceOver(): Boolean {
        val hidden = (Preferences.GetSharedPreference(
            LIVE_COMMERCIAL_BREAK_VOICE_OVER_PLAYED_COUNT, "0"
        ) ?: "0").toIntOrNull() ?: 0
        // Once the count reaches 3, or Int.MAX_VALUE after a cancel, the timestamp is not checked
        // and the answer is false.
        val ret = hidden < 3
        if (ret) {
            val lastPlayed =
                (Preferences.GetSharedPreference(LIVE_COMMERCIAL_BREAK_VOICE_OVER_LAST_PLAYED, "0") ?: "0")
                    .toLongOrNull() ?: 0L
            // A last-played value of 0 means never played, so the first play is never held back by
            // the 24-hour rule. The constant 24 * 60 * 60 * 1000 is 86,400,000 ms.
            if (lastPlayed != 0L && System.currentTimeMillis() - lastPlayed < 24 * 60 * 60 * 1000
            ) {
                return false
            }
        }
        return ret
    }

    @JvmOverloads
    fun PlayedApproximateLiveCommercialBreakVoiceOver(cancel: Boolean = false) {
        val played = (Preferences.GetSharedPreference(
            LIVE_COMMERCIAL_BREAK_VOICE_OVER_PLAYED_COUNT, "0"
        ) ?: "0").toIntOrNull() ?: 0
        // A cancel sets the count to Int.MAX_VALUE, which is never below 3.
        // ShouldPlayApproximateLiveCommercialBreakVoiceOver then returns false from then on.
        val playedValue: Int = if (cancel) Int.MAX_VALUE else played + 1
        Preferences.SetSharedPreference(
            LIVE_COMMERCIAL_BREAK_VOICE_OVER_PLAYED_COUNT, playedValue.toString()
        )
        // The last-played time is stamped on every call, including a cancel.
        Preferences.SetSharedPreference(
            LIVE_COMMERCIAL_BREAK_VOICE_OVER_LAST_PLAYED, System.currentTimeMillis().toString()
        )
    }

    fun PlayedWelcomeAdReduced(): Boolean {
        return (Preferences.GetSharedPreference(WELCOME_AD_REDUCED_PLAYED, "false") ?: "false").toBoolean()
    }

    fun WelcomeAdReducedPlayed() {
        Preferences.SetSharedPreference(WELCOME_AD_REDUCED_PLAYED, "true")
    }

    /**
     * This defaults to true, so the app asks until AskedForPostNotifications stores "false". No
     * function here sets it back to "true".
     */
    fun AskForPostNotifications(): Boolean {
        return (Preferences.GetSharedPreference(ASK_FOR_POST_NOTIFICATIONS, "true") ?: "true").toBoolean()
    }

    fun  AskedForPostNotifications() {
        Preferences.SetSharedPreference(ASK_FOR_POST_NOTIFICATIONS, "false")
    }

    /**
     * The context is a JSON object with offer_presentation_count and
     * offer_presentation_last_time_millis. If the stored JSON cannot be parsed, this returns null,
     * and the public offer functions then treat the offer as never shown and write nothing.
     */
    private fun GetSubscriptionOfferContext(): JSONObject? {
        try {
            var data = Preferences.GetSharedPreference(SUBSCRIPTION_OFFER_CONTEXT, "") ?: ""
            if (TextUtils.isEmpty(data)) {
                val ret = JSONObject()
                ret.put("offer_presentation_count", 0)
                ret.put("offer_presentation_last_time_millis", 0L)
                // The seed is saved straight away so later reads find a stored object. A last time
                // of 0 makes the first day check pass at once.
                SetSubscriptionOfferContext(ret)
                return ret
            } else {
                return JSONObject(data)
            }
        } catch (e: Exception) {

        }

        return null
    }

    /**
     * A null context is ignored, and the stored value is kept.
     */
    private fun SetSubscriptionOfferContext(subscriptionOfferContext: JSONObject?) {
        try {
            if (subscriptionOfferContext != null) {
                val data = subscriptionOfferContext.toString()
                Preferences.SetSharedPreference(SUBSCRIPTION_OFFER_CONTEXT, data)
            }
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * This returns true only when fewer than offerPresentationCount offers have been shown and at
     * least one whole day has passed since the last one. Any missing field or parse error gives
     * false.
     */
    fun ShouldShowSubscriptionsOfferDialog(offerPresentationCount: Int): Boolean {
        try {
            val subscriptionOfferContext = GetSubscriptionOfferContext()
            if (subscriptionOfferContext != null) {
                val offer_presentation_count: Int =
                    subscriptionOfferContext.getInt("offer_presentation_count")
                if (offer_presentation_count < offerPresentationCount) {
                    val ticks =
                        subscriptionOfferContext.getLong("offer_presentation_last_time_millis")
                    val percentageIntervalSinceLastDialog: Long =
                        TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - ticks)

                    if (percentageIntervalSinceLastDialog > 0) {
                        return true
                    }
                }
            }
        } catch (e: java.lang.Exception) {
        }

        return false
    }

    /**
     * Calling with no argument adds one to the stored count. Passing a number stores that number
     * instead. In both cases the current time is recorded as the last presentation.
     */
    @JvmOverloads
    fun ShowedSubscriptionsOfferDialog(offerPresentationCount: Int? = null) {
        try {
            val subscriptionOfferContext = GetSubscriptionOfferContext()
            if (subscriptionOfferContext != null) {
                // A count of 2 becomes 3 here. Any exception, such as a missing field, is caught
                // and nothing is saved.
                if (offerPresentationCount == null) {
                    subscriptionOfferContext.put(
                        "offer_presentation_count",
                        (subscriptionOfferContext.get("offer_presentation_count") as Int) + 1
                    )
                } else {
                    subscriptionOfferContext.put(
                        "offer_presentation_count",
                        offerPresentationCount
                    )
                }
                subscriptionOfferContext.put(
                    "offer_presentation_last_time_millis",
                    System.currentTimeMillis()
                )
                SetSubscriptionOfferContext(subscriptionOfferContext)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Despite its name, this only reads the context and writes nothing. It returns true once the
     * stored count has reached offerPresentationCount.
     */
    fun ShowedFinalSubscriptionsOfferDialog(offerPresentationCount: Int): Boolean {
        try {
            val subscriptionOfferContext = GetSubscriptionOfferContext()
            if (subscriptionOfferContext != null) {
                val offer_presentation_count: Int =
                    subscriptionOfferContext.getInt("offer_presentation_count")
                if (offer_presentation_count >= offerPresentationCount) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
        }

        return false
    }

    /**
     * Passing null writes null for the key. Values are stored as text, so the Long and Boolean
     * overloads may share a key only if the reader uses the matching type.
     */
    fun SetSubscriptionReminder(key: String, value: Long?) {
        Preferences.SetSharedPreference(key, value?.toString())
    }

    fun SetSubscriptionReminder(key: String, value: Boolean) {
        Preferences.SetSharedPreference(key, value.toString())
    }

    /**
     * Text that is not a number falls back to defaultValue. For example, a stored "abc" with a
     * default of 5 returns 5.
     */
    fun GetSubscriptionReminder(key: String, defaultValue: Long): Long {
        return (Preferences.GetSharedPreference(key, defaultValue.toString()) ?: defaultValue.toString())
            .toLongOrNull() ?: defaultValue
    }

    fun GetSubscriptionReminder(key: String, defaultValue: Boolean): Boolean {
        // The value is lowercased before the comparison, so "TRUE" and "True" both read as true.
        // Any other text reads as false, even when defaultValue is true.
        return "true" == (Preferences.GetSharedPreference(key, defaultValue.toString()) ?: defaultValue.toString())
            .lowercase()
    }

    fun GetRadioPreferencesDialogShownCount(): Int {
        return (Preferences.GetSharedPreference(RADIO_PREFERENCES_DIALOG_SHOWN_COUNT, "0") ?: "0").toIntOrNull() ?: 0
    }

    fun SetRadioPreferencesDialogShownCount(shownCount: Int) {
        Preferences.SetSharedPreference(RADIO_PREFERENCES_DIALOG_SHOWN_COUNT, shownCount.toString())
    }

    fun GetRadioPreferencesDialogChanged(): Boolean {
        return (Preferences.GetSharedPreference(RADIO_PREFERENCES_DIALOG_CHANGED, "false") ?: "false").toBoolean()
    }

    fun SetRadioPreferencesDialogChanged(value: Boolean) {
        Preferences.SetSharedPreference(RADIO_PREFERENCES_DIALOG_CHANGED, value.toString())
    }

    /**
     * This returns null when nothing is stored or when the stored text is not a valid JSON object.
     */
    fun GetGoogleSignInAccount(): JSONObject? {
        try {
            var data = Preferences.GetSharedPreference(GOOGLE_SIGN_IN_ACCOUNT, null)
            if (data != null) {
                return JSONObject(data)
            }
        } catch (e: java.lang.Exception) {
        }

        return null
    }

    fun SetGoogleSignInAccount(googleSignInAccount: JSONObject?) {
        Preferences.SetSharedPreference(GOOGLE_SIGN_IN_ACCOUNT, googleSignInAccount?.toString())
    }

    fun GetAskForLocationRationale(): Boolean {
        return (Preferences.GetSharedPreference(
            ASK_FOR_LOCATION_RATIONALE, "true"
        ) ?: "true").toBoolean()
    }

    fun SetAskForLocationRationale(ask: Boolean) {
        Preferences.SetSharedPreference(ASK_FOR_LOCATION_RATIONALE, ask.toString())
    }

    /**
     * This answers whether the added-stations counter has reached maxQuota. It does not change the
     * counter.
     */
    fun GetMyStationsAddedQuota(maxQuota: Int): Boolean {
        val quota =
            (Preferences.GetSharedPreference(MY_STATIONS_ADDED_QUOTA, "0") ?: "0").toIntOrNull() ?: 0
        return quota >= maxQuota
    }

    fun SetMyStationsAddedQuota(maxQuota: Int) {
        val quota =
            (Preferences.GetSharedPreference(MY_STATIONS_ADDED_QUOTA, "0") ?: "0").toIntOrNull() ?: 0
        // The counter stops at maxQuota. With maxQuota 5, five calls take it from 0 to 5, and a
        // sixth call leaves it at 5.
        if (quota < maxQuota) {
            Preferences.SetSharedPreference(MY_STATIONS_ADDED_QUOTA, "${quota + 1}")
        }
    }

    fun SetSurveyPodcastsComing(surveyKey: String) {
        Preferences.SetSharedPreference(PODCAST_SURVEY_ID, surveyKey)
    }

    /**
     * The ID is stored as text but read back as an Int. If it is missing or not numeric, the
     * result is -1.
     */
    fun GetSurveyPodcastsComing(): Int {
        return Preferences.GetSharedPreference(PODCAST_SURVEY_ID, null)?.toIntOrNull() ?: -1
    }

    private const val PODCAST_CATALOG = "PODCAST_CATALOG_STRING"

    fun SetPodcastCatalog(catalog: String?) {
        Preferences.SetSharedPreference(PODCAST_CATALOG, catalog)
    }

    fun GetPodcastCatalog(): String {
        return Preferences.GetSharedPreference(PODCAST_CATALOG, "") ?: ""
    }

    private const val CHANNELS_CATALOG = "CHANNELS_CATALOG"

    fun SetChannelsCatalog(catalog: String) {
        Preferences.SetSharedPreference(CHANNELS_CATALOG, catalog)
    }

    fun GetChannelsCatalog(): String {
        return Preferences.GetSharedPreference(CHANNELS_CATALOG, "") ?: ""
    }


    private const val NAV_BAR_LAST_SELECTED = "NAV_BAR_LAST_SELECTED"
    fun SetNavigationBarLastSelected(value: Int) {
        Preferences.SetSharedPreference(NAV_BAR_LAST_SELECTED, value.toString())
    }

    fun GetNavigationBarLastSelected(): Int {
        val data = Preferences.GetSharedPreference(NAV_BAR_LAST_SELECTED, "0") ?: "0"
        return data.toIntOrNull() ?: 0
    }

    private const val PREFERENCES_ENABLE_AUTO_PLAY = "PREFERENCES_ENABLE_AUTO_PLAY"
    fun SetPreferencesEnableAutoPlay(enable: Boolean) {
        Preferences.SetSharedPreference(PREFERENCES_ENABLE_AUTO_PLAY, enable.toString());
    }
    fun GetPreferencesEnableAutoPlay(): Boolean {
        return (Preferences.GetSharedPreference(PREFERENCES_ENABLE_AUTO_PLAY, "false") ?: "false").toBoolean();
    }

    private const val PREFERENCES_AUTO_PLAY_STATION = "PREFERENCES_AUTO_PLAY_STATION"
    fun SetPreferencesAutoPlayStation(key: String?) {
        Preferences.SetSharedPreference(PREFERENCES_AUTO_PLAY_STATION, key);
    }
    fun GetPreferencesAutoPlayStation(): String? {
        return Preferences.GetSharedPreference(PREFERENCES_AUTO_PLAY_STATION, null);
    }

    /**
     * Every existing copy of id is removed, and id is added at the end only when checked is true.
     * Starting from ["a","b"], SetPreferencesPreferredFormatsSelected("a", true) gives ["b","a"],
     * and a false instead gives ["b"].
     */
    fun SetPreferencesPreferredFormatsSelected(id: String, checked: Boolean): List<String> {
        val toSaveArray = JSONArray()

        val currentCategories = GetPreferencesPreferredFormatsSelected()

        for (current in currentCategories) {
            if (current != id) toSaveArray.put(current)
        }

        if (checked) toSaveArray.put(id)

        SetPreferencesPreferredFormatsSelectedJSON(toSaveArray)

        // The list is read back from the store after the write, so the caller gets what was
        // actually persisted.
        return GetPreferencesPreferredFormatsSelected()
    }

    fun GetPreferencesPreferredFormatsSelected(): List<String> {
        val ret = ArrayList<String>()

        val jsonArray = GetPreferencesPreferredFormatsSelectedJSON()
        try {
            // If reading an element throws, the loop stops and the elements read before it are
            // still returned.
            for (i in 0 until jsonArray.length()) {
                val category = jsonArray.getString(i)
                ret.add(category)
            }
        } catch (e: Exception) {

        }
        return ret
    }

    /**
     * A null array writes null for the key, and the reader then treats it as an empty list.
     */
    private fun SetPreferencesPreferredFormatsSelectedJSON(selectedFormats: JSONArray?) {
        if (selectedFormats != null) {
            Preferences.SetSharedPreference(
                AppPreferences.PREFERENCES_PREFERRED_FORMATS_SELECTED,
                selectedFormats.toString()
            )
        } else {
            Preferences.SetSharedPreference(
                AppPreferences.PREFERENCES_PREFERRED_FORMATS_SELECTED,
                null
            )
        }
    }

    /**
     * This returns an empty array when nothing is stored or the stored text is not a valid JSON
     * array.
     */
    private fun GetPreferencesPreferredFormatsSelectedJSON(): JSONArray {
        var jsonArray = JSONArray()
        try {
            val str = Preferences.GetSharedPreference(
                AppPreferences.PREFERENCES_PREFERRED_FORMATS_SELECTED,
                null
            )
            if (!TextUtils.isEmpty(str)) jsonArray = JSONArray(str)
        } catch (e: Exception) {

        }
        return jsonArray
    }

    fun SetPreferencesZipCode(zipCode: String?) {
        Preferences.SetSharedPreference(
            AppPreferences.PREFERENCES_ZIP_CODE,
            zipCode
        )
    }

    fun GetPreferencesZipCode(): String {
        return Preferences.GetSharedPreference(
            AppPreferences.PREFERENCES_ZIP_CODE,
            ""
        ) ?: ""
    }

    /**
     * A non-empty key gives the stored key "<key>_audio_formats_added". A null or empty key uses
     * "audio_formats_added" alone.
     */
    fun GetAudioFormatsAdded(key: String?): MutableSet<String> {
        val prefix = if (TextUtils.isEmpty(key)) "" else "${key}_"
        val str = Preferences.GetSharedPreference(
            "${prefix}audio_formats_added",
            null
        )
        // The stored text is split on commas into a mutable set, so duplicate entries collapse. An
        // empty or missing value returns a new empty set.
        return if (!TextUtils.isEmpty(str)) str?.split(",")?.toMutableSet() as MutableSet<String> else mutableSetOf()
    }

    /**
     * This takes the prefix already built, including its underscore, and appends
     * "audio_formats_added" directly. The public overload passes the prefix, not the raw key.
     */
    private fun SetAudioFormatsAdded(key: String, formats: String?) {
        Preferences.SetSharedPreference(
            "${key}audio_formats_added",
            formats
        )
    }

    /**
     * For example, key "abc" with formats {"x","y"} stores "x,y" under "abc_audio_formats_added".
     * An empty set stores null instead and returns null.
     */
    fun SetAudioFormatsAdded(key: String?, formats: Set<String>): String? {
        val prefix = if (TextUtils.isEmpty(key)) "" else "${key}_"
        val value: String? = if (formats.isEmpty()) null else TextUtils.join(",", formats)

        SetAudioFormatsAdded(prefix, value)

        return value
    }

    /**
     * This has three outcomes: null when the key was never set or was cleared, and otherwise true
     * or false from toBoolean.
     */
    private fun GetAudioSourceEnabled(key: String?, audioSource: String): Boolean? {
        val prefix = if (TextUtils.isEmpty(key)) "" else "${key}_"
        val str = Preferences.GetSharedPreference(
            "${prefix}${audioSource}",
            null
        )
        return str?.toBoolean()
    }

    fun SetAudioSourceEnabled(key: String?, enabled: Boolean?, audioSource: String) {
        val prefix = if (TextUtils.isEmpty(key)) "" else "${key}_"

        // A null enabled writes null, which the getter reads back as null, meaning no choice made.
        // It is not read as false.
        if (enabled == null) {
            Preferences.SetSharedPreference(
                "${prefix}${audioSource}",
                null
            )
        } else {
            Preferences.SetSharedPreference(
                "${prefix}${audioSource}",
                enabled.toString()
            )
        }
    }

    /**
     * This delegates to the generic audio-source helpers, using "twitter" as the source name.
     */
    fun GetTwitterEnabled(key: String?): Boolean? {
        return GetAudioSourceEnabled(key, AppPreferences.TWITTER)
    }

    fun SetTwitterEnabled(key: String?, enabled: Boolean?) {
        SetAudioSourceEnabled(key, enabled, AppPreferences.TWITTER)
    }

    const val STATIONS = "stations"

    fun GetStations(): String? {
        return Preferences.GetSharedPreference(STATIONS, null)
    }

    fun SetStations(stations: String?) {
        Preferences.SetSharedPreference(STATIONS, stations)
    }

    /**
     * This is filled on the first GetStationByfeedCode call and reused while it is non-null.
     * SetStations does not touch it.
     */
    private var mStationsByFeedCode: Map<String, JSONObject>? = null

    fun GetStationByfeedCode(feedCode: String): JSONObject? {
        try {
            if (mStationsByFeedCode == null) {
                val ret = HashMap<String, JSONObject>()

                val data = GetStations()

                if (!TextUtils.isEmpty(data)) {
                    val jsonArray = JSONArray(data)
                    val stations = jsonArray.length()
                    for (i in 0 until stations) {
                        val station = jsonArray.getJSONObject(i)
                        // If General.GetText yields null for a station, that station is stored
                        // under the empty-string key.
                        val feedCodeStation: String = General.GetText(station, "feed_code") ?: ""
                        // When two stations share a feed_code, the later one in the array replaces
                        // the earlier one in the map.
                        ret.put(feedCodeStation, station)
                    }
                }

                // The cache is assigned only after the whole array parses. If an exception is
                // thrown partway, the cache stays null and the next call tries again.
                mStationsByFeedCode = ret
            }

            if (mStationsByFeedCode != null) {
                return mStationsByFeedCode!!.get(feedCode)
            }
        } catch (e: java.lang.Exception) {

        }

        return null
    }

    fun GetCurrentStation(): String? {
        return Preferences.GetSharedPreference(CURRENT_STATION, null)
    }

    fun SetCurrentStation(key: String?) {
        Preferences.SetSharedPreference(CURRENT_STATION, key)
    }

    private const val SHOW_STATION_NEWS = "show_station_news"
    fun GetShowStationNews(): Boolean {
        return (Preferences.GetSharedPreference(SHOW_STATION_NEWS, "false") ?: "false").toBoolean()
    }

    /**
     * This appends without checking for an existing entry with the same feed_code, so the same
     * station can end up in the list twice. On any JSON error nothing is saved.
     */
    fun AddFavoriteStation(station: JSONObject) {
        try {
            val jsonArray: JSONArray
            val favorites: String? = GetFavoriteStations()
            if (TextUtils.isEmpty(favorites)) {
                jsonArray = JSONArray()
            } else {
                jsonArray = JSONArray(favorites)
            }

            jsonArray.put(station)

            SetFavoriteStations(jsonArray.toString())
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Every entry whose feed_code matches is replaced, and order is kept. If nothing matches, the
     * list is saved unchanged and the station is not added.
     */
    fun ReplaceFavoriteStation(feedCode: String, station: JSONObject) {
        try {
            val jsonArray: JSONArray
            val favorites: String? = GetFavoriteStations()
            if (TextUtils.isEmpty(favorites)) {
                jsonArray = JSONArray()
            } else {
                jsonArray = JSONArray(favorites)
            }

            val jsonArrayReturn = JSONArray()

            for (j in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(j)
                if (General.GetText(item, "feed_code") == feedCode) {
                    jsonArrayReturn.put(station)
                } else {
                    jsonArrayReturn.put(item)
                }
            }

            SetFavoriteStations(jsonArrayReturn.toString())
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * This removes all entries with a matching feed_code and keeps the order of the rest.
     */
    fun RemoveFavoriteStation(feedCode: String) {
        try {
            val jsonArray: JSONArray
            val favorites: String? = GetFavoriteStations()
            if (TextUtils.isEmpty(favorites)) {
                jsonArray = JSONArray()
            } else {
                jsonArray = JSONArray(favorites)
            }

            val jsonArrayReturn = JSONArray()

            for (j in 0 until jsonArray.length()) {
                val station = jsonArray.getJSONObject(j)
                if (General.GetText(station, "feed_code") != feedCode) {
                    jsonArrayReturn.put(station)
                }
            }

            SetFavoriteStations(jsonArrayReturn.toString())
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * This returns the feed_code of the first favorite. It returns null when there are no
     * favorites or when getString throws because that field is missing.
     */
    fun GetNewCurrentFavoriteStation(): String? {
        try {
            val data = GetFavoriteStations()
            if (TextUtils.isEmpty(data)) {
                return null
            }
            val jsonArray = JSONArray(data)
            val stations = jsonArray.length()
            if (stations > 0) {
                return jsonArray.getJSONObject(0).getString("feed_code")
            }
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * This returns the JSON text of the first favorite whose feed_code matches, or null when none
     * matches or parsing fails.
     */
    fun GetFavoriteStation(feedCode: String): String? {
        try {
            val rtn: JSONArray
            val data = GetFavoriteStations()
            if (TextUtils.isEmpty(data)) {
                rtn = JSONArray()
            } else {
                rtn = JSONArray(data)
            }
            val stations = rtn.length()

            for (i in 0 until stations) {
                val station = rtn.getJSONObject(i)
                if (General.GetText(station, "feed_code") == feedCode) {
                    return station.toString()
                }
            }
        } catch (e: java.lang.Exception) {
        }
        return null
    }

    /**
     * This builds a comma-separated list of feed codes in stored order, for example "A,B". If
     * parsing fails partway, the part already built is returned.
     */
    fun GetFavoriteStationFeedCodes(): String {
        var ret = ""
        try {
            val rtn: JSONArray
            val data = GetFavoriteStations()
            if (TextUtils.isEmpty(data)) {
                rtn = JSONArray()
            } else {
                rtn = JSONArray(data)
            }
            val stations = rtn.length()

            for (i in 0 until stations) {
                val station = rtn.getJSONObject(i)
                val feedCode: String? = General.GetText(station, "feed_code")
                // A comma is added only when ret is not empty. If the first station has no code,
                // no leading comma appears, but a missing code later in the list leaves an empty
                // field, as in "A,,B".
                if (!TextUtils.isEmpty(ret)) ret += ","
                ret += General.GetText(station, "feed_code") ?: ""
            }
        } catch (e: java.lang.Exception) {
        }
        return ret
    }

    fun GetFavoriteStations(): String? {
        return Preferences.GetSharedPreference(FAVORITE_STATIONS, null)
    }

    /**
     * This returns the stations parsed before any error, or an empty list when nothing is stored.
     */
    fun GetFavoriteStationsList(): MutableList<JSONObject> {
        val rtn = ArrayList<JSONObject>()
        try {
            val data = GetFavoriteStations()
            if (!TextUtils.isEmpty(data)) {
                val jsonArray = JSONArray(data)
                val stations = jsonArray.length()
                for (i in 0 until stations) {
                    val station = jsonArray.getJSONObject(i)
                    rtn.add(station)
                }
            }
        } catch (e: java.lang.Exception) {

        }
        return rtn
    }

    fun SetFavoriteStations(stations: String?) {
        Preferences.SetSharedPreference(FAVORITE_STATIONS, stations)
    }

    /**
     * This overwrites the whole favorites list with the given objects. An empty list stores "[]"
     * rather than null.
     */
    fun SetFavoriteStationsList(stations: List<JSONObject>) {
        val rtn = JSONArray()
        for (station in stations) {
            rtn.put(station)
        }
        Preferences.SetSharedPreference(FAVORITE_STATIONS, rtn.toString())
    }

    /**
     * The caller supplies the key here, unlike the other favorite functions, which all use
     * FAVORITE_STATIONS.
     */
    fun GetFavoriteStationOld(key: String): String? {
        return Preferences.GetSharedPreference(key, null)
    }

    fun SetFavoriteStationOld(key: String, station: String?) {
        Preferences.SetSharedPreference(key, station)
    }

    private const val ENABLE_DISABLE_DEBUG = "ENABLE_DISABLE_DEBUG"

    /**
     * This flag is stored as "Yes" or "No". It is a separate key and encoding from
     * APP_DEBUG_ENABLED.
     */
    fun setEnableDisableDebug(isDebug: Boolean) {
        Preferences.SetSharedPreference(ENABLE_DISABLE_DEBUG, if (isDebug) "Yes" else "No")
    }

    fun getEnableDisableDebug(): Boolean {
        return Preferences.GetSharedPreference(ENABLE_DISABLE_DEBUG, "No") == "Yes"
    }

    private const val DYNAMIC_HOME_SCREEN = "DYNAMIC_HOME_SCREN"
    fun saveDynamicHomeStr(dataInStr: String?) {
        Preferences.SetSharedPreference(DYNAMIC_HOME_SCREEN, dataInStr)
    }

    fun readDynamicHomeStr(): String {
        return Preferences.GetSharedPreference(DYNAMIC_HOME_SCREEN, "") ?: ""
    }

    /**
     * This returns 0 until SetLastForegroundTime has stored an epoch time, and also when the
     * stored text is not a number.
     */
    fun GetLastForegroundTime(): Long {
        return (Preferences.GetSharedPreference(
            USER_SESSION_LAST_FOREGROUND_PLAY_TIME,
            "0"
        ) ?: "0").toLongOrNull() ?: 0
    }

    /**
     * This stamps the current epoch milliseconds. No argument is taken, so the time recorded is
     * always the moment of the call.
     */
    fun SetLastForegroundTime() {
        val milis: String = (System.currentTimeMillis()).toString()
        Preferences.SetSharedPreference(USER_SESSION_LAST_FOREGROUND_PLAY_TIME, milis)
    }

    fun GetLastAudioStopTime(): Long {
        return (Preferences.GetSharedPreference(
            USER_SESSION_LAST_AUDIO_STOP_TIME,
            "0"
        ) ?: "0").toLongOrNull() ?: 0
    }

    /**
     * This stamps the current epoch milliseconds, and GetLastAudioStopTime reads the same key
     * back, with 0 when unset.
     */
    fun SetLastAudioStopTime() {
        val milis: String = (System.currentTimeMillis()).toString()
        Preferences.SetSharedPreference(USER_SESSION_LAST_AUDIO_STOP_TIME, milis)
    }


    fun getIsMoreExploreDisplayed(): Boolean {
        return (Preferences.GetSharedPreference(IS_MORE_EXPLORE_DISPLAYED, "false") ?: "false")
            .toBoolean()
    }

    fun setIsMoreExploreDisplayed(value: Boolean) {
        Preferences.SetSharedPreference(IS_MORE_EXPLORE_DISPLAYED, value.toString())
    }

    fun getIsDiscoverTrackDisplayed(): Boolean {
        return (Preferences.GetSharedPreference(IS_DISCOVER_TRACK_DISPLAYED, "false") ?: "false")
            .toBoolean()
    }

    fun setIsDisplayTrackDisplayed(value: Boolean) {
        Preferences.SetSharedPreference(IS_DISCOVER_TRACK_DISPLAYED, value.toString())
    }
    //endregion

}
