/*
 * Fetches the station list for a city in the background, filters it down to playable stations and
 * hands the result to the listener. doInBackground reads its arguments, loadHttpResponse builds
 * and sends the request, and processResponse parses the body, falling back to
 * StationsModelAdapter's cached stations on an empty body or a parse failure. With coordinates,
 * the fetched list only flags which cached stations are in the current market; without them, it
 * replaces the list and its ETag is saved.
 */
package com.miravo.cfr.utility.remote.model.task

import android.os.AsyncTask
import android.text.TextUtils
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.remote.model.adapter.IStationsModelCallback
import com.miravo.cfr.utility.remote.model.adapter.StationsModelAdapter
import com.miravo.clip.audio.SecureAudio
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.task.EndpointTask
import org.json.JSONArray
import org.json.JSONObject

class StationsTask(private val mListener: IStationsModelCallback?) : EndpointTask<JSONArray>() {
    private var mURL: String? = null
    private var mCity: String? = null
    /**
     * Set from the fourth argument; prepareHttpURLConnection may clear it, which also switches
     * processResponse to the plain, ETag-saving path.
     */
    private var mIncludeLocationCoordinates = false

    override fun doInBackground(vararg parameters: String?): JSONArray {
        super.doInBackground(*parameters)

        // Index 0 holds the retry count, as retry passes it first, so this task's own arguments
        // start at 1; missing ones read as null.
        mURL = parameters.getOrNull(1)
        mCity = parameters.getOrNull(2)
        // Only a case-insensitive "true" gives true; an absent argument gives false.
        mIncludeLocationCoordinates = parameters.getOrNull(3)?.toBoolean() ?: false

        // Without a URL or city, no request is made and the listener gets an empty array.
        if (null == mURL || null == mCity) {
            return JSONArray()
        }

        var response: String? = null

        try {
            response = loadHttpResponse()
        } catch (exception: Exception) {
            // The exception reaches the listener through onProgressUpdate; response stays null, so
            // processResponse returns the cached stations.
            publishProgress(exception)
        }

        return processResponse(response)
    }

    private fun loadHttpResponse(): String? {
        var response: String? = null

        try {
            if (prepareHttpURLConnection()) {
                if (super.getRequest()) {
                    response = super.getResponse()
                }
            }
        } finally {
            // Runs even when preparing or sending throws, so the connection is closed before the
            // exception reaches doInBackground.
            super.closeConnection()
        }

        return response
    }

    private fun prepareHttpURLConnection(): Boolean {
        val url = mURL ?: return false
        val city = mCity ?: return false
        // The URL is a format template with two placeholders, filled with the lowercased city and
        // the API key; with a template ending "/%s?key=%s" and city "Boston", the path ends
        // "/boston?key=" plus the key.
        val path = String.format(url, city.lowercase(), Preferences.GetAppAPIKey())

        if (super.prepareHttpURLConnection(path, false)) {
            super.setRequestProperty("device-id", Preferences.GetDeviceId())

            if (mIncludeLocationCoordinates) {
                // "0" is the default, so it marks a missing coordinate; if either value is "0",
                // the request falls through to the ETag path below.
                val latitude = getLatitued("0")
                val longitude = getLongitued("0")

                if (latitude != "0" && longitude != "0") {
                    super.setRequestProperty("latitude", latitude)
                    super.setRequestProperty("longitude", longitude)

                    General.Log.d("Include Latitude:$latitude Longitude:$longitude")
                    // Returns before the ETag header is set, so a coordinate request never sends
                    // the saved ETag.
                    return true
                }
                else {
                    // Clearing the flag also makes processResponse treat the body as the full list
                    // and save its ETag.
                    mIncludeLocationCoordinates = false
                }
            }

            General.Log.d("Include Coordinates: false")
            super.setETagRequestProperty(Preferences.GetSharedPreference(STATIONS_ETAG, null))

            return true
        }

        return false
    }

