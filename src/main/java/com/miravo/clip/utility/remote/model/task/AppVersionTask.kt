/*
 * Fetches an app version response over HTTP on an AsyncTask worker thread and reports it to an
 * IAppVersionModelCallback on the main thread. doInBackground keeps the URL template and version
 * from params[1] and params[2]. loadHttpResponse then prepares the connection, sends the request
 * and reads the body, and it always closes the connection afterwards. Thrown exceptions go through
 * publishProgress to onProgressUpdate, which wraps them with the request URL for the listener. A
 * non-null body goes to onAppVersionResult, and retry() starts a fresh task with the same
 * arguments and the retry count in params[0].
 */
package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IAppVersionModelCallback

class AppVersionTask(protected var mAppVersionListener: IAppVersionModelCallback?) : EndpointTask<String>() {
    private var mAppVersionURL: String? = null
    private var mAppVersion: String? = null

    /**
     * params[0] holds the retry count, as retry() passes it; the base class gets every argument
     * before indexes 1 and 2 are read here.
     */
    override fun doInBackground(vararg params: String?): String? {
        super.doInBackground(*params)

        mAppVersionURL = params[1]
        val appVersionURL = mAppVersionURL

        mAppVersion = params[2]
        val appVersion = mAppVersion

        // Check for valid parameters...
        if (appVersionURL != null && appVersion != null) {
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
            // Short-circuits: a failed prepare sends no request, and a failed request yields null
            // instead of a body.
            return if (prepareHttpURLConnection() && super.getRequest()) super.getResponse() else null

        } finally {
            super.closeConnection()
        }
    }

    private fun prepareHttpURLConnection(): Boolean {
        // mAppVersionURL is a format template, filled in order with the version, the API key and
        // the literal platform name "android".
        val formattedURL = String.format(mAppVersionURL!!, mAppVersion, Preferences.GetAppAPIKey(), "android")
        if (super.prepareHttpURLConnection(formattedURL, false)) {
            super.setRequestProperty("device-id", Preferences.GetDeviceId())
            return true
        }

        return false
    }

    override fun retry() {
        if (isRetryable()) {
            AppVersionTask(mAppVersionListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mAppVersionURL, mAppVersion)
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {

        if (mAppVersionListener == null) {
            return
        }

        if (values[0] is Exception) {
            val exceptionMessage: String?
            if (getURL() == null) {
                exceptionMessage = ""
            } else {
                // For a prepared URL u the message is two line breaks followed by "URL: u", and
                // the original exception stays attached as the cause.
                exceptionMessage = String.format("\n\nURL: %s", getURL())
            }

            mAppVersionListener!!.onAppVersionException(Exception(exceptionMessage, values[0] as Throwable))
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        if (mAppVersionListener == null) {
            return
        }

        // A null result is not forwarded; only thrown exceptions reach the listener, through
        // onProgressUpdate.
        if (result == null) {
            return
        }
        mAppVersionListener!!.onAppVersionResult(result)

    }

}
