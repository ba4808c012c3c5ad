/*
 * Returns lyrics text for a URL, serving it from a cache kept in preferences when possible and
 * fetching it over HTTP otherwise. doInBackground takes the URL from args[1] and tries
 * getCachedLyrics first. Only on a miss does loadHttpResponse request the URL, cache the response
 * and close the connection. Exceptions are published so onProgressUpdate can wrap them for the
 * listener on the main thread, and onPostExecute reports the text together with mCached.
 */
package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.ILyricsModelCallback
import org.json.JSONArray
import org.json.JSONObject

class LyricsTask(listener: ILyricsModelCallback?) : EndpointTask<String>() {

    private var mLyricsURL: String? = null
    /**
     * True only after a cache hit; a network fetch leaves it false.
     */
    private var mCached: Boolean = false

    protected var mLyricsListener: ILyricsModelCallback? = null

    init {
        mLyricsListener = listener
    }

    override fun doInBackground(vararg args: String?): String? {
        super.doInBackground(*args)
        // args[0] is the retry count string that retry sends. args[1] must be present, because it
        // is read here, outside the try.
        mLyricsURL = args!![1]

        mLyricsURL?.let {
            try {
                val json = getCachedLyrics()

                return if (json != null) {
                    json
                }
                else {
                    loadHttpResponse()
                }
            }
            catch (e: Exception) {
                publishProgress(e)
            }
        }

        return null
    }

    /**
     * The cache is a JSON array of url/lyrics objects scanned in order, and the first matching url
     * wins. Absent or unparsable data is swallowed and counts as a miss, so doInBackground falls
     * back to the network.
     */
    private fun getCachedLyrics(): String? {
        try {
            val preferencesJSONString = Preferences.GetLyrics()

            if (preferencesJSONString != null) {
                val preferencesJSONArray = JSONArray(preferencesJSONString)

                for (i in 0 until preferencesJSONArray.length()) {
                    val preferenceJSONObject = preferencesJSONArray.getJSONObject(i)

                    if (preferenceJSONObject != null) {
                        if (preferenceJSONObject.getString("url") == mLyricsURL) {
                            mCached = true
                            return preferenceJSONObject.getString("lyrics")
                        }
                    }
                }
            }
        }
        catch (e: Exception) {
        }

        return null
    }

    /**
     * Appends a new entry and rewrites the whole stored array. A null response stores nothing, and
     * any error is ignored.
     */
    private fun setCachedLyrics(response: String?) {
        if (response != null) {
            try {
                val preferencesJSONString = Preferences.GetLyrics()
                val preferencesJSONArray = preferencesJSONString?.let { JSONArray(it) } ?: JSONArray()
                val lyricsJSONObject = JSONObject()

                lyricsJSONObject.put("url", mLyricsURL)
                lyricsJSONObject.put("lyrics", response)
                preferencesJSONArray.put(lyricsJSONObject)
                Preferences.SetLyrics(preferencesJSONArray.toString())
            }
            catch (e: Exception) {
            }
        }
    }

    @Throws(Exception::class)
    private fun loadHttpResponse(): String? {
        try {
            return if (prepareHttpURLConnection() && super.getRequest()) {
                val response = super.getResponse()
                setCachedLyrics(response)
                response
            }
            else {
                null
            }
        }
        finally {
            // Runs on every exit, including a thrown request error, so the connection is closed
            // before the result or exception leaves.
            super.closeConnection()
        }
    }

    @Throws(Exception::class)
    private fun prepareHttpURLConnection(): Boolean {
        return super.prepareHttpURLConnection(mLyricsURL!!, null)
    }

    override fun retry() {
        if (isRetryable()) {
            LyricsTask(mLyricsListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mLyricsURL)
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {
        if ((mLyricsListener != null) && (values!![0] is Exception)) {
            mLyricsListener!!.onLyricsException(Exception(if (getURL() == null) "" else java.lang.String.format("\n\nURL: %s", getURL()), values[0] as Throwable))
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        mLyricsListener?.onLyricsResult(result, mCached)
    }
}
