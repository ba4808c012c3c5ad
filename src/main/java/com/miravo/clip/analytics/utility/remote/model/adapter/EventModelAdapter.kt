/*
 * Builds analytics events as JSON payloads and sends them out. Each public event method fills a
 * JSONObject with its own fields and hands it to post. post adds session and subscription context,
 * starts an EventTask on the shared thread pool, and then mirrors the event to the third-party
 * loggers in General. Artist and track events go through postPipelineOnly instead, and
 * postFaidrEvent skips both and logs an enriched copy straight to
 * General.LogFirebaseAnalyticsEvent. Start and stop pairs share timestamps held in the companion
 * object: a start stores the current epoch seconds, and the matching stop reads that value and
 * subtracts it to report a duration.
 */
package com.miravo.clip.analytics.utility.remote.model.adapter

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.task.EventTask
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * mEventListener is passed unchanged to every EventTask that post and postPipelineOnly create. It
 * may be null, which is also the default, so the adapter can be built with no callback at all.
 */
class EventModelAdapter(private val mEventListener: IEventModelCallback? = null) : IEventModel {
    /**
     * Recomputed on every read, never cached. It asks the package manager for this app's own
     * package through the context that Preferences supplies and returns versionName. It returns
     * "unknown" when versionName is null or when any step of the lookup throws.
     */
    private val appVersion: String
        get() {
            var version: String?
            try {
                val context = Preferences.GetContext()
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                )
                version = packageInfo.versionName
                if (version == null) {
                    version = "unknown"
                }
            } catch (e: Exception) {
                version = "unknown"
            }
            return version
        }

    /***********************************************************************************
     * Events
     */ // App events
    override fun flush(isFinishing: Boolean) {
        // When finishing, the flush is deferred by ten seconds on the main looper instead of being
        // sent now. The deferred block flushes and then clears both stored session ids. Because
        // the Handler is bound to the main looper, this can be called from any thread, and the
        // block always runs on the main thread. Otherwise the flush goes out at once and the
        // session ids are left untouched.
        if (isFinishing) {

            val handler = Handler(Looper.getMainLooper())
            val delayInMilliseconds = 10000L // 10 seconds
            // The flush is dispatched before the ids are cleared. The flush payload never receives
            // session fields, because post skips enrichment for EVENT_FLUSH. Any event posted
            // after the clear picks up whatever Preferences returns once the ids are gone.
            handler.postDelayed({
                flush()

                // reset session id
                Preferences.ClearSessionId()
                Preferences.ClearUserSessionId()

            }, delayInMilliseconds)
        } else {
            flush()
        }
    }

    /**
     * Posts an empty payload under EVENT_FLUSH with cache false, the only call in this class that
     * passes false. post recognises this name: it skips the context fields, hands EventTask a
     * non-empty URL, and suppresses third-party logging.
     */
    private fun flush() {
        // event immediately post that will flush cached events
        post(EVENT_FLUSH, JSONObject(), false)
    }

    /**
     * This path does not use post. The payload never reaches EventTask or the AppsFlyer, Mixpanel
     * and CleverTap calls. Only General.LogFirebaseAnalyticsEvent receives it, under the name
     * payload.eventName.firebaseName, so the screen name and duration arrive there unprefixed.
     */
    override fun postFaidrEvent(payload: FaidrEventPayload) {

        Log.d("PFE001", "postFaidrEvent: $payload")

        // Easy to read log
        when (payload) {
            is FaidrEventPayload.ScreenViewStart ->
                Log.d("ScreenViewEvent", "screen_view_start | screen_name=${payload.screenName.firebaseValue}")
            is FaidrEventPayload.ScreenViewEnd ->
                Log.d(
                    "ScreenViewEvent",
                    "screen_view_end | screen_name=${payload.screenName.firebaseValue} | duration_seconds=${payload.durationSeconds}"
                )
            else -> {
                // ignore
            }
        }

        // payloadWithGlobalParams works on a copy, so the payload's own JSON is left unchanged.
        // The copy gains uuid, session_id, app_version, platform and environment, overwriting any
        // keys of the same name that toJson produced.
        val contextual = payloadWithGlobalParams(payload.toJson())
        General.LogFirebaseAnalyticsEvent(payload.eventName.firebaseName, contextual)
    }


    /**
     * Like every parameterless overload in this class, this delegates with car = false, so callers
     * that have no car context report false.
     */
    override fun eventAppStart() {
        eventAppStart(false)
    }

    /**
     * Stores the current epoch seconds as the app start, overwriting any start that was never
     * paired with a stop. The same string is sent as start_time, so the later app_stop carries an
     * identical start_time and the two events can be matched.
     */
    override fun eventAppStart(car: Boolean) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)
            eventData.put("start_time", EventModelAdapter.Companion.setStartTimeSeconds())

            post(EVENT_APP_START, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventAppStop() {
        eventAppStop(false)
    }

    /**
     * Consumes the stored start: getStartTimeSeconds returns it and resets the slot to null. If no
     * start was recorded, or an earlier stop already consumed it, nothing is posted. Example:
     * start stored as "1000" and stop at 1125 s gives start_time "1000" and duration "125". A
     * second stop straight after finds null and sends nothing.
     */
    override fun eventAppStop(car: Boolean) {
        val eventData = JSONObject()
        try {
            val startTimeSeconds: String? = EventModelAdapter.Companion.getStartTimeSeconds()
            if (startTimeSeconds != null) {
                eventData.put("car", car)
                eventData.put("start_time", startTimeSeconds)
                eventData.put("duration", EventModelAdapter.Companion.getOpenDurationSeconds(startTimeSeconds))

                post(EVENT_APP_STOP, eventData, true)
            }
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventAppStartFocus() {
        eventAppStartFocus(false)
    }

    /**
     * Sets the shared focus flag first, which arms eventAppStopFocus. The focus start is
     * overwritten on every call, so repeated focus events without an unfocus between them measure
     * from the latest one.
     */
    override fun eventAppStartFocus(car: Boolean) {
        val eventData = JSONObject()
        try {
            EventModelAdapter.Companion.APP_HAS_FOCUS = true

            eventData.put("car", car)
            eventData.put("start_time", EventModelAdapter.Companion.setFocusStartTimeSeconds())

            post(EVENT_APP_START_FOCUS, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventAppStopFocus() {
        eventAppStopFocus(false)
    }

    /**
     * Reports only while APP_HAS_FOCUS is true and a focus start exists, then clears the flag, so
     * a second unfocus without a new focus is dropped. Unlike the app and stream pairs, the focus
     * start is read but not cleared. getFocusDurationSeconds reads the field again rather than the
     * local copy. Example: focus at "2000" and unfocus at 2030 gives duration "30".
     */
    override fun eventAppStopFocus(car: Boolean) {
        val eventData = JSONObject()
        try {
            if (EventModelAdapter.Companion.APP_HAS_FOCUS) {
                val startTimeSeconds: String? = EventModelAdapter.Companion.getFocusStartTimeSeconds()
                if (startTimeSeconds != null) {
                    EventModelAdapter.Companion.APP_HAS_FOCUS = false

                    eventData.put("car", car)
                    eventData.put("start_time", startTimeSeconds)
                    eventData.put("duration", EventModelAdapter.Companion.getFocusDurationSeconds())

                    post(EVENT_APP_UNFOCUS, eventData, true)
                }
            }
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    /**
     * Every app-area method posts EVENT_APP_AREA_VIEWED with an app_area string.
     * postThirdPartyEvents then also logs a second name built from that string, here
     * app_area_viewed_on_demand. channel_id travels only in the payload and is not part of that
     * name.
     */
    override fun setEventAppAreaViewedOnDemand(channelId: String) {
        val eventData = JSONObject()
        try {
            val appArea = "on_demand"

            eventData.put("app_area", appArea)
            eventData.put("channel_id", channelId)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    /**
     * Same shape as the other fixed-area methods; only the app_area value differs. That value
     * becomes the suffix of the unrolled third-party name, for example
     * app_area_viewed_onboarding_all.
     */
    override fun setEventAppAreaViewedOnboardingAll() {
        val eventData = JSONObject()
        try {
            val appArea = "onboarding_all"

            eventData.put("app_area", appArea)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun setEventAppAreaViewedOnboardingStart() {
        val eventData = JSONObject()
        try {
            val appArea = "onboarding_start"

            eventData.put("app_area", appArea)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    /**
     * The underscores and digits in the area string go into the unrolled name verbatim, giving
     * app_area_viewed_mid_trial_reminder_1_week.
     */
    override fun setEventAppAreaViewedMidTrialReminder1Week() {
        val eventData = JSONObject()
        try {
            val appArea = "mid_trial_reminder_1_week"

            eventData.put("app_area", appArea)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun setEventAppAreaViewedMidTrialReminder1WeekUnused() {
        val eventData = JSONObject()
        try {
            val appArea = "mid_trial_reminder_1_week_unused"

            eventData.put("app_area", appArea)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun setEventAppAreaViewedFreeTrialExpired() {
        val eventData = JSONObject()
        try {
            val appArea = "free_trial_expired"

            eventData.put("app_area", appArea)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    /**
     * Shared body for every contest screen: appArea selects the screen and contestType is carried
     * unchanged. Example: setEventAppAreaViewedContestWinnerModal("x") posts app_area
     * "contest_winner_modal" with contest_type "x". The third parties receive both app_area_viewed
     * and app_area_viewed_contest_winner_modal, each with contest_type in the payload.
     */
    private fun setEventAppAreaViewedContest(appArea: String, contestType: String) {
        val eventData = JSONObject()
        try {
            eventData.put("app_area", appArea)
            eventData.put("contest_type", contestType)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun setEventAppAreaViewedContestIntroModal(contestType: String) {
        setEventAppAreaViewedContest("contest_intro_modal", contestType)
    }

    override fun setEventAppAreaViewedContestTermsAndConditions(contestType: String) {
        setEventAppAreaViewedContest("contest_terms_and_conditions", contestType)
    }

    override fun setEventAppAreaViewedContestEnrollmentConfirmation(contestType: String) {
        setEventAppAreaViewedContest("contest_enrollment_confirmation", contestType)
    }

    override fun setEventAppAreaViewedContestSettings(contestType: String) {
        setEventAppAreaViewedContest("contest_settings", contestType)
    }

    override fun setEventAppAreaViewedContestSettingsOptOutConfirmationModal(contestType: String) {
        setEventAppAreaViewedContest("contest_settings_opt_out_confirmation_modal", contestType)
    }

    override fun setEventAppAreaViewedContestWinnerModal(contestType: String) {
        setEventAppAreaViewedContest("contest_winner_modal", contestType)
    }

    override fun setEventAppAreaViewedContestWebClaimForm(contestType: String) {
        setEventAppAreaViewedContest("contest_web_claim_form", contestType)
    }

    override fun setEventAppAreaViewedContestOptOutConfirmationModal(contestType: String) {
        setEventAppAreaViewedContest("contest_opt_out_confirmation_modal", contestType)
    }

    /**
     * Written out in full rather than through a helper. The payload holds only app_area, so the
     * unrolled name is app_area_viewed_existing_subscriber_preference_modal.
     */
    override fun setEventAppAreaViewedExistingSubscriberPreferenceModal() {
        val eventData = JSONObject()
        try {
            val appArea = "existing_subscriber_preference_modal"

            eventData.put("app_area", appArea)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun setEventAppAreaViewedNewSubscriberPreferenceModal() {
        val eventData = JSONObject()
        try {
            val appArea = "new_subscriber_preference_modal"

            eventData.put("app_area", appArea)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun setEventAppAreaViewedRadioPreferencesInfoModal() {
        val eventData = JSONObject()
        try {
            val appArea = "radio_preferences_info_modal"

            eventData.put("app_area", appArea)

            post(EVENT_APP_AREA_VIEWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventAppError(
        failureCode: String,
        failureReason: String
    ) {
        eventAppError(false, failureCode, failureReason)
    }

    /**
     * failure_code and failure_reason are passed through as given. Only the base app_error name
     * reaches the third parties, because unrolling applies only to area and action events.
     */
    override fun eventAppError(
        car: Boolean,
        failureCode: String,
        failureReason: String
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)
            eventData.put("failure_code", failureCode)
            eventData.put("failure_reason", failureReason)

            post(EVENT_APP_ERROR, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // Contest events
    override fun eventContestUserEnrolled(
        contestType: String
    ) {
        // Contest lifecycle events carry only contest_type before post adds session and
        // subscription context. The three methods differ only in the event name.
        val eventData = JSONObject()
        try {
            eventData.put("contest_type", contestType)

            post(EVENT_CONTEST_USER_ENROLLED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventContestUserEntryAchieved(contestType: String) {
        val eventData = JSONObject()
        try {
            eventData.put("contest_type", contestType)

            post(EVENT_CONTEST_USER_ENTRY_ACHIEVED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventContestUserOptedOut(
        contestType: String
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("contest_type", contestType)

            post(EVENT_CONTEST_USER_OPTED_OUT, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // App subscription events
    override fun eventSubscriptionStatusChangedSubscribed() {
        // Posts an empty payload, so every field it ends up with comes from post's enrichment. The
        // event is still sent if that enrichment fails part-way.
        val eventData = JSONObject()
        try {
            post(EVENT_APP_SUBSCRIPTION_STATUS_CHANGED_SUBSCRIBED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventSubscriptionStatusChangedNotSubscribed() {
        val eventData = JSONObject()
        try {
            post(EVENT_APP_SUBSCRIPTION_STATUS_CHANGED_NOT_SUBSCRIBED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    /**
     * A third, generic status-change event, separate from the subscribed and not-subscribed
     * variants above. It also carries no fields of its own.
     */
    override fun eventSubscriptionStatusChanged() {
        val eventData = JSONObject()
        try {
            post(EVENT_APP_SUBSCRIPTION_STATUS_CHANGED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    /**
     * source is stored unchanged. Only subscribe_action_performed, with no unrolled variant, is
     * mirrored to the third parties.
     */
    override fun eventSubscribeActionPerformed(source: String) {
        val eventData = JSONObject()
        try {
            eventData.put("source", source)

            post(EVENT_APP_SUBSCRIBE_ACTION_PERFORMED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // App action events
    private fun eventActionPerformed(actionId: String) {
        // Single-field action body. action_id drives both the payload and the unrolled third-party
        // name: eventActionPerformedAdsOn sends action_performed and then action_performed_ads_on.
        val eventData = JSONObject()
        try {
            eventData.put("action_id", actionId)

            post(EVENT_ACTION_PERFORMED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventActionPerformedMusicCastHome() {
        eventActionPerformed("music_cast_home")
    }

    override fun eventActionPerformedMusicStationHome() {
        eventActionPerformed("music_station_home")
    }

    override fun eventActionPerformedUpsellModelSubscribeTapped() {
        eventActionPerformed("upsell_modal_subscribe_tapped")
    }

    override fun eventActionPerformedUpsellModelDismissed() {
        eventActionPerformed("upsell_modal_dismissed")
    }

    // App action events - contest
    private fun eventActionPerformed(
        actionId: String,
        contestType: String
    ) {
        // Overload chosen by argument count for contest actions. contest_type is added beside
        // action_id, but the unrolled name still uses only action_id, for example
        // action_performed_contest_intro_modal_closed.
        val eventData = JSONObject()
        try {
            eventData.put("action_id", actionId)
            eventData.put("contest_type", contestType)

            post(EVENT_ACTION_PERFORMED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    private fun eventActionPerformed(
        actionId: String,
        contestType: String,
        reason: String
    ) {
        // Called in this class only from eventActionPerformedContestModalClosed. The caller's
        // reason is stored under modal_closed_reason, and the unrolled name is
        // action_performed_contest_modal_closed whatever the reason is.
        val eventData = JSONObject()
        try {
            eventData.put("action_id", actionId)
            eventData.put("contest_type", contestType)
            eventData.put("modal_closed_reason", reason)

            post(EVENT_ACTION_PERFORMED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventActionPerformedContestIntroModalClosed(contestType: String) {
        eventActionPerformed("contest_intro_modal_closed", contestType)
    }

    override fun eventActionPerformedContestIntroModalEnrollButtonTapped(
        contestType: String
    ) {
        eventActionPerformed("contest_intro_modal_enroll_button_tapped", contestType)
    }

    override fun eventActionPerformedContestEnrollBannerEnrollTapped(contestType: String) {
        eventActionPerformed("contest_enroll_banner_enroll_tapped", contestType)
    }

    override fun eventActionPerformedContestEnrollFSModalLoads(contestType: String) {
        eventActionPerformed("contest_enroll_fs_modal_loads", contestType)
    }

    override fun eventActionPerformedContestEnrollFSModalEnrollTapped(contestType: String) {
        eventActionPerformed("contest_enroll_fs_modal_enroll_tapped", contestType)
    }

    override fun eventActionPerformedContestEnrollFSModalClosed(contestType: String) {
        eventActionPerformed("contest_enroll_fs_modal_closed", contestType)
    }

    override fun eventActionPerformedContestTermsAndConditionsAgreeTapped(
        contestType: String
    ) {
        eventActionPerformed("contest_terms_and_conditions_agree_tapped", contestType)
    }

    override fun eventActionPerformedContestSettingsOptOutTapped(contestType: String) {
        eventActionPerformed("contest_settings_opt_out_tapped", contestType)
    }

    override fun eventActionPerformedContestSettingsOptOutConfirmationModalOptOutTapped(
        contestType: String
    ) {
        eventActionPerformed("contest_settings_opt_out_confirmation_modal_opt_out_tapped", contestType)
    }

    override fun eventActionPerformedContestSettingsEnrollButtonTapped(contestType: String) {
        eventActionPerformed("contest_settings_enroll_button_tapped", contestType)
    }

    override fun eventActionPerformedContestWinnerModalClaimTapped(contestType: String) {
        eventActionPerformed("contest_winner_modal_claim_tapped", contestType)
    }

    override fun eventActionPerformedContestWinnerModalClosed(contestType: String) {
        eventActionPerformed("contest_winner_modal_closed", contestType)
    }

    override fun eventActionPerformedContestProgressBannerTapped(contestType: String) {
        eventActionPerformed("contest_progress_banner_tapped", contestType)
    }

    override fun eventActionPerformedContestAgreeCheckboxChecked(contestType: String) {
        eventActionPerformed("contest_agree_checkbox_checked", contestType)
    }

    override fun eventActionPerformedContestAgreeCheckboxUnchecked(contestType: String) {
        eventActionPerformed("contest_agree_checkbox_unchecked", contestType)
    }

    override fun eventActionPerformedContestWebFormClosed(contestType: String) {
        eventActionPerformed("contest_web_form_closed", contestType)
    }

    override fun eventActionPerformedContestNoThanksTapped(contestType: String) {
        eventActionPerformed("contest_no_thanks_tapped", contestType)
    }

    override fun eventActionPerformedContestLearnMoreTapped(contestType: String) {
        eventActionPerformed("contest_learn_more_tapped", contestType)
    }

    override fun eventActionPerformedContestModalClosed(
        contestType: String,
        reason: String
    ) {
        eventActionPerformed("contest_modal_closed", contestType, reason)
    }

    override fun eventActionPerformedRadioMusicPreferencesSaved() {
        eventActionPerformed("radio_music_preferences_saved")
    }

    override fun eventActionPerformedRadioMusicPreferencesClosedNoSave() {
        eventActionPerformed("radio_music_preferences_closed_no_save")
    }

    override fun eventActionPerformedRadioPreferencesAreaTapped() {
        eventActionPerformed("radio_preferences_area_tapped")
    }

    override fun eventActionPerformedRadioPreferencesInfoModalClosed() {
        eventActionPerformed("radio_preferences_info_modal_closed")
    }

    override fun eventActionPerformedAdsOn() {
        eventActionPerformed("ads_on")
    }

    override fun eventActionPerformedAdsOff() {
        eventActionPerformed("ads_off")
    }

    override fun eventActionPerformedDJTalkOn() {
        eventActionPerformed("dj_talk_on")
    }

    override fun eventActionPerformedDJTalkOff() {
        eventActionPerformed("dj_talk_off")
    }

    override fun eventAdReducedToggled(
        adReduction: Boolean,
        station: String,
        trialDaysRemaining: String
    ) {
        // adReduction is turned into the strings "on" or "off" rather than a JSON boolean. station
        // is stored under server_code, as in the other station events. trial_days_remaining stays
        // a string.
        val eventData = JSONObject()
        try {
            if (adReduction) {
                eventData.put("ad_reduction", "on")
            } else {
                eventData.put("ad_reduction", "off")
            }
            eventData.put("server_code", station)
            eventData.put("trial_days_remaining", trialDaysRemaining)

            post(EVENT_AD_REDUCED_TOGGLED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // Search events
    private fun eventSearchTapped(source: String) {
        // source names the screen the search started from. Only the base search_tapped name is
        // mirrored, so the four public variants look the same to third-party name matching and
        // differ only in the payload.
        val eventData = JSONObject()
        try {
            eventData.put("source", source)

            post(EVENT_SEARCH_TAPPED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventSearchTappedHome() {
        eventSearchTapped("home")
    }

    override fun eventSearchTappedAMFM() {
        eventSearchTapped("am_fm")
    }

    override fun eventSearchTappedPodcasts() {
        eventSearchTapped("podcasts")
    }

    override fun eventSearchTappedExclusive() {
        eventSearchTapped("exclusive")
    }

    override fun eventSearchResultPlayed(
        channelId: String?,
        showId: String?,
        station: String?
    ) {
        // Each id is optional and left out when null. The payload can end up with none of the
        // three keys and is still posted.
        val eventData = JSONObject()
        try {
            if (channelId != null) {
                eventData.put("channel_id", channelId)
            }
            if (showId != null) {
                eventData.put("show_id", showId)
            }
            if (station != null) {
                eventData.put("server_code", station)
            }

            post(EVENT_SEARCH_RESULT_PLAYED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    private fun eventNoSearchResultsFound(
        searchText: String,
        searchScope: String
    ) {
        // search_text is sent exactly as typed, together with the scope. The four public variants
        // differ only in the scope string.
        val eventData = JSONObject()
        try {
            eventData.put("search_text", searchText)
            eventData.put("search_scope", searchScope)

            post(EVENT_NO_SEARCH_RESULTS_FOUND, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventNoSearchResultsFoundAll(searchText: String) {
        eventNoSearchResultsFound(searchText, "all")
    }

    override fun eventNoSearchResultsFoundAMFM(searchText: String) {
        eventNoSearchResultsFound(searchText, "am_fm")
    }

    override fun eventNoSearchResultsFoundPodcasts(searchText: String) {
        eventNoSearchResultsFound(searchText, "podcasts")
    }

    override fun eventNoSearchResultsFoundExclusive(searchText: String) {
        eventNoSearchResultsFound(searchText, "exclusive")
    }

    // View Events
    override fun eventHomeView() {
        // View events carry no fields of their own. Session ids, subscription code, test_device
        // and voice_over are all added by post.
        val eventData = JSONObject()
        try {
            post(EVENT_HOME_VIEW, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventLibraryView() {
        val eventData = JSONObject()
        try {
            post(EVENT_LIBRARY_VIEW, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventDiscoverView() {
        val eventData = JSONObject()
        try {
            post(EVENT_DISCOVER_VIEW, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // Music events
    override fun eventPlay(
        genres: String,
        selectedGenres: String,
        stations: String
    ) {
        eventPlay(false, genres, selectedGenres, stations)
    }

    /**
     * genres, user_selected_genres and stations are passed through unchanged as single strings.
     * car is a JSON boolean.
     */
    override fun eventPlay(
        car: Boolean,
        genres: String,
        selectedGenres: String,
        stations: String
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)
            eventData.put("genres", genres)
            eventData.put("user_selected_genres", selectedGenres)
            eventData.put("stations", stations)

            post(EVENT_PLAY, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventStop() {
        eventStop(false)
    }

    /**
     * The playback control events stop, back, forward and next each carry only the car flag.
     */
    override fun eventStop(car: Boolean) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)

            post(EVENT_STOP, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventBack() {
        eventBack(false)
    }

    override fun eventBack(car: Boolean) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)

            post(EVENT_BACK, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventForward() {
        eventForward(false)
    }

    override fun eventForward(car: Boolean) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)

            post(EVENT_FORWARD, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventNext() {
        eventNext(false)
    }

    override fun eventNext(car: Boolean) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)

            post(EVENT_NEXT, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // Station events
    override fun eventStreamStart(
        secondsBehindLive: String,
        station: String
    ) {
        eventStreamStart(false, secondsBehindLive, station)
    }

    /**
     * Stores the current epoch seconds in STREAM_START_TIME_SECONDS, replacing any start that was
     * never paired, and reports it as start_time. The next eventStreamStop consumes it.
     */
    override fun eventStreamStart(
        car: Boolean,
        secondsBehindLive: String,
        station: String
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)
            eventData.put("start_time", EventModelAdapter.Companion.setStreamStartTimeSeconds())
            eventData.put("seconds_behind_live", secondsBehindLive)
            eventData.put("server_code", station)

            post(EVENT_STREAM_START, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventStreamStop(
        secondsBehindLive: String,
        station: String
    ) {
        eventStreamStop(false, secondsBehindLive, station)
    }

    override fun eventStreamStop(
        car: Boolean,
        secondsBehindLive: String,
        station: String
    ) {
        // Unlike eventAppStop, this always posts. With no stored start, start_time is null, so
        // JSONObject.put drops that key, and getStreamDurationSeconds returns "0". Example: start
        // "500" and stop at 560 gives start_time "500" and duration "60". A repeated stop has no
        // start_time and duration "0".
        val eventData = JSONObject()
        try {
            val streamStartTimeSeconds: String? = EventModelAdapter.Companion.getStreamStartTimeSeconds()
            eventData.put("car", car)
            eventData.put("start_time", streamStartTimeSeconds)
            eventData.put("seconds_behind_live", secondsBehindLive)
            eventData.put("duration", EventModelAdapter.Companion.getStreamDurationSeconds(streamStartTimeSeconds))
            eventData.put("server_code", station)

            post(EVENT_STREAM_STOP, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    /**
     * countryCode and station are passed through as given; neither is checked here.
     */
    override fun eventStationLocationDisallowed(countryCode: String, station: String) {
        val eventData = JSONObject()
        try {
            eventData.put("country_code", countryCode)
            eventData.put("server_code", station)

            post(EVENT_STATION_LOCATION_DISALLOWED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventVoiceOverStarted(id: String) {
        eventVoiceOverStarted(false, id)
    }

    /**
     * id is sent as voiceover_id. The event is an ordinary post, so it is also mirrored to the
     * third parties.
     */
    override fun eventVoiceOverStarted(car: Boolean, id: String) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)
            eventData.put("voiceover_id", id)

            post(EVENT_VOICEOVER_STARTED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // Shared local audio events
    override fun eventLocalAudioStart(
        audioId: String,
        source: String,
        subscribed: Boolean
    ) {
        eventLocalAudioStart(false, audioId, source, subscribed)
    }

    /**
     * Shares LOCAL_AUDIO_START_TIME_SECONDS with the episode and channel start methods. Whichever
     * of the three starts last sets the time that the next local-audio, episode or channel stop
     * measures from. subscription_status is written only when subscribed is true; otherwise the
     * key is absent.
     */
    override fun eventLocalAudioStart(
        car: Boolean,
        audioId: String,
        source: String,
        subscribed: Boolean
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("car", car)
            eventData.put("audio_id", audioId)
            eventData.put("start_time", EventModelAdapter.Companion.setLocalAudioStartTimeSeconds())
            eventData.put("source", source)
            if (subscribed) eventData.put("subscription_status", "subscribed")

            post(EVENT_LOCAL_AUDIO_START, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventLocalAudioStop(
        audioId: String,
        source: String
    ) {
        eventLocalAudioStop(false, audioId, source)
    }

    override fun eventLocalAudioStop(
        car: Boolean,
        audioId: String,
        source: String
    ) {
        // Reads and clears the shared local-audio start. If none is stored, put drops start_time
        // and the duration is "0". Example: a channel start at "800" followed by this stop at 830
        // reports duration "30", even though the start came from a channel event.
        val eventData = JSONObject()
        try {
            val localAudioStartTimeSeconds: String? = EventModelAdapter.Companion.getLocalAudioStartTimeSeconds()
            eventData.put("car", car)
            eventData.put("audio_id", audioId)
            eventData.put("start_time", localAudioStartTimeSeconds)
            eventData.put("duration", EventModelAdapter.Companion.getLocalAudioDurationSeconds(localAudioStartTimeSeconds))
            eventData.put("source", source)

            post(EVENT_LOCAL_AUDIO_STOP, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // Underlying episode events
    override fun eventEpisodeAudioStart(
        playbackPosition: String,
        playbackMode: String,
        podcastId: String,
        episodeGuid: String,
        episodeId: String?
    ) {
        // Has no car overload and no car field. It overwrites the shared local-audio start.
        // playback_mode is free text; the companion offers PLAYBACK_MODE_SINGLE,
        // PLAYBACK_MODE_QUEUE and PLAYBACK_MODE_CONTINUOUS as public values. episode_id is written
        // only when present.
        val eventData = JSONObject()
        try {
            eventData.put("start_time", EventModelAdapter.Companion.setLocalAudioStartTimeSeconds())
            eventData.put("playback_position", playbackPosition)
            eventData.put("playback_mode", playbackMode)
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            if (episodeId != null) {
                eventData.put("episode_id", episodeId)
            }

            post(EVENT_EPISODE_AUDIO_STARTED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventEpisodeAudioStop(
        paused: Boolean,
        podcastId: String,
        episodeGuid: String,
        episodeId: String?
    ) {
        eventEpisodeAudioStop(false, paused, podcastId, episodeGuid, episodeId)
    }

    override fun eventEpisodeAudioStop(
        car: Boolean,
        paused: Boolean,
        podcastId: String,
        episodeGuid: String,
        episodeId: String?
    ) {
        // Consumes the shared local-audio start in the same way as the other local-audio stops.
        // paused is added as a JSON boolean, and episode_id only when non-null.
        val eventData = JSONObject()
        try {
            val localAudioStartTimeSeconds: String? = EventModelAdapter.Companion.getLocalAudioStartTimeSeconds()
            eventData.put("car", car)
            eventData.put("start_time", localAudioStartTimeSeconds)
            eventData.put("paused", paused)
            eventData.put("duration", EventModelAdapter.Companion.getLocalAudioDurationSeconds(localAudioStartTimeSeconds))
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            if (episodeId != null) {
                eventData.put("episode_id", episodeId)
            }

            post(EVENT_EPISODE_AUDIO_STOPPED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventChannelAudioStart(
        channelId: String?,
        showId: String,
        playHead: String?
    ) {
        eventChannelAudioStart(false, channelId, showId, playHead)
    }

    override fun eventChannelAudioStart(
        car: Boolean,
        channelId: String?,
        showId: String,
        playHead: String?
    ) {
        // channel_id and playHead are optional. playHead is written under that exact camel-case
        // key, so anyone reading the payload must use that spelling.
        val eventData = JSONObject()
        try {
            eventData.put("car", car)
            if (channelId != null) {
                eventData.put("channel_id", channelId)
            }
            eventData.put("show_id", showId)
            eventData.put("start_time", EventModelAdapter.Companion.setLocalAudioStartTimeSeconds())
            if (playHead != null) {
                eventData.put("playHead", playHead)
            }

            post(EVENT_CHANNEL_AUDIO_START, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventChannelAudioStop(
        channelId: String?,
        showId: String?,
        playHead: String?
    ) {
        eventChannelAudioStop(false, channelId, showId, playHead)
    }

    override fun eventChannelAudioStop(
        car: Boolean,
        channelId: String?,
        showId: String?,
        playHead: String?
    ) {
        // All three ids are optional here. The shared local-audio start is consumed just as in the
        // episode and local-audio stops, so the duration counts from whichever of those starts
        // came last.
        val eventData = JSONObject()
        try {
            val localAudioStartTimeSeconds: String? = EventModelAdapter.Companion.getLocalAudioStartTimeSeconds()
            eventData.put("car", car)
            if (channelId != null) {
                eventData.put("channel_id", channelId)
            }
            if (showId != null) {
                eventData.put("show_id", showId)
            }
            eventData.put("start_time", localAudioStartTimeSeconds)
            eventData.put("duration", EventModelAdapter.Companion.getLocalAudioDurationSeconds(localAudioStartTimeSeconds))
            if (playHead != null) {
                eventData.put("playHead", playHead)
            }

            post(EVENT_CHANNEL_AUDIO_STOP, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // Utility events
    override fun eventFavoriteStationSelected(station: String) {
        // station goes under server_code, matching the stream, search and ML events.
        val eventData = JSONObject()
        try {
            eventData.put("server_code", station)
            post(EVENT_FAVORITE_STATION_SELECTED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventMusicCastSubscribed(channelId: String) {
        val eventData = JSONObject()
        try {
            eventData.put("channel_id", channelId)
            post(EVENT_MUSIC_CAST_SUBSCRIBED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventMusicStationFavorited(channelId: String) {
        val eventData = JSONObject()
        try {
            eventData.put("channel_id", channelId)
            post(EVENT_MUSIC_STATION_FAVORITED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventAudioDownload(
        audioId: String,
        genres: String
    ) {
        // audio_id and genres are stored as single strings. No start time is involved, so this
        // event does not disturb any stored timing.
        val eventData = JSONObject()
        try {
            eventData.put("audio_id", audioId)
            eventData.put("genres", genres)

            post(EVENT_AUDIO_DOWNLOAD, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventEpisodeDownload(
        podcastId: String,
        episodeGuid: String,
        episodeId: String
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            eventData.put("episode_id", episodeId)

            post(EVENT_EPISODE_DOWNLOADED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    /**
     * podcast_ids is one string. The four podcast subscription methods build the same payload and
     * differ only in the event name.
     */
    override fun eventPodcastsSubscribed(podcastIds: String) {
        val eventData = JSONObject()
        try {
            eventData.put("podcast_ids", podcastIds)

            post(EVENT_PODCASTS_SUBSCRIBED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventPodcastsUnsubscribed(podcastIds: String) {
        val eventData = JSONObject()
        try {
            eventData.put("podcast_ids", podcastIds)

            post(EVENT_PODCASTS_UNSUBSCRIBED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserPodcastsSubscribed(podcastIds: String) {
        val eventData = JSONObject()
        try {
            eventData.put("podcast_ids", podcastIds)

            post(EVENT_USER_PODCASTS_SUBSCRIBED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserPodcastsUnsubscribed(podcastIds: String) {
        val eventData = JSONObject()
        try {
            eventData.put("podcast_ids", podcastIds)

            post(EVENT_USER_PODCASTS_UNSUBSCRIBED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserBookmark(
        podcastId: String,
        episodeGuid: String,
        episodeId: String,
        timelineId: String
    ) {
        // Bookmark and unbookmark build identical payloads; only the event name separates them.
        val eventData = JSONObject()
        try {
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            eventData.put("episode_id", episodeId)
            eventData.put("timeline_id", timelineId)

            post(EVENT_USER_BOOKMARKED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserUnbookmark(
        podcastId: String,
        episodeGuid: String,
        episodeId: String,
        timelineId: String
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            eventData.put("episode_id", episodeId)
            eventData.put("timeline_id", timelineId)

            post(EVENT_USER_UNBOOKMARKED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserEpisodePause(
        playbackPosition: String,
        podcastId: String,
        episodeGuid: String,
        episodeId: String
    ) {
        // playback_position is a string formatted by the caller. There is no car flag, and no
        // stored start time is read or changed.
        val eventData = JSONObject()
        try {
            eventData.put("playback_position", playbackPosition)
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            eventData.put("episode_id", episodeId)

            post(EVENT_USER_EPISODE_PAUSED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserEpisodePlay(podcastId: String, episodeGuid: String, episodeId: String?) {
        eventUserEpisodePlay(false, podcastId, episodeGuid, episodeId)
    }

    override fun eventUserEpisodePlay(
        car: Boolean,
        podcastId: String,
        episodeGuid: String,
        episodeId: String?
    ) {
        // episode_id is added only when non-null, so the payload may hold just car, podcast_id and
        // episode_guid.
        val eventData = JSONObject()
        try {
            eventData.put("car", car)
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            if (episodeId != null) {
                eventData.put("episode_id", episodeId)
            }

            post(EVENT_USER_EPISODE_PLAYED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserEpisodeReset(
        podcastId: String,
        episodeGuid: String,
        episodeId: String
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            eventData.put("episode_id", episodeId)

            post(EVENT_USER_EPISODE_RESET, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserEpisodeSkip(
        skipInterval: String,
        playbackPosition: String,
        podcastId: String,
        episodeGuid: String,
        episodeId: String?
    ) {
        eventUserEpisodeSkip(
            false,
            skipInterval,
            playbackPosition,
            podcastId,
            episodeGuid,
            episodeId
        )
    }

    override fun eventUserEpisodeSkip(
        car: Boolean,
        skipInterval: String,
        playbackPosition: String,
        podcastId: String,
        episodeGuid: String,
        episodeId: String?
    ) {
        // episode_id is put without a null check. With Android's JSONObject a null value removes
        // the key, so the result is the same as leaving it out.
        val eventData = JSONObject()
        try {
            eventData.put("car", car)
            eventData.put("skip_interval", skipInterval)
            eventData.put("playback_position", playbackPosition)
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            eventData.put("episode_id", episodeId)

            post(EVENT_USER_EPISODE_SKIPPED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserEpisodeNext(
        playbackPosition: String,
        podcastId: String?,
        episodeGuid: String,
        episodeId: String?
    ) {
        // podcastId and episodeId may be null; put then leaves those keys out of the payload.
        val eventData = JSONObject()
        try {
            eventData.put("playback_position", playbackPosition)
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_guid", episodeGuid)
            eventData.put("episode_id", episodeId)

            post(EVENT_USER_EPISODE_NEXT, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventUserPlaybackSpeed(
        playbackRateFrom: String,
        playbackRate: String,
        podcastId: String
    ) {
        // Both rates are stored as supplied; the previous rate goes under playback_rate_from.
        val eventData = JSONObject()
        try {
            eventData.put("playback_rate_from", playbackRateFrom)
            eventData.put("playback_rate", playbackRate)
            eventData.put("podcast_id", podcastId)

            post(EVENT_USER_PLAYBACK_SPEED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventTimelineItemAppeared(
        podcastId: String,
        episodeId: String,
        timelineItemId: String,
        itemNumber: String,
        totalItems: String,
        playback: Boolean,
        synchAudio: Boolean,
        autoDim: Boolean
    ) {
        // The synchAudio argument is written under sync_audio. The three flags are JSON booleans,
        // while item_number and total_items stay strings.
        val eventData = JSONObject()
        try {
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_id", episodeId)
            eventData.put("timeline_item_id", timelineItemId)
            eventData.put("item_number", itemNumber)
            eventData.put("total_items", totalItems)
            eventData.put("playback", playback)
            eventData.put("sync_audio", synchAudio)
            eventData.put("auto_dim", autoDim)

            post(EVENT_TIMELINE_ITEM_APPEARED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventTimelineDisappeared(
        podcastId: String,
        episodeId: String,
        timelineItemId: String,
        itemNumber: String,
        totalItems: String,
        duration: String?,
        playback: Boolean,
        synchAudio: Boolean,
        autoDim: Boolean
    ) {
        // Same fields as the appeared event plus duration, which put leaves out when it is null.
        val eventData = JSONObject()
        try {
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_id", episodeId)
            eventData.put("timeline_item_id", timelineItemId)
            eventData.put("item_number", itemNumber)
            eventData.put("total_items", totalItems)
            eventData.put("duration", duration)
            eventData.put("playback", playback)
            eventData.put("sync_audio", synchAudio)
            eventData.put("auto_dim", autoDim)

            post(EVENT_TIMELINE_ITEM_DISAPPEARED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventTimelineItemTapped(
        podcastId: String,
        episodeId: String,
        timelineItemId: String,
        playback: Boolean,
        itemNumber: String,
        totalItems: String
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_id", episodeId)
            eventData.put("timeline_item_id", timelineItemId)
            eventData.put("playback", playback)
            eventData.put("item_number", itemNumber)
            eventData.put("total_items", totalItems)

            post(EVENT_TIMELINE_ITEM_TAPPED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventTimelineLinkTapped(
        podcastId: String,
        episodeId: String,
        timelineItemId: String,
        playback: Boolean,
        bookmarked: Boolean,
        itemNumber: String,
        totalItems: String
    ) {
        // Same as the tapped event with an added bookmarked boolean.
        val eventData = JSONObject()
        try {
            eventData.put("podcast_id", podcastId)
            eventData.put("episode_id", episodeId)
            eventData.put("timeline_item_id", timelineItemId)
            eventData.put("playback", playback)
            eventData.put("bookmarked", bookmarked)
            eventData.put("item_number", itemNumber)
            eventData.put("total_items", totalItems)

            post(EVENT_TIMELINE_LINK_TAPPED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventRequestLyrics(audioId: String?, lyricsURL: String?) {
        // This and the survey and ML methods below catch only JSONException, not every Exception
        // like most methods here. A null audioId or lyricsURL simply leaves its key out.
        val eventData = JSONObject()
        try {
            eventData.put("audio_id", audioId)
            eventData.put("lyrics_url", lyricsURL)

            post(EVENT_REQUEST_LYRICS, eventData, true)
        } catch (ex: JSONException) {
            // Handle exception
        }
    }

    override fun eventSurveyAnswered(
        surveyId: String,
        surveyQuestionId: String,
        surveyKey: String
    ) {
        // surveyKey is stored under survey_option_id.
        val eventData = JSONObject()
        try {
            eventData.put("survey_id", surveyId)
            eventData.put("survey_question_id", surveyQuestionId)
            eventData.put("survey_option_id", surveyKey)

            post(EVENT_SURVEY_ANSWERED, eventData, true)
        } catch (ex: JSONException) {
            // Handle exception
        }
    }

    // ML Models events
    override fun eventMLModelUpdateDetected(modelCRC32: String, station: String) {
        // The five ML events share one shape: model_crc32 as given and, in all but the
        // files-deleted event, the station under server_code.
        val eventData = JSONObject()
        try {
            eventData.put("model_crc32", modelCRC32)
            eventData.put("server_code", station)

            post(EVENT_ML_MODEL_UPDATE_DETECTED, eventData, true)
        } catch (ex: JSONException) {
            // Handle exception
        }
    }

    override fun eventMLModelValuesChanged(modelCRC32: String, station: String) {
        val eventData = JSONObject()
        try {
            eventData.put("model_crc32", modelCRC32)
            eventData.put("server_code", station)

            post(EVENT_ML_MODEL_VALUES_CHANGED, eventData, true)
        } catch (ex: JSONException) {
            // Handle exception
        }
    }

    override fun eventMLExistingModelUsed(modelCRC32: String, station: String) {
        val eventData = JSONObject()
        try {
            eventData.put("model_crc32", modelCRC32)
            eventData.put("server_code", station)

            post(EVENT_ML_EXISTING_MODEL_USED, eventData, true)
        } catch (ex: JSONException) {
            // Handle exception
        }
    }

    override fun eventMLNewModelDownloaded(modelCRC32: String, station: String) {
        val eventData = JSONObject()
        try {
            eventData.put("model_crc32", modelCRC32)
            eventData.put("server_code", station)

            post(EVENT_ML_NEW_MODEL_DOWNLOADED, eventData, true)
        } catch (ex: JSONException) {
            // Handle exception
        }
    }

    override fun eventMLModelFilesDeleted(modelCRC32: String) {
        val eventData = JSONObject()
        try {
            eventData.put("model_crc32", modelCRC32)

            post(EVENT_ML_MODEL_FILES_DELETED, eventData, true)
        } catch (ex: JSONException) {
            // Handle exception
        }
    }

    // Session events
    override fun eventUserSessionStarted() {
        // Empty payload. user_session_id and session_id come from post, so the ids reported are
        // whatever Preferences holds when this is called.
        val eventData = JSONObject()
        try {
            post(EVENT_USER_SESSION_STARTED, eventData, true)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    // Artist events
    override fun eventArtistProfileView(artistId: Long) {
        // Artist and track events force car to false and go through postPipelineOnly. They reach
        // EventTask with cache "true" but are not mirrored to the third-party loggers.
        val eventData = JSONObject()
        try {
            eventData.put("car", false)
            eventData.put("artist_id", artistId)

            postPipelineOnly(EVENT_ARTIST_PROFILE_VIEW, eventData)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventArtistFollow(artistId: Long) {
        val eventData = JSONObject()
        try {
            eventData.put("car", false)
            eventData.put("artist_id", artistId)

            postPipelineOnly(EVENT_ARTIST_FOLLOW, eventData)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventArtistUnfollow(artistId: Long) {
        val eventData = JSONObject()
        try {
            eventData.put("car", false)
            eventData.put("artist_id", artistId)

            postPipelineOnly(EVENT_ARTIST_UNFOLLOW, eventData)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventArtistExternalLinkClick(
        artistId: Long,
        linkType: String,
        platformName: String?,
        linkUrl: String?
    ) {
        // platform_name and link_url are optional; link_type is required.
        val eventData = JSONObject()
        try {
            eventData.put("car", false)
            eventData.put("artist_id", artistId)
            eventData.put("link_type", linkType)
            if (platformName != null) {
                eventData.put("platform_name", platformName)
            }
            if (linkUrl != null) {
                eventData.put("link_url", linkUrl)
            }

            postPipelineOnly(EVENT_ARTIST_EXTERNAL_LINK_CLICK, eventData)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventArtistSectionInteraction(
        artistId: Long,
        sectionName: String,
        interactionType: String
    ) {
        val eventData = JSONObject()
        try {
            eventData.put("car", false)
            eventData.put("artist_id", artistId)
            eventData.put("section_name", sectionName)
            eventData.put("interaction_type", interactionType)

            postPipelineOnly(EVENT_ARTIST_SECTION_INTERACTION, eventData)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventArtistTimeSpent(artistId: Long, timeSpentSeconds: Long) {
        // Both ids and the time spent go in as JSON numbers, not strings.
        val eventData = JSONObject()
        try {
            eventData.put("car", false)
            eventData.put("artist_id", artistId)
            eventData.put("time_spent_seconds", timeSpentSeconds)

            postPipelineOnly(EVENT_ARTIST_TIME_SPENT, eventData)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventTrackPlay(trackId: String, artistId: Long) {
        val eventData = JSONObject()
        try {
            eventData.put("car", false)
            eventData.put("track_id", trackId)
            eventData.put("artist_id", artistId)

            postPipelineOnly(EVENT_TRACK_PLAY, eventData)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventTrackPause(trackId: String, artistId: Long, duration: String) {
        // duration is the caller's string. No stored start time is read here, unlike the
        // local-audio stops.
        val eventData = JSONObject()
        try {
            eventData.put("car", false)
            eventData.put("track_id", trackId)
            eventData.put("artist_id", artistId)
            eventData.put("duration", duration)

            postPipelineOnly(EVENT_TRACK_PAUSE, eventData)
        } catch (ex: Exception) {
            // Handle exception
        }
    }

    override fun eventAudioPlayEvent(
        playLocation: String,
        uuid: String?,
        trackId: String,
        artistId: String,
        totalTrackDuration: String,
        previousListeningState: String?,
        playType: String,
        radioStationId: String?,
        radioStationName: String?,
        insertionReason: String?,
        queuePosition: Int?,
        queueTotalSize: Int?,
        isContinuousPlay: Boolean
    ) {
        // The richest payload: the required play context first, then station, insertion and queue
        // fields written only when non-null. device_uuid is put without a check, so a null uuid
        // drops that key. queue_position and queue_total_size go in as JSON numbers and
        // is_continuous_play as a boolean.
        val eventData = JSONObject()
        try {
            // Device/User context
            eventData.put("car", false)

            // Play context
            eventData.put("play_location", playLocation)
            eventData.put("device_uuid", uuid)
            eventData.put("track_id", trackId)
            eventData.put("artist_id", artistId)
            eventData.put("track_total_duration", totalTrackDuration)

            // Session context
            if (previousListeningState != null) {
                eventData.put("previous_listening_state", previousListeningState)
            }
            eventData.put("play_type", playType)

            // Station playback details
            if (radioStationId != null) {
                eventData.put("radio_station_id", radioStationId)
            }
            if (radioStationName != null) {
                eventData.put("radio_station_name", radioStationName)
            }
            if (insertionReason != null) {
                eventData.put("insertion_reason", insertionReason)
            }

            // Queue context
            if (queuePosition != null) {
                eventData.put("queue_position", queuePosition)
            }
            if (queueTotalSize != null) {
                eventData.put("queue_total_size", queueTotalSize)
            }

            // Continuous play context
            eventData.put("is_continuous_play", isContinuousPlay)

            postPipelineOnly(EVENT_AUDIO_PLAY, eventData)
        } catch (ex: Exception) {
            // Handle exception - drop event silently
        }
    }

    /************************************************************************
     * Posts
     */
    // Handles pipeline-only events (user_session, session, subscription status)
    private fun postPipelineOnly(eventName: String, payload: JSONObject) {
        // Repeats post's enrichment and also adds platform "android", which post does not add. It
        // always passes an empty URL and cache "true", and it never calls postThirdPartyEvents. A
        // throw inside the enrichment keeps the keys added before it, skips the rest, and still
        // sends the event. Example: if the stored subscription status is not valid JSON,
        // user_session_id and session_id are present but test_device, voice_over and platform are
        // missing.
        try {
            // Device event
            if (!TextUtils.isEmpty(eventName)) {
                // add the user session id, session id and subscription status
                try {
                    // add the user session id
                    payload.put(
                        "user_session_id",
                        Preferences.GetUserSessionId()
                    )

                    // add the session id
                    payload.put("session_id", Preferences.GetSessionId())

                    // add subscription status code or leave blank
                    val subscriptionStatus =
                        JSONObject(Preferences.GetSubscriptionStatus())
                    // General.GetText reads status_code. The key is added only when the result is
                    // non-empty, so an absent or blank status leaves subscription_status_code out
                    // entirely.
                    val subscriptionStatusCode =
                        General.GetText(subscriptionStatus, "status_code")
                    if (!TextUtils.isEmpty(subscriptionStatusCode)) {
                        payload.put(
                            "subscription_status_code",
                            subscriptionStatusCode
                        )
                    }

                    // add test_devices
                    payload.put(
                        "test_device",
                        Preferences.isAppInstalledFromFirebase()
                    )

                    // add voice over
                    payload.put(
                        "voice_over",
                        Preferences.GetVoiceOverEventPlaying()
                    )

                    // add platform
                    payload.put("platform", "android")

                } catch (e: Exception) {
                }

                // Each event gets a new EventTask on AsyncTask.THREAD_POOL_EXECUTOR, which runs
                // tasks in parallel, so the order of delivery between events is not guaranteed.
                // The payload is serialised with toString here, and later changes to the object do
                // not reach the task.
                val task = EventTask(mEventListener)
                task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    "1",
                    "",
                    eventName,
                    payload.toString(),
                    "true"
                )

            }
        } catch (e: Exception) {
            // Drop event
        }
    }

    /**
     * Central path for almost every event. Except for the flush event, it enriches the caller's
     * JSONObject in place, starts an EventTask with the serialised payload and the cache flag as
     * text, then mirrors the enriched payload to the third parties. Because enrichment mutates the
     * object, the third-party loggers see the session and subscription fields too. An exception
     * outside the inner block drops the rest of the work for that event.
     */
    private fun post(eventName: String, payload: JSONObject, cache: Boolean) {
        try {
            // Device event
            if (!TextUtils.isEmpty(eventName)) {
                // add the user session id, session id and subscription status
                if (eventName != EVENT_FLUSH) {
                    // Same order-sensitive enrichment as postPipelineOnly but without platform. A
                    // throw part-way keeps the earlier keys, skips the later ones, and the event
                    // is still sent.
                    try {
                        // add the user session id
                        payload.put(
                            "user_session_id",
                            Preferences.GetUserSessionId()
                        )

                        // add the session id
                        payload.put("session_id", Preferences.GetSessionId())

                        // add subscription status code or leave blank
                        val subscriptionStatus =
                            JSONObject(Preferences.GetSubscriptionStatus())
                        val subscriptionStatusCode =
                            General.GetText(subscriptionStatus, "status_code")
                        if (!TextUtils.isEmpty(subscriptionStatusCode)) {
                            payload.put(
                                "subscription_status_code",
                                subscriptionStatusCode
                            )
                        }

                        // add test_devices
                        payload.put(
                            "test_device",
                            Preferences.isAppInstalledFromFirebase()
                        )

                        // add voice over
                        payload.put(
                            "voice_over",
                            Preferences.GetVoiceOverEventPlaying()
                        )

                    } catch (e: Exception) {
                    }
                }

                // Send device event; only the flush event carries a url
                val url = if (eventName == EVENT_FLUSH) "https://events.example/device_events?key=%s" else ""
                // The arguments are positional strings and must match EventTask's parameter order:
                // the fixed "1", the URL, the event name, the JSON text, then "true" or "false"
                // for the cache flag. Every event except flush passes "true".
                val task = EventTask(mEventListener)
                task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    "1",
                    url,
                    eventName,
                    payload.toString(),
                    cache.toString()
                )

                // post to third party equivalent events
                postThirdPartyEvents(eventName, payload)
            }
        } catch (e: Exception) {
            // Drop event
        }
    }

    /**
     * Skips the flush event entirely. Every other event is logged once under its own name. Area
     * and action events are logged a second time under an unrolled name. Example: action_performed
     * with action_id "dj_talk_on" produces logs named action_performed and
     * action_performed_dj_talk_on.
     */
    private fun postThirdPartyEvents(eventName: String, payload: JSONObject) {
        if (eventName != EVENT_FLUSH) {
            // Send to third party
            logThirdPartyEvents(eventName, payload)

            // Send unrolling details to third party
            if (eventName == EVENT_APP_AREA_VIEWED) {
                logThirdPartyUnrolledEvents(eventName, "app_area", payload)
            } else if (eventName == EVENT_ACTION_PERFORMED) {
                logThirdPartyUnrolledEvents(eventName, "action_id", payload)
            }
        }
    }

    private fun logThirdPartyUnrolledEvents(
        eventName: String,
        eventAttribute: String,
        payload: JSONObject
    ) {
        // Logs the same payload under eventName, "_" and the attribute's value. getString turns
        // non-string values into text. A throw here drops only the unrolled log, because the base
        // log has already run.
        try {
            // need checks as not all events include an attribute
            if (payload.has(eventAttribute)) {
                logThirdPartyEvents(eventName + "_" + payload.getString(eventAttribute), payload)
            }
        } catch (e: Exception) { // Drop event
        }
    }

    private fun logThirdPartyEvents(eventName: String, payload: JSONObject) {
        // The four calls share one try, so if one throws, the calls after it are skipped for that
        // event. AppsFlyer receives only the name; the other three also receive the payload.
        try {
            General.LogFirebaseAnalyticsEvent(eventName, payload)
            General.LogAppsFlyerEvent(eventName)
            General.LogMixPanelEvent(eventName, payload)
            General.LogCleverTapEvent(eventName, payload)
        } catch (e: Exception) {
        }
    }

    /************************************************************************
     * Params
     */ private fun payloadWithGlobalParams(payload: JSONObject): JSONObject {

        // Copies the payload by re-parsing its JSON text, so the caller's object stays unchanged.
        // It then sets the global keys, overwriting any keys of the same name from the payload.
        // environment is always "prod". app_version reads the uncached appVersion getter, which
        // queries the package manager on each call.
        val params = JSONObject(payload.toString())
        params.put("uuid", Preferences.GetDeviceId())
        params.put("session_id", Preferences.GetSessionId())
        params.put("app_version", appVersion)
        params.put("platform", "android")
        params.put("environment", "prod")
        return params
    }

    /**
     * The event names are private, while the PLAYBACK_MODE_ and LOCAL_AUDIO_SOURCE_ values are
     * public. The timing slots and focus flag live here, so every adapter instance in the process
     * shares them rather than each object having its own.
     */
    companion object {
        // Events
        private val EVENT_ACTION_PERFORMED = "action_performed"
        private val EVENT_AD_REDUCED_TOGGLED = "ad_reduce_toggled"
        private val EVENT_APP_AREA_VIEWED = "app_area_viewed"
        private val EVENT_APP_ERROR = "app_error"
        private val EVENT_APP_START = "app_start"
        private val EVENT_APP_START_FOCUS = "app_focus"
        private val EVENT_APP_STOP = "app_stop"
        private val EVENT_APP_SUBSCRIBE_ACTION_PERFORMED = "subscribe_action_performed"
        private val EVENT_APP_SUBSCRIPTION_STATUS_CHANGED = "subscription_status_changed"
        private val EVENT_APP_SUBSCRIPTION_STATUS_CHANGED_NOT_SUBSCRIBED =
            "subscription_status_changed_not_subscribed"
        private val EVENT_APP_SUBSCRIPTION_STATUS_CHANGED_SUBSCRIBED =
            "subscription_status_changed_subscribed"
        private val EVENT_APP_UNFOCUS = "app_unfocus"
        private val EVENT_ARTIST_PROFILE_VIEW = "profile_view"
        private val EVENT_ARTIST_FOLLOW = "follow"
        private val EVENT_ARTIST_UNFOLLOW = "unfollow"
        private val EVENT_ARTIST_EXTERNAL_LINK_CLICK = "external_link_click"
        private val EVENT_ARTIST_SECTION_INTERACTION = "section_interaction"
        private val EVENT_ARTIST_TIME_SPENT = "time_spent"
        private val EVENT_TRACK_PLAY = "play_track"
        private val EVENT_TRACK_PAUSE = "pause_track"
        private val EVENT_AUDIO_PLAY = "play_events"
        private val EVENT_AUDIO_DOWNLOAD = "audio_download"
        private val EVENT_BACK = "play_back"
        private val EVENT_CHANNEL_AUDIO_START = "channel_start"
        private val EVENT_CHANNEL_AUDIO_STOP = "channel_stop"
        private val EVENT_CONTEST_USER_ENROLLED = "contest_user_enrolled"
        private val EVENT_CONTEST_USER_ENTRY_ACHIEVED = "contest_user_entry_achieved"
        private val EVENT_CONTEST_USER_OPTED_OUT = "contest_user_opted_out"
        private val EVENT_DISCOVER_VIEW = "discover_view"
        private val EVENT_EPISODE_AUDIO_STARTED = "episode_audio_started"
        private val EVENT_EPISODE_AUDIO_STOPPED = "episode_audio_stopped"
        private val EVENT_EPISODE_DOWNLOADED = "episode_downloaded"
        private val EVENT_FAVORITE_STATION_SELECTED = "favorite_station_selected"
        /**
         * post and postThirdPartyEvents compare against this value to turn off enrichment, select
         * the URL and suppress third-party logs, so changing it affects all three behaviours.
         */
        private val EVENT_FLUSH = "mobile/events/flush"
        private val EVENT_FORWARD = "play_forward"
        private val EVENT_HOME_VIEW = "home_view"
        private val EVENT_LIBRARY_VIEW = "library_view"
        private val EVENT_LOCAL_AUDIO_START = "audio_start"
        private val EVENT_LOCAL_AUDIO_STOP = "audio_stop"
        private val EVENT_ML_EXISTING_MODEL_USED = "existing_model_used"
        private val EVENT_ML_MODEL_FILES_DELETED = "model_files_deleted"
        private val EVENT_ML_MODEL_UPDATE_DETECTED = "model_update_detected"
        private val EVENT_ML_MODEL_VALUES_CHANGED = "model_values_changed"
        private val EVENT_ML_NEW_MODEL_DOWNLOADED = "new_model_downloaded"
        private val EVENT_MUSIC_CAST_SUBSCRIBED = "music_cast_subscribed"
        private val EVENT_MUSIC_STATION_FAVORITED = "music_station_favorited"
        private val EVENT_NEXT = "play_next"
        private val EVENT_NO_SEARCH_RESULTS_FOUND = "no_search_results_found"
        private val EVENT_PLAY = "play_start"
        private val EVENT_PODCASTS_SUBSCRIBED = "podcasts_subscribed"
        private val EVENT_PODCASTS_UNSUBSCRIBED = "podcasts_unsubscribed"
        private val EVENT_REQUEST_LYRICS = "request_lyrics"
        private val EVENT_SEARCH_RESULT_PLAYED = "search_result_played"
        private val EVENT_SEARCH_TAPPED = "search_tapped"
        private val EVENT_STATION_LOCATION_DISALLOWED = "station_location_disallowed"
        private val EVENT_STOP = "play_stop"
        private val EVENT_STREAM_START = "stream_start"
        private val EVENT_STREAM_STOP = "stream_stop"
        private val EVENT_SURVEY_ANSWERED = "survey_answered"
        private val EVENT_TIMELINE_ITEM_APPEARED = "timeline_item_appeared"
        private val EVENT_TIMELINE_ITEM_DISAPPEARED = "timeline_item_disappeared"
        private val EVENT_TIMELINE_ITEM_TAPPED = "timeline_item_tapped"
        private val EVENT_TIMELINE_LINK_TAPPED = "timeline_link_tapped"

        // Shared Episode Audio Session
        const val PLAYBACK_MODE_SINGLE = "single"
        const val PLAYBACK_MODE_QUEUE = "queue"
        const val PLAYBACK_MODE_CONTINUOUS = "continuous"
        private val EVENT_USER_BOOKMARKED = "user_bookmarked"
        private val EVENT_USER_EPISODE_NEXT = "user_episode_next_tapped"
        private val EVENT_USER_EPISODE_PAUSED = "user_episode_paused"
        private val EVENT_USER_EPISODE_PLAYED = "user_episode_played"
        private val EVENT_USER_EPISODE_RESET = "user_episode_reset"
        private val EVENT_USER_EPISODE_SKIPPED = "user_episode_skipped"
        private val EVENT_USER_PLAYBACK_SPEED = "user_playback_speed_changed"
        private val EVENT_USER_PODCASTS_SUBSCRIBED = "user_podcasts_subscribed"
        private val EVENT_USER_PODCASTS_UNSUBSCRIBED = "user_podcasts_unsubscribed"
        private val EVENT_USER_UNBOOKMARKED = "user_unbookmarked"

        // Session events
        private val EVENT_USER_SESSION_STARTED = "user_session_started"

        // Shared local audio types
        const val LOCAL_AUDIO_SOURCE_BUNDLED = "bundled"
        /**
         * Public constants, unlike the private event names, so code outside this class can refer
         * to them.
         */
        const val LOCAL_AUDIO_SOURCE_DOWNLOADED = "downloaded"
        const val LOCAL_AUDIO_SOURCE_SECURE_STREAM = "secure_stream"

        // n.b. this is used to pair local audio events between start and stop events
        private var LOCAL_AUDIO_START_TIME_SECONDS: String? = null
        private val EVENT_VOICEOVER_STARTED = "voiceover_started"
        /**
         * Epoch seconds as a decimal string, or null when no app start is waiting for its stop.
         */
        private var START_TIME_SECONDS: String? = null
        /**
         * Same scheme for the stream start and stop pair, consumed by eventStreamStop.
         */
        private var STREAM_START_TIME_SECONDS: String? = null

        // Open and Focus Times
        private fun getStartTimeSeconds(): String? {
            // Read-and-clear: returns the stored start and resets the slot, so each start pairs
            // with at most one stop.
            val seconds: String? = START_TIME_SECONDS
            START_TIME_SECONDS = null

            return seconds
        }

        private fun setStartTimeSeconds(): String {
            // Truncates the current time to whole epoch seconds, stores it as a string and returns
            // it. The !! reads back the value just assigned.
            START_TIME_SECONDS = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                .toString()

            return START_TIME_SECONDS!!
        }

        /**
         * Returns now minus start in whole seconds, as a string. A null start gives "0". A start
         * that does not parse as a Long counts as 0, so the result is the full current epoch
         * seconds. The difference is not clamped, so a clock set back gives a negative number.
         * Example: start "1000" with now at 1125 gives "125".
         */
        private fun getOpenDurationSeconds(startTimeSeconds: String?): String {
            val seconds: Long = if (startTimeSeconds != null) {
                val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                val startSeconds = startTimeSeconds.toLongOrNull() ?: 0L

                nowSeconds - startSeconds
            } else {
                0
            }

            return seconds.toString()
        }

        private fun getFocusStartTimeSeconds(): String? {
            // Unlike getStartTimeSeconds, this does not clear the slot. eventAppStopFocus relies
            // on APP_HAS_FOCUS instead to avoid reporting twice.
            return FOCUS_START_TIME_SECONDS
        }

        private fun setFocusStartTimeSeconds(): String {
            FOCUS_START_TIME_SECONDS = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                .toString()

            return FOCUS_START_TIME_SECONDS!!
        }

        private fun getFocusDurationSeconds(): String {
            // Reads FOCUS_START_TIME_SECONDS directly instead of taking a parameter. Otherwise it
            // uses the same arithmetic and fallbacks as getOpenDurationSeconds.
            val seconds: Long = if (FOCUS_START_TIME_SECONDS != null) {
                val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                val startSeconds = FOCUS_START_TIME_SECONDS?.toLongOrNull() ?: 0L

                nowSeconds - startSeconds
            } else {
                0
            }

            return seconds.toString()
        }

        // Stream Times
        private fun getStreamStartTimeSeconds(): String? {
            // Read-and-clear, like the app start slot, so a stream stop without a fresh start
            // reports no start_time.
            val seconds: String? = STREAM_START_TIME_SECONDS
            STREAM_START_TIME_SECONDS = null

            return seconds
        }

        private fun setStreamStartTimeSeconds(): String {
            STREAM_START_TIME_SECONDS = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                .toString()

            return STREAM_START_TIME_SECONDS!!
        }

        private fun getStreamDurationSeconds(streamStartTimeSeconds: String?): String {
            // Same calculation as getOpenDurationSeconds, applied to the value eventStreamStop
            // just consumed.
            val seconds: Long = if (streamStartTimeSeconds != null) {
                val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis()
                )
                val startSeconds = streamStartTimeSeconds.toLongOrNull() ?: 0L

                nowSeconds - startSeconds
            } else {
                0
            }

            return seconds.toString()
        }

        // Underlying local audio
        private fun getLocalAudioStartTimeSeconds(): String? {
            // One slot serves local-audio, episode and channel events, so starts of different
            // kinds overwrite each other. Reading it also clears it.
            val seconds = LOCAL_AUDIO_START_TIME_SECONDS
            LOCAL_AUDIO_START_TIME_SECONDS = null

            return seconds
        }

        private fun setLocalAudioStartTimeSeconds(): String {
            LOCAL_AUDIO_START_TIME_SECONDS = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                    .toString()

            return LOCAL_AUDIO_START_TIME_SECONDS!!
        }

        private fun getLocalAudioDurationSeconds(localAudioStartTimeSeconds: String?): String {
            // Same calculation and fallbacks as the other duration helpers: a null start gives "0"
            // and an unparsable one counts as 0.
            val seconds: Long = if (localAudioStartTimeSeconds != null) {
                val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                val startSeconds = localAudioStartTimeSeconds.toLongOrNull() ?: 0L

                nowSeconds - startSeconds
            } else {
                0
            }

            return seconds.toString()
        }

        // App in focus
        private var APP_HAS_FOCUS = false
        /**
         * Written on every focus start and never cleared in this class. Only APP_HAS_FOCUS decides
         * whether an unfocus is reported.
         */
        private var FOCUS_START_TIME_SECONDS: String? = null
    }
}
