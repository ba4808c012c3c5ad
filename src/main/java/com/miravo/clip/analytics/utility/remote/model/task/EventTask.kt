/*
 * Queues analytics events in shared preferences and sends them in batches as a background task. A
 * task started with the cache flag appends one event to the CACHED_EVENTS buffer and makes no
 * request. A task started without it opens a POST connection, moves the cached buffer into
 * FLUSHED_EVENTS unless a flushed batch is already pending, and posts it as {"events": [...]}. The
 * flushed buffer is cleared only after a non-null response, so a failed batch is sent again before
 * newer events. Errors reach the listener through progress updates, and a retry starts a fresh
 * task with the same arguments.
 */
package com.miravo.clip.analytics.utility.remote.model.task

import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log

import com.miravo.clip.analytics.utility.remote.model.adapter.IEventModelCallback
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.task.EndpointTask

import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

class EventTask(private val mEventListener: IEventModelCallback?) : EndpointTask<String>() {

    private var mURL: String? = null
    private var mEventName: String? = null
    private var mPayload: String? = null
    private var mCache = false

    override fun doInBackground(vararg params: String?): String? {
        super.doInBackground(*params)

        // Arguments are positional: retry passes its retry count at index 0, then come the URL
        // pattern, event name, JSON payload and cache flag.
        mURL = params[1]
        mEventName = params[2]
        mPayload = params[3]
        // toBoolean ignores case, so "TRUE" caches; null or any other string means send.
        mCache = params[4]?.toBoolean() ?: false

        return try {
            loadHttpResponse()
        } catch (ignore: Exception) {
            null
        }
    }

    private fun loadHttpResponse(): String? {
        try {
            if (mCache) {
                processEventBuffer(mEventName, mPayload, true)
            } else if (prepareHttpURLConnection()) {
                val data: String? = processEventBuffer(mEventName, mPayload, false)
                // With nothing buffered, data is null, no request is made and null is returned,
                // which leaves FLUSHED_EVENTS untouched.
                if (data?.let { JSONObject(it) }?.let { super.getJSONPostRequest(it) } == true) {
                    return getResponse()
                }
            }
        } catch (ex: Exception) {
            publishProgress(ex)
        } finally {
            // Runs on every path, cache mode included.
            closeConnection()
        }

        return null
    }

    private fun prepareHttpURLConnection(): Boolean {
        try {
            // mURL is a format pattern whose first placeholder takes the API key; any failure,
            // such as a null URL, reports false.
            val urlExt = String.format(mURL!!, Preferences.GetAppEventAPIKey())
            val result = super.prepareHttpURLConnection(urlExt, "POST", false)
            if (result) super.setRequestProperty("device-id", Preferences.GetDeviceId())
            return result
        } catch (ignore: Exception) {
        }

        return false
    }

    override fun retry() {
        if (isAuthorized && isRetryable()) {
            // An AsyncTask instance runs only once, so a retry needs a new task; the arguments are
            // rebuilt in the order doInBackground reads them.
            val result = EventTask(mEventListener)
            result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mURL, mEventName, mPayload, mCache.toString())
        }
    }

    // Every task reads and writes the same two buffers in preferences, so the lock is the class:
    // a lock on each task let two events cached at once overwrite each other.
    private fun processEventBuffer(eventName: String?, payload: String?, cache: Boolean): String? = synchronized(EventTask::class.java) {
        General.Log.d(eventName)

        try {
            if (cache) {
                cacheEvent(eventName, payload)
                General.Log.d(payload)
                return null
            } else {
                val request = fetchFlushedEventsBuffer()
                General.Log.d(request)
                return request
            }
        } catch (ignore: Exception) {
        }

        return null
    }

    private fun cacheEvent(eventName: String?, payload: String?) {
        val events: JSONArray
        val cache = Preferences.GetSharedPreference(CACHED_EVENTS, null)
        if (cache != null) {
            events = JSONArray(cache)
        } else {
            events = JSONArray()
            Log.d("EVENTS_PIPELINE", "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500 NO CACHED EVENTS : Adding $eventName to cache \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
        }

        val jsonEvent = JSONObject()
        jsonEvent.put("event_name", eventName)
        // Whole seconds, truncated: 12,999 ms gives 12.
        jsonEvent.put("event_time", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))

        val jsonPayload: JSONObject = if (TextUtils.isEmpty(payload)) JSONObject() else JSONObject(payload)
        val keys = jsonPayload.keys()
        // Payload fields are merged at the top level, so {"screen":"home"} for event "open" stores
        // {"event_name":"open","event_time":...,"screen":"home"}; a payload key with either
        // generated name replaces that value.
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonPayload[key]
            jsonEvent.put(key, value)
        }

        events.put(jsonEvent)
        Preferences.SetSharedPreference(CACHED_EVENTS, events.toString())
    }

    private fun fetchFlushedEventsBuffer(): String? {
        var flushed: String? = Preferences.GetSharedPreference(FLUSHED_EVENTS, null)
        // A pending batch from a failed send is resent as it is; only when none is pending is the
        // cache moved into the flushed buffer and emptied, so events cached meanwhile wait for the
        // next send.
        if (flushed == null || flushed.isEmpty()) {
            val event: String? = Preferences.GetSharedPreference(CACHED_EVENTS, null)
            if (event == null || event.isEmpty()) return null
            flushed = event
            Preferences.SetSharedPreference(FLUSHED_EVENTS, flushed)
            Preferences.SetSharedPreference(CACHED_EVENTS, null)
        }

        val result = JSONObject()
        result.put("events", JSONArray(flushed))
        return result.toString()
    }

    override fun onProgressUpdate(vararg values: Any) {
        if (!mCache && mEventListener != null && values[0] is Exception) {
            // The URL becomes the wrapper exception's message, or an empty message if none was
            // set.
            val urlExt = if (getURL() == null) "" else String.format("\n\nURL: %s", getURL())
            val ex = values[0] as Throwable
            mEventListener.onEventException(Exception(urlExt, ex))
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        if (!mCache) {
            // Success is judged only by a non-null response; the listener is told the send ended
            // either way.
            if (result != null) Preferences.SetSharedPreference(FLUSHED_EVENTS, null)
            mEventListener?.onEventResult()
        }
    }

    companion object {
        const val CACHED_EVENTS = "CACHED_EVENTS"
        const val FLUSHED_EVENTS = "FLUSHED_EVENTS"
    }
}
