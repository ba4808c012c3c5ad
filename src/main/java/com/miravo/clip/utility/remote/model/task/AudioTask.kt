/*
 * Fetches audio data for a station, either by track and artist name or by audio ID, and reports
 * the body to an IAudioModelCallback. params[2] selects the mode and fixes how the later params
 * are read. prepareHttpURLConnection builds one of three URL layouts from those fields, and
 * retry() rebuilds the argument list in the same order. For the station code "PRELOAD",
 * onPostExecute reshapes the JSON so its secure_url appears as feed.stream_url. Exceptions are
 * wrapped with the request URL and sent to onAudioException together with the audio ID.
 */
package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IAudioModelCallback

import java.net.URLEncoder

import org.json.JSONObject

class AudioTask ( private val mAudioIDListener: IAudioModelCallback?) : EndpointTask<String>() {
    private var mAudioURL: String? = null
    private var mAudioID: String? = null
    private var mStationCode: String? = null
    /**
     * Set from params[2]: true means lookup by track and artist, false means lookup by audio ID.
     */
    private var mTrackArtist: Boolean = false
    private var mTrackName: String? = null
    private var mArtistName: String? = null

    override fun doInBackground(vararg params: String?): String? {
        super.doInBackground(*params)

        mAudioURL = params[1]
        val audioURL = mAudioURL

        // Boolean.parseBoolean treats anything but a case-insensitive "true", null included, as
        // false, so an unknown flag falls back to ID mode.
        mTrackArtist = java.lang.Boolean.parseBoolean(params[2])

        var validParams = false

        // Track mode expects six params: retry count, URL, flag, station, track name and artist
        // name.
        if (mTrackArtist) {
            mStationCode = params[3]
            val stationCode = mStationCode

            mTrackName = params[4]
            val trackName = mTrackName

            mArtistName = params[5]
            val artistName = mArtistName

            validParams = audioURL != null && stationCode != null && trackName != null && artistName != null
        } else {
            // ID mode expects five params: retry count, URL, flag, station and audio ID;
            // mTrackName and mArtistName stay null.
            mStationCode = params[3]
            val stationCode = mStationCode

            mAudioID = params[4]
            val audioID = mAudioID

            validParams = stationCode != null && audioID != null
        }

        // Check for valid parameters...
        try {
            // The whole request sits inside the try, so any exception from building or sending it
            // reaches the listener through publishProgress.
            if (validParams) {
                return loadHttpResponse()
            }
        } catch (e: Exception) {
            publishProgress(e)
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
        if (mTrackArtist) {
            // URLEncoder turns spaces into "+", which is then replaced with "%20", so "Blue Moon"
            // becomes "Blue%20Moon"; a literal plus is already encoded as "%2B" and is left alone.
            val formattedURL = String.format(
                    mAudioURL!!,
                    mStationCode,
                    URLEncoder.encode(mTrackName, "UTF-8").replace("\\+".toRegex(), "%20"),
                    URLEncoder.encode(mArtistName, "UTF-8").replace("\\+".toRegex(), "%20"),
                    Preferences.GetAppAPIKey())
            if (super.prepareHttpURLConnection(formattedURL, false)) {
                super.setRequestProperty("app-version", Preferences.GetAppVersion())
                super.setRequestProperty("device-id", Preferences.GetDeviceId())
                return true
            }
        } else {

            // "PRELOAD" is matched as a marker value, and its template takes only the audio ID and
            // the API key.
            if (mStationCode == "PRELOAD") {
                val formattedURL = String.format(
                        mAudioURL!!,
                        mAudioID,
                        Preferences.GetAppAPIKey())
                if (super.prepareHttpURLConnection(formattedURL, false)) {
                    super.setRequestProperty("app-version", Preferences.GetAppVersion())
                    super.setRequestProperty("device-id", Preferences.GetDeviceId())
                    return true
                }
            } else {
                // Regular ID lookup: station code, audio ID, then API key.
                val formattedURL = String.format(
                        mAudioURL!!,
                        mStationCode,
                        mAudioID,
                        Preferences.GetAppAPIKey())
                if (super.prepareHttpURLConnection(formattedURL, false)) {
                    super.setRequestProperty("app-version", Preferences.GetAppVersion())
                    super.setRequestProperty("device-id", Preferences.GetDeviceId())
                    return true
                }
            }
        }

        return false
    }

    override fun retry() {
        if (isAuthorized && isRetryable()) {
            if (mTrackArtist) {
                // The mode flag is passed back as the string "true" or "false" so that
                // doInBackground parses the same layout again.
                AudioTask(mAudioIDListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mAudioURL, "true", mStationCode, mTrackName, mArtistName)
            } else {
                AudioTask(mAudioIDListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mAudioURL, "false", mStationCode, mAudioID)
            }
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {

        if (mAudioIDListener == null) {
            return
        }

        if (values[0] is Exception) {
            val exceptionMessage: String?
            if (getURL() == null) {
                exceptionMessage = ""
            } else {
                exceptionMessage = String.format("\n\nURL: %s", getURL())
            }

            // In track mode mAudioID is never assigned, so the listener receives null as the ID.
            mAudioIDListener.onAudioException(Exception(exceptionMessage, values[0] as Throwable), mAudioID)
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        if (mAudioIDListener == null) {
            return
        }

        if (mTrackArtist) {
            mAudioIDListener.onAudioResult(result)
        } else if (mStationCode == "PRELOAD") {
            // Move the secure URL into a feed object as its stream URL
            var preloadResult: String? = null
            try {
                // Example: {"id":1,"secure_url":"s"} becomes {"id":1,"feed":{"stream_url":"s"}}.
                val jsonAudioID = JSONObject(result)
                val jsonAudioData = JSONObject()
                jsonAudioData.put("stream_url", jsonAudioID.getString("secure_url"))
                jsonAudioID.put("feed", jsonAudioData)
                jsonAudioID.remove("secure_url")
                preloadResult = jsonAudioID.toString()
            } catch (ex: Exception) {
            }
            // Any exception while parsing or rebuilding, such as a body without secure_url or text
            // that is not JSON, leaves preloadResult null, and the listener gets null.
            mAudioIDListener.onAudioResult(preloadResult)

        } else {
            mAudioIDListener.onAudioResult(result)
        }
    }

}
