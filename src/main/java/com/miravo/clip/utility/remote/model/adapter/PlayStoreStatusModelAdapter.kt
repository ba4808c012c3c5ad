/*
 * Requests the current subscription status through PlayStoreStatusTask. The task gets the
 * callback, a lifetime flag and an optional device id when it is built, and a two-element argument
 * array when it runs. The URL is chosen per call: the staging endpoint as written, or the
 * production endpoint with the app API key from Preferences filled in at call time. The companion
 * also holds public key names and status-code constants that this class does not read itself.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.task.PlayStoreStatusTask

//  PlayStoreStatusModelAdapter

class PlayStoreStatusModelAdapter (private var mRegistrationStatusListener: IPlaystoreStatusModelCallback) : IPlayStoreStatusModel {
    /**
     * Defaults to not a lifetime user, no device id and the production endpoint.
     */
    override fun get() {
        get(false, null, false)
    }

    /**
     * The API key is read from Preferences on every non-staging call, so a changed key is picked
     * up by the next request; when staging is true, Preferences is not consulted at all.
     */
    override fun get(lifetimeUser: Boolean, deviceId: String?, staging: Boolean) {
        // Use an AsyncTask to process the request
        PlayStoreStatusTask(mRegistrationStatusListener, lifetimeUser, deviceId)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", if (staging) URL_STAGING else String.format(URL, Preferences.GetAppAPIKey())))
    }

    companion object {

        private const val URL = "https://api.example/purchases/subscriptions/status?key=%s"
        private const val URL_STAGING = "https://api-staging.example/purchases/subscriptions/status?key=YOUR_STAGING_API_KEY"

        //  Registration related.
        const val REGISTRATION_STATUS = "status"
        const val REGISTRATION_STATUS_CODE = "status_code"
        const val REGISTRATION_STATUS_CODE_SUBSCRIBED = "SUBSCRIBED"
        const val REGISTRATION_STATUS_CODE_TRIAL_IN_PROGRESS = "IN_PROGRESS"
        const val REGISTRATION_STATUS_CODE_SUBSCRIPTION_REQUIRED = "SUBSCRIPTION_REQUIRED"
        const val REGISTRATION_STATUS_CODE_SUBSCRIPTION_OFFER = "SUBSCRIPTION_OFFER"
        const val REGISTRATION_STATUS_CODE_PAUSE_SCHEDULED = "PAUSE_SCHEDULED"
        const val REGISTRATION_STATUS_CODE_PAUSED = "PAUSED"
        const val REGISTRATION_STATUS_CODE_CANCELLED = "CANCELLED"
        const val REGISTRATION_STATUS_CODE_EXPIRED = "EXPIRED"
        const val REGISTRATION_STATUS_CODE_LIFETIME = "LIFETIME"
        /**
         * These integer codes sit beside the string codes; REGISTRATION_STATUS_ACCOUNT is a plain
         * val, so unlike the others it is not a compile-time constant.
         */
        const val REGISTRATION_STATUS_CONFIRMED = 0
        val REGISTRATION_STATUS_ACCOUNT = -1
        const val REGISTRATION_EXPIRES_AT = "expires_at"
        const val REGISTRATION_PRESENTATION_COUNT = "offer_presentation_count"
        const val REGISTRATION_SUBSCRIPTION = "subscription"
        const val REGISTRATION_TITLE = "title"
        const val REGISTRATION_DESCRIPTION = "description"
        const val REGISTRATION_BUTTON_TEXT = "button_text"
        const val REGISTRATION_ID = "id"
        const val REGISTRATION_MESSAGE = "message"
    }
}
