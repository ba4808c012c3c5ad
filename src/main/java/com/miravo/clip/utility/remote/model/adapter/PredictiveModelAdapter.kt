/*
 * Fetches either the current forecaster data or a named asset through PredictiveTask, using one
 * five-element argument layout for both: URL, etag, filename and feed code follow the leading "0".
 * Each call fills the slot it does not use with an empty string, so the task always receives the
 * same shape.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask
import android.text.TextUtils

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.task.PredictiveTask

//  PredictiveModelAdapter

class PredictiveModelAdapter (private var mPredictiveListener: IPredictiveModelCallback) : IPredictiveModel {

    /**
     * An empty or null feed code picks the URL without feed_code and makes the last array element
     * "" rather than null. For example, feedCode "abc" selects the second URL with the key and
     * "abc" filled in, and also passes "abc" as the last element.
     */
    override fun get(etag: String, feedCode: String?) {
        val _url = if (TextUtils.isEmpty(feedCode))
            String.format(URL, Preferences.GetAppAPIKey())
        else
            String.format(URL_FEED_CODE, Preferences.GetAppAPIKey(), feedCode)

        // Use an AsyncTask to process the request
        PredictiveTask(mPredictiveListener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", _url, etag, "", if (TextUtils.isEmpty(feedCode)) "" else feedCode))
    }

    /**
     * The URL is used exactly as given, with no API key added, and an empty string fills the etag
     * slot.
     */
    override fun getAsset(url: String, filename: String, feedCode: String?) {

        PredictiveTask(mPredictiveListener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", url, "", filename, if (TextUtils.isEmpty(feedCode)) "" else feedCode))
    }

    companion object {
        private const val URL = "https://api.example/predictive/forecasters/current?key=%s"
        private const val URL_FEED_CODE = "https://api.example/predictive/forecasters/current?key=%s&feed_code=%s"
    }
}