    override fun retry() {
        val url = mURL ?: return
        val city = mCity ?: return

        // The new task gets the same arguments with the current retry count first, matching what
        // doInBackground reads.
        if (isAuthorized && isRetryable()) {
            StationsTask(mListener).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                getRetryCount().toString(),
                url,
                city,
                mIncludeLocationCoordinates.toString()
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onProgressUpdate(vararg values: Any?) {
        val exception = values[0]

        if (exception is Exception) {
            // The wrapper's message holds only the URL, when getURL returns one, and the original
            // exception is kept as the cause.
            mListener?.onStationsException(
                Exception(
                    "${getURL()?.let { "\n\nURL: $it" } ?: ""}",
                    exception
                )
            )
        }
    }

    override fun onPostExecute(result: JSONArray?) {
        super.onPostExecute(result)
        // A null result becomes an empty array, so the listener always receives a non-null array.
        mListener?.onStationsResult(result ?: JSONArray())
    }

    private fun processResponse(response: String?): JSONArray {
        var returnResult: JSONArray

        try {
            // A literal "null" body counts as empty; both return the cached stations.
            if (!TextUtils.isEmpty(response) && response != "null") {
                if (mIncludeLocationCoordinates) {
                    General.Log.d("Return Cached Stations In Market")
                    // applyStationsInMarket changes the cached array in place, and that array is
                    // then stored as the station list.
                    val cachedArray = StationsModelAdapter.GetCachedStations()
                    val jsonArray = filterStations(JSONArray(response))
                    returnResult = applyStationsInMarket(cachedArray, jsonArray)
                }
                else {
                    General.Log.d("Filter Stations")
                    returnResult = filterStations(JSONArray(response))
                    // The ETag is saved only after the body parsed, so a parse failure keeps the
                    // previous ETag.
                    Preferences.SetSharedPreference(STATIONS_ETAG, getETag())
                }

                // Reached only if parsing succeeded; a throw above skips this store and returns
                // the cached stations.
                AppPreferences.SetStations(returnResult.toString())

                General.Log.d("Return Stations")
            }
            else {
                General.Log.d("Return Cached Stations")
                returnResult = StationsModelAdapter.GetCachedStations()
            }
        } catch (exception: Exception) {
            General.Log.d("Return Cached Stations: ${exception.message}")
            returnResult = StationsModelAdapter.GetCachedStations()
        }

        return returnResult
    }

    private fun stationFormatLabel(formatId: String?): String? {
        try {
            // Scans the formats in order for the first matching id; the result is null if none
            // matches or reading them throws.
            val formatLabels = SecureAudio.GetAllFormats()
            var index = 0

            while (index < formatLabels.length()) {
                val format = formatLabels.getJSONObject(index)

                if (format.getString("id") == formatId) {
                    return format.getString("label")
                }

                index++
            }
        } catch (_: Exception) {}

        return null
    }

    private fun filterStations(stations: JSONArray?): JSONArray {
        stations?.also {
            // An array with zero or one station is returned unfiltered.
            if (it.length() > 1) {
                try {
                    var index = 0

                    // The index advances only when a station passes every check. A failed check
                    // breaks out of the do block to the removal below, and the next station is
                    // then read at the same index. Any exception ends the loop, and the array is
                    // returned as processed so far.
                    loop@ while (index < it.length()) {
                        val station = it.getJSONObject(index)
                        val format = station.getString("format_id")

                        do {
                            if (TextUtils.isEmpty(format) || format == "null") {
                                /*
                                 * Station does not have a format tag, remove it from the array
                                 */
                                break
                            }

                            val formatLabel = stationFormatLabel(format)

                            if (TextUtils.isEmpty(formatLabel)) {
                                /*
                                 * Station does not have a valid format, remove it from the array
                                 */
                                break
                            }

                            station.put("format_label", formatLabel)

                            // A missing skip_commercials key counts as false.
                            if (!station.has("skip_commercials") || !station.getBoolean("skip_commercials")) {
                                /*
                                 * Station does not have the skip commercials option, remove it from the array
                                 */
                                break
                            }

                            val streamURL = station.getString("stream_url")

                            if (TextUtils.isEmpty(streamURL) || streamURL == "null") {
                                /*
                                 * Station does not have a valid stream URL, remove it from the array
                                 */
                                break
                            }

                            // The image URL falls back from tile_url to big_logo_url to
                            // small_logo_url, taking the first that is neither empty nor the text
                            // "null".
                            var stationImageURL = station.getString("tile_url")

                            if (TextUtils.isEmpty(stationImageURL) || stationImageURL == "null") {
                                stationImageURL = station.getString("big_logo_url")
                            }

                            if (TextUtils.isEmpty(stationImageURL) || stationImageURL == "null") {
                                stationImageURL = station.getString("small_logo_url")
                            }

                            if (TextUtils.isEmpty(stationImageURL) || stationImageURL == "null") {
                                /*
                                 * Station does not have a valid image URL, remove it from the array
                                 */
                                break
                            }

                            // Passing stations gain format_label and image_url, written into the
                            // same objects.
                            station.put("image_url", stationImageURL)

                            index++
                            continue@loop
                        } while (false)

                        // The next station moves into this index, so the index stays
                        it.remove(index)
                    }
                } catch (_: Exception) {}
            }
        }

        return stations ?: JSONArray()
    }

    private fun applyStationsInMarket(stations: JSONArray, stationsInMarket: JSONArray): JSONArray {
        try {
            // Every station starts out not in the market, so flags from an earlier run are reset.
            for (index in 0 until stations.length()) {
                val station = stations.getJSONObject(index)

                station.put("in_current_market", false)
            }

            // For each in-market entry, the first cached station with the same non-empty feed_code
            // is flagged. For example, cached [A f1, B f2] with in-market [f2] leaves A false and
            // B true.
            for (index in 0 until stationsInMarket.length()) {
                val market = stationsInMarket.getJSONObject(index)
                val feedCode = General.GetText(market, "feed_code", null)

                if (!TextUtils.isEmpty(feedCode)) {
                    for (subIndex in 0 until stations.length()) {
                        val station = stations.getJSONObject(subIndex)
                        val stationFeedCode = General.GetText(station, "feed_code", null)

                        if (!TextUtils.isEmpty(stationFeedCode) && stationFeedCode == feedCode) {
                            station.put("in_current_market", true)
                            break
                        }
                    }
                }
            }
        } catch (_: Exception) {}

        // The same array object is returned, now carrying the flags.
        return stations
    }

    companion object {
        private const val STATIONS_ETAG = "STATIONS_ETAG"
    }
}
