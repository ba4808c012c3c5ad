/*
 * Requests a status response on a background thread through EndpointTask, using a URL template
 * into which the app API key is formatted and asking for an uncached reply. Control runs from
 * doInBackground into loadHttpResponse, which prepares, requests and reads the response and closes
 * the connection in every case. Exceptions are published as progress and delivered to the listener
 * as onStatusException. The result, null on failure or a null URL, goes to onStatusResult.
 */
package com.miravo.clip.utility.remote.model.task

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IStatusModelCallback

class StatusTask(protected var mStatusListener: IStatusModelCallback?) : EndpointTask<String>() {

    private var mStatusURL: String? = null

    override fun doInBackground(vararg parameters: String?): String? {
        super.doInBackground(*parameters)
        // parameters[1] holds the URL template; a null one ends the task with a null result and no
        // request.
        mStatusURL = parameters[1]
        return when (mStatusURL) {
            null -> null
            else -> try {
                loadHttpResponse()
            } catch (e: Exception) {
                publishProgress(e)
                null
            }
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
        // String.format replaces a %s in the template with the API key; a template with no
        // placeholder is left unchanged, as the unused argument is ignored.
        val url = String.format(mStatusURL!!, Preferences.GetAppAPIKey())

        val prepared = super.prepareHttpURLConnection(url, null)

        if (prepared) {
            setRequestProperty("Cache-Control", "no-cache")
        }

        return prepared
    }

    override fun retry() {
        // Unauthorized responses are never retried here, unlike ShortcastsTask, which checks only
        // isRetryable().
        if (super.isAuthorized && super.isRetryable()) {
            StatusTask(mStatusListener).executeOnExecutor(
                THREAD_POOL_EXECUTOR,
                super.getRetryCount().toString(),
                mStatusURL
            )
        }
    }

    override fun onProgressUpdate(vararg values: Any) {
        if (mStatusListener != null && values[0] is Exception) {
            val message = if (getURL() == null) "" else String.format("\n\nURL: %s", getURL())
            mStatusListener!!.onStatusException(Exception(message, values[0] as Throwable))
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (mStatusListener != null) {
            mStatusListener!!.onStatusResult(result)
        }
    }
}
