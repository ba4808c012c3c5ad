/*
 * Posts a purchase payload for verification in the same way as the status adapter. A fresh
 * PlayStoreVerifyReceiptTask gets the callback, lifetime flag and optional device id, then runs on
 * the thread pool with a three-element array: the leading "0", the chosen URL and the payload.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.task.PlayStoreVerifyReceiptTask

//  PlayStoreVerifyReceiptModelAdapter

class PlayStoreVerifyReceiptModelAdapter (private var mListener: IPlayStoreVerifyReceiptModelCallback) : IPlayStoreVerifyReceiptModel {

    /**
     * Short form that uses the production endpoint, not a lifetime user and no device id; the
     * payload string passes through unchanged.
     */
    override fun post(payloadString: String) {
        post(payloadString, false, null, false)
    }

    override fun post(payloadString: String, lifetimeUser: Boolean, deviceId: String?, staging: Boolean) {

        // Use an AsyncTask to process the request
        PlayStoreVerifyReceiptTask(mListener, lifetimeUser, deviceId)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", if (staging) URL_STAGING else String.format(URL, Preferences.GetAppAPIKey()), payloadString))
    }

    companion object {
        private const val URL = "https://api.example/purchases/subscriptions/playstore_verify?key=%s"
        private const val URL_STAGING = "https://api-staging.example/purchases/subscriptions/playstore_verify?key=YOUR_STAGING_API_KEY"
    }
}
