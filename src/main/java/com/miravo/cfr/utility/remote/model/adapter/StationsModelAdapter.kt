/*
 * Serves stations either from the JSON array cached in preferences or by launching a StationsTask;
 * cached results reach the listener synchronously on the calling thread, and network results
 * arrive later through the task.
 */
package com.miravo.cfr.utility.remote.model.adapter

import android.os.AsyncTask
import android.text.TextUtils

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.remote.model.task.StationsTask

import org.json.JSONArray

class StationsModelAdapter(private val mListener: IStationsModelCallback?) : IStationsModel {
    override fun get(city: String, includeLocationCoordinates: Boolean, cached: Boolean) {
        // The cache is consulted only when asked for and when a listener exists; an empty cache
        // falls through to a network request, and an exception in this branch ends the call with
        // neither a request nor a callback.
        when (cached && mListener != null) {
            true -> {
                try {
                    val cachedResults: JSONArray = GetCachedStations()
                    if (cachedResults.length() > 0) {
                        mListener?.onStationsResult(cachedResults)
                    } else {
                        get(city, includeLocationCoordinates)
                    }
                } catch (e: Exception) {
                }
            }
            else -> {
                get(city, includeLocationCoordinates)
            }
        }
    }

    private fun get(city: String, includeLocationCoordinates: Boolean) {
        val task = StationsTask(mListener)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", URL, city, includeLocationCoordinates.toString())
    }

    companion object {
        private val URL: String = NetworkConstants.baseUrl + "stations?stations_key=%s&key=%s"

        /**
         * Returns an empty array when the stored string is empty or fails to parse, so callers
         * only need to check its length.
         */
        @JvmStatic
        fun GetCachedStations(): JSONArray {
            try {
                val cachedStations = AppPreferences.GetStations()
                if (!TextUtils.isEmpty(cachedStations)) {
                    return JSONArray(cachedStations)
                }
            } catch (e: Exception) {
            }
            return JSONArray()
        }
    }

}
