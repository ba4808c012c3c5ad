/*
 * Requests audio preload data over HTTP in the background and passes the raw body, or null, to an
 * IAudioPreloadsModelCallback. doInBackground reads the URL template, key and buckets from
 * params[1..3]. prepareHttpURLConnection picks one of two URL layouts depending on whether buckets
 * is empty and adds app-version and device-id headers. loadHttpResponse always closes the
 * connection, and thrown exceptions reach the listener through onProgressUpdate with the request
 * URL in the message. retry() relaunches with the same arguments when the task is authorized and
 * retryable.
 */
package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask
import android.text.TextUtils

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IAudioPreloadsModelCallback

import java.net.URLEncoder

class AudioPreloadsTask(private val mAudioPreloadsListener: IAudioPreloadsModelCallback?) : EndpointTask<String>() {
    private var mAudioPreloadsURL: String? = null
    private var mKey: String? = null
    private var mBuckets: String? = null

    override fun doInBackground(vararg params: String?): String? {
        super.doInBackground(*params)

        mAudioPreloadsURL = params[1]
        val audioPreloadURL = mAudioPreloadsURL

        mKey = params[2]
        val key = mKey

        mBuckets = params[3]
        val buckets = mBuckets

        // Check for valid parameters...
        if (audioPreloadURL != null && key != null && buckets != null) {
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
            // Returns null when preparing or sending fails; an exception thrown here is caught in
            // doInBackground and published.
            return if (prepareHttpURLConnection() && super.getRequest()) super.getResponse() else null

        } finally {
            super.closeConnection()
        }
    }

    private fun prepareHttpURLConnection(): Boolean {
        if (TextUtils.isEmpty(mBuckets)) {
            // Layout without buckets: key, then API key.
            val formattedURL = String.format(mAudioPreloadsURL!!, mKey, Preferences.GetAppAPIKey())
            if (super.prepareHttpURLConnection(formattedURL, false)) {
                super.setRequestProperty("app-version", Preferences.GetAppVersion())
                super.setRequestProperty("device-id", Preferences.GetDeviceId())
                return true
            }
        } else {
            // Layout with buckets: key, URL-encoded buckets, then API key, so this template needs
            // three placeholders.
            val formattedURL = String.format(mAudioPreloadsURL!!, mKey, URLEncoder.encode(mBuckets, "UTF-8"), Preferences.GetAppAPIKey())
            if (super.prepareHttpURLConnection(formattedURL, false)) {
                super.setRequestProperty("app-version", Preferences.GetAppVersion())
                super.setRequestProperty("device-id", Preferences.GetDeviceId())
                return true
            }
        }

        return false
    }

    override fun retry() {
        if (isAuthorized && isRetryable()) {
            // The retry count goes first as params[0], keeping the same argument order that
            // doInBackground reads.
            AudioPreloadsTask(mAudioPreloadsListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mAudioPreloadsURL, mKey, mBuckets)
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {

        if (mAudioPreloadsListener == null) {
            return
        }

        if (values[0] is Exception) {
            val exceptionMessage: String?
            if (getURL() == null) {
                exceptionMessage = ""
            } else {
                exceptionMessage = String.format("\n\nURL: %s", getURL())
            }

            // The message carries the URL when one was prepared, and the original exception is the
            // cause.
            mAudioPreloadsListener.onAudioPreloadsException(Exception(exceptionMessage, values[0] as Throwable))
        }
    }

    override fun onPostExecute(result: String?) {
        if (mAudioPreloadsListener == null) {
            return
        }

        // A null result is forwarded as is, so the listener sees null for invalid parameters,
        // failed requests and caught exceptions alike.
        mAudioPreloadsListener.onAudioPreloadsResult(result)
    }
}
