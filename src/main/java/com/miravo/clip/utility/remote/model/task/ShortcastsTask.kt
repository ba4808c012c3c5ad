/*
 * Fetches a shortcasts response on a background thread through the EndpointTask base, sending the
 * ETag saved after the previous run as a request property and saving the new one afterwards.
 * doInBackground takes the retry count and the URL, then prepares, requests and reads the
 * response, closing the connection in every case. Thrown exceptions are published as progress and
 * reach the listener through onProgressUpdate. The result, null on failure or a null URL, reaches
 * the listener in onPostExecute. When isRetryable() allows, retry starts a fresh task with the
 * same listener and URL.
 */
package com.miravo.clip.utility.remote.model.task

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IShortcastsModelCallback

class ShortcastsTask(protected var mShortcastsListener: IShortcastsModelCallback?) : EndpointTask<String>() {

    companion object {
        private const val SHORTCASTS_ETAG = "SHORTCASTS_ETAG"
    }

    private var mShortcastsURL: String? = null

    override fun doInBackground(vararg parameters: String?): String? {
        super.doInBackground(*parameters)
        // parameters[1] is the URL; parameters[0] is the retry count that retry() passes first.
        mShortcastsURL = parameters[1]
        return if (mShortcastsURL == null) {
            null
        } else try {
            loadHttpResponse()
        } catch (e: Exception) {
            publishProgress(e)
            null
        }
    }

    private fun loadHttpResponse(): String? {
        return try {
            if (prepareHttpURLConnection() && super.getRequest()) {
                super.getResponse()
            } else null
        } finally {
            super.closeConnection()
        }
    }

    @Throws(Exception::class)
    private fun prepareHttpURLConnection(): Boolean {
        if (super.prepareHttpURLConnection(mShortcastsURL!!, null)) {
            super.setETagRequestProperty(Preferences.GetSharedPreference(SHORTCASTS_ETAG, null))
            return true
        }
        return false
    }

    override fun retry() {
        if (super.isRetryable()) {
            ShortcastsTask(mShortcastsListener).executeOnExecutor(
                THREAD_POOL_EXECUTOR,
                super.getRetryCount().toString(),
                mShortcastsURL
            )
        }
    }

    override fun onProgressUpdate(vararg values: Any) {
        if (mShortcastsListener != null && values[0] is Exception) {
            // With a known URL the wrapper message is "\n\nURL: " followed by that URL, and empty
            // otherwise; the original exception is kept as the cause.
            val message = if (getURL() == null) "" else String.format("\n\nURL: %s", getURL())
            mShortcastsListener!!.onShortcastsException(Exception(message, values[0] as Throwable))
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // Saved on every completion, including a null result, and read back by
        // prepareHttpURLConnection on the next request.
        Preferences.SetSharedPreference(SHORTCASTS_ETAG, getETag())
        if (mShortcastsListener != null) {
            mShortcastsListener!!.onShortcastsResult(result)
        }
    }
}
