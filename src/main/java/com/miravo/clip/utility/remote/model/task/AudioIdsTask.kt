/*
 * Loads an audio ID list over HTTP in the background and keeps a per-URL cache of the last body
 * and ETag in Preferences. doInBackground takes the URL template, key and buckets from
 * params[1..3]. prepareHttpURLConnection builds the URL and adds a bearer token when one is
 * stored, plus the device id, the stored ETag and an account type header. onPostExecute saves the
 * new ETag and caches a non-empty body, or falls back to the cached body when the result is empty.
 * The listener always gets a non-null string, exceptions reach it through onProgressUpdate, and
 * retry() relaunches with the same arguments.
 */
package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask
import android.text.TextUtils

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IAudioIdsAdapterModelCallback

import java.net.URLEncoder

class AudioIdsTask( private val mListener: IAudioIdsAdapterModelCallback?) : EndpointTask<String>() {
    private var mURL: String? = null
    private var mKey: String? = null
    private var mBuckets: String? = null

    /**
     * Both preference keys join a prefix constant with getURL(), so each distinct formatted URL
     * gets its own cached body and ETag.
     */
    private val contextKey: String
        get() = String.format("%s_%s", AUDIO_IDS_CNTX, super.getURL())

    private val eTagKey: String
        get() = String.format("%s_%s", AUDIO_IDS_ETAG, super.getURL())

    override fun doInBackground(vararg params: String?): String? {
        super.doInBackground(*params)

        mURL = params[1]
        val url = mURL

        mKey = params[2]
        val key = mKey

        mBuckets = params[3]
        val buckets = mBuckets

        // Check for valid parameters...
        if (url != null && key != null && buckets != null) {
            try {
                return loadHttpResponse()
            } catch (e: Exception) {
                publishProgress(e)
            }

        }

        // Handle no results condition...
        return null
    }

    private fun loadHttpResponse(): String? {
        try {
            return if (prepareHttpURLConnection() && super.getRequest()) super.getResponse() else null

        } finally {
            super.closeConnection()
        }
    }

    private fun prepareHttpURLConnection(): Boolean {
        // A missing token falls back to "", and that skips the Authorization header below.
        val ACCESS_KEY = Preferences.GetSharedPreference("user_login_token", "") ?: ""

        if (TextUtils.isEmpty(mBuckets)) {
            // Layout without buckets: the template takes the key, then the API key.
            val formattedURL = String.format(mURL!!, mKey, Preferences.GetAppAPIKey())
            if (super.prepareHttpURLConnection(formattedURL, false)) {

                if (!TextUtils.isEmpty(ACCESS_KEY))
                    super.setRequestProperty("Authorization", "Bearer " + ACCESS_KEY)

                super.setRequestProperty("device-id", Preferences.GetDeviceId())
                // eTagKey depends on getURL(), so it is read only after the URL has been passed to
                // the base prepareHttpURLConnection; onPostExecute writes under a key built the
                // same way.
                super.setETagRequestProperty(Preferences.GetSharedPreference(this.eTagKey, null))
                super.setRequestProperty("account_type", "android")
                return true
            }
        } else {
            // Layout with buckets: key, URL-encoded buckets, then API key, so spaces or commas in
            // buckets cannot split the query.
            val formattedURL = String.format(mURL!!, mKey, URLEncoder.encode(mBuckets, "UTF-8"), Preferences.GetAppAPIKey())
            if (super.prepareHttpURLConnection(formattedURL, false)) {

                if (!TextUtils.isEmpty(ACCESS_KEY))
                    super.setRequestProperty("Authorization", "Bearer " + ACCESS_KEY)

                super.setRequestProperty("account_type", "android")
                super.setRequestProperty("device-id", Preferences.GetDeviceId())
                super.setETagRequestProperty(Preferences.GetSharedPreference(this.eTagKey, null))
                return true
            }
        }

        return false
    }

    override fun retry() {
        // A retry needs both isAuthorized and isRetryable(); the new task gets the retry count as
        // params[0], followed by the original three arguments.
        if (isAuthorized && isRetryable()) {
            AudioIdsTask(mListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mURL, mKey, mBuckets)
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {

        if (mListener == null) {
            return
        }

        if (values[0] is Exception) {
            val exceptionMessage: String?
            if (getURL() == null) {
                exceptionMessage = ""
            } else {
                exceptionMessage = String.format("\n\nURL: %s", getURL())
            }

            mListener.onAudioIdsException(Exception(exceptionMessage, values[0] as Throwable))
        }
    }

    override fun onPostExecute(result: String?) {
        var newResult: String? = result;

        // The ETag is saved before the listener check, so the cache is updated even when no
        // listener is set.
        Preferences.SetSharedPreference(this.eTagKey, super.getETag())

        // An empty or null result reuses the body cached for this URL, so an empty reply after an
        // earlier success yields that earlier body; a non-empty result replaces the cache.
        if (TextUtils.isEmpty(newResult)) {
            newResult = Preferences.GetSharedPreference(this.contextKey, "")
        } else {
            Preferences.SetSharedPreference(this.contextKey, newResult)
        }

        if (mListener == null) {
            return
        }

        // The listener never receives null; with nothing cached the lookup default "" is used, and
        // this also covers a null from the preference call.
        if (newResult == null)
            newResult = ""

        mListener.onAudioIdsResult(newResult)
    }

    companion object {

        private val AUDIO_IDS_ETAG = "AUDIO_IDS_ETAG"
        private val AUDIO_IDS_CNTX = "AUDIO_IDS_CNTX"
    }

}
