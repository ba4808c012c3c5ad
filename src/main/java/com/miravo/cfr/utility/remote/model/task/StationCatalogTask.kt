/*
 * Fetches a station catalog in the background and delivers it to an IStationCatalogModelCallback
 * as a JSONObject. doInBackground picks the source from the URL slot: addresses starting with http
 * go through an HTTP GET, and other names ending in .json are read as bundled assets.
 * prepareHttpURLConnection chooses the URL format by whether the id is positive. retry relaunches
 * a copy with the current retry count, and exceptions reach the listener through publishProgress.
 */
package com.miravo.cfr.utility.remote.model.task

import android.os.AsyncTask

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.remote.model.adapter.IStationCatalogModelCallback
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.task.EndpointTask

import java.util.Locale

import org.json.JSONObject

class StationCatalogTask(private val mListener: IStationCatalogModelCallback?) : EndpointTask<String>() {
    private var mURL: String? = null
    private var mID: String? = null
    private var mDepth: String? = null

    override fun doInBackground(vararg parameters: String?): String? {
        super.doInBackground(*parameters)

        mURL = parameters.getOrNull(1)
        mID = parameters.getOrNull(2)
        mDepth = parameters.getOrNull(3)

        val depth: String? = mDepth

        if (mURL == null) {
            return null
        }

        if ((mID == null) || (depth == null)) {
            return null
        }

        try {
            when (mURL!!.trim().lowercase(Locale.ROOT).startsWith("http")) {
                true -> {
                    return loadHttpResponse()
                }
                else -> {
                    when (mURL!!.trim().lowercase(Locale.ROOT).endsWith(".json")) {
                        true -> {
                            return General.LoadJSONAsset(mURL!!)
                        }
                        else -> {}
                    }
                }
            }
        } catch (e: Exception) {
            publishProgress(e)
        }

        return null
    }

    private fun loadHttpResponse(): String? {
        try {
            if (!prepareHttpURLConnection()) {
                return null
            }

            if (!super.getRequest()) {
                return null
            }

            return super.getResponse()
        } finally {
            super.closeConnection()
        }
    }

    private fun prepareHttpURLConnection(): Boolean {
        if (mURL == null) {
            return false
        }

        val id: String? = mID

        if (id == null) {
            return false
        }

        val depth: String? = mDepth

        if (depth == null) {
            return false
        }

        val completedRequest: Boolean
        // For example, id "12" fills three placeholders (id, depth, key), while "0" or a
        // non-numeric id becomes 0 and fills only depth and key, matching the adapter's URL
        // overload.
        val replacementId: Int = id.toIntOrNull() ?: 0

        if (replacementId > 0) {
            completedRequest = super.prepareHttpURLConnection(String.format(mURL!!, id, depth, Preferences.GetAppAPIKey()), false)
        } else {
            completedRequest = super.prepareHttpURLConnection(String.format(mURL!!, depth, Preferences.GetAppAPIKey()), false)
        }

        if (completedRequest) {
            super.setRequestProperty("lifetime-user", AppPreferences.LifetimeUser().toString())
        }

        return completedRequest
    }

    override fun retry() {
        if (mURL == null) {
            return
        }

        if (mID == null) {
            return
        }

        if (mDepth == null) {
            return
        }

        // Unlike PlayServiceTask, an unauthorized state ends here without any listener call.
        if (!super.isAuthorized) {
            return
        }

        if (super.isRetryable()) {
            val task = StationCatalogTask(mListener)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, super.getRetryCount().toString(), mURL, mID, mDepth)
        }
    }

    override fun onProgressUpdate(vararg o: Any?) {
        // The message carries the URL held by the base task, or is empty when that URL is null.
        when (o[0]) {
            is Exception -> mListener?.onExploreCatalogException(Exception(if (super.getURL() == null) "" else "\n\nURL: " + super.getURL(), o[0] as Throwable))
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        if (result == null) {
            return
        }

        // A result that is not a JSON object is only logged, so the listener receives nothing.
        try {
            if (mListener != null) {
                mListener.onExploreCatalogResult(JSONObject(result))
            }
        } catch (e: Exception) {
            General.Log.d(e.toString())
        }
    }
}
