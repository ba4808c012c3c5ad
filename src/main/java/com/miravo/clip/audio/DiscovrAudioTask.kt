/*
 * Fetches one track's JSON from the content API on a background thread and hands it to an
 * IAudioModelCallback on the main thread. doInBackground sends a GET for the track id passed to
 * execute and returns the body, or null on failure. onPostExecute forwards the raw text to
 * onAudioResult only when it holds a data.track object, and otherwise calls onAudioException with
 * the same track id.
 */
package com.miravo.clip.audio

import android.os.AsyncTask
import android.text.TextUtils

import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IAudioModelCallback
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject
import com.miravo.cfr.utility.network.NetworkConstants

/**
 * AsyncTask for fetching audio metadata from the DISCOVR API.
 */
class DiscovrAudioTask(
    private val mListener: IAudioModelCallback?
) : AsyncTask<String?, Void?, String?>() {

    companion object {
        private val BASE_URL = "https://api.content-host.example/api/content/mobile-track/"
        /**
         * The loop runs over 0..MAX_RETRY_COUNT, so 0 means exactly one attempt.
         */
        private const val MAX_RETRY_COUNT = 0
    }

    /**
     * Written in doInBackground and read in onPostExecute to label failures; it stays empty when
     * no id was given.
     */
    private var trackId: String = ""

    override fun doInBackground(vararg params: String?): String? {
        if (params.isEmpty() || params[0] == null) {
            return null
        }

        trackId = params[0]!!
        var connection: HttpURLConnection? = null

        // Retry loop
        for (attempt in 0..MAX_RETRY_COUNT) {
            try {
                // The track id is appended to the base path, and the joined URL is passed through
                // NetworkConstants.rebase before opening.
                val url = URL(NetworkConstants.rebase(BASE_URL + trackId))
                connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                connection?.requestMethod = "GET"
                connection?.connectTimeout = 15000
                connection?.readTimeout = 30000

                // Add authorization if available
                val token = Preferences.GetSharedPreference("user_login_token", "")
                if (!TextUtils.isEmpty(token)) {
                    connection?.setRequestProperty("Authorization", "Bearer $token")
                }
                connection?.setRequestProperty("Content-Type", "application/json")
                connection?.setRequestProperty("account_type", "android")

                // Reading responseCode sends the request; only 200 counts as success, and any
                // other code or an exception moves on to the next attempt or to the final null.
                val responseCode = connection?.responseCode ?: -1

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val reader = BufferedReader(
                        InputStreamReader(connection?.inputStream)
                    )
                    val response = StringBuilder()
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        response.append(line)
                    }
                    reader.close()
                    return response.toString()
                } else {
                    General.Log.d("DiscovrAudioTask: HTTP error code $responseCode")
                }

            } catch (e: Exception) {
                General.Log.e("DiscovrAudioTask error: ${e.message ?: e.toString()}")
            } finally {
                // Disconnects after each attempt, including the one that returns the body.
                connection?.disconnect()
            }
        }

        return null
    }

    override fun onPostExecute(result: String?) {
        // Without a listener the result is discarded.
        mListener ?: return

        if (result != null) {
            try {
                // Validate JSON structure
                val jsonResponse = JSONObject(result)
                if (jsonResponse.has("data") && jsonResponse.getJSONObject("data").has("track")) {
                    mListener.onAudioResult(result)
                } else {
                    mListener.onAudioException(
                        DiscovrAudioException("Invalid discovr API response structure"),
                        trackId
                    )
                }
            } catch (e: Exception) {
                mListener.onAudioException(
                    DiscovrAudioException(e.message, e),
                    trackId
                )
            }
        } else {
            mListener.onAudioException(
                DiscovrAudioException("Discovr API returned null"),
                trackId
            )
        }
    }
}
