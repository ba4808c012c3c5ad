/*
 * Runs a repeating flush cycle for analytics events through one event model that reports back
 * here. startFlushingEvents creates a tracker and picks the first step. Each flush result or
 * failure calls resumeFlushingEvents again to pick the next step. For the first five minutes,
 * stored events are flushed after one second; with none stored, an observer waits for events to be
 * cached. After five minutes, flushes come a minute apart. stopFlushingEvents ends the cycle with
 * a last flush.
 */
package com.miravo.cfr.utility.analytics

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.miravo.cfr.utility.TimeTracker
import com.miravo.clip.analytics.utility.remote.model.adapter.EventModelAdapter
import com.miravo.clip.analytics.utility.remote.model.adapter.IEventModel
import com.miravo.clip.analytics.utility.remote.model.adapter.IEventModelCallback
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences

object EventManager : IEventModelCallback,
    PreferenceChangeObserver.OnPreferenceChangeListener {

    private const val ONE_MINUTE_IN_MILLIS = 60 * 1000L
    private const val ONE_SECOND_IN_MILLIS = 1000L
    private const val FIVE_MINUTES_IN_SECONDS = 5 * 60

    /** Elapsed realtime at which the current app session started. */
    @Volatile
    private var appSessionStartElapsedRealtimeMs: Long = SystemClock.elapsedRealtime()

    fun resetAppSessionStartRealtime() {
        appSessionStartElapsedRealtimeMs = SystemClock.elapsedRealtime()
    }

    val appStartRealtimeMs: Long get() = appSessionStartElapsedRealtimeMs

    private var timeTracker: TimeTracker? = null

    val eventModel: IEventModel = EventModelAdapter(this)
    /**
     * Renamed for the JVM because the property's own getter already has the signature
     * getEventModel().
     */
    @JvmName("eventModelOf") fun getEventModel(): IEventModel = eventModel

    fun startFlushingEvents() {
        // A second start while a tracker exists does nothing, so the running cycle keeps its
        // tracker.
        if (timeTracker == null) {
            val tracker = TimeTracker().also { resumeFlushingEvents(it) }
            timeTracker = tracker
        }
    }

    /**
     * A null tracker, as after stopFlushingEvents, schedules nothing, which ends the cycle.
     */
    private fun resumeFlushingEvents(timeTracker: TimeTracker?) {
        timeTracker?.let {
            if (it.secondsPassed() < FIVE_MINUTES_IN_SECONDS) {
                if (Preferences.GetSharedPreference("CACHED_EVENTS", null) != null ||
                    Preferences.GetSharedPreference("FLUSHED_EVENTS", null) != null
                ) {
                    startFlushEventsHandler(ONE_SECOND_IN_MILLIS)
                } else {
                    registerEventsChangeObserver()
                }
            } else
                startFlushEventsHandler(ONE_MINUTE_IN_MILLIS)
        }
    }

    fun stopFlushingEvents(isFinishing: Boolean) {
        // Cleared first so any later result callback finds null and stops.
        timeTracker = null
        stopAndUnregisterFlushHandlers()
        eventModel.flush(isFinishing)
    }

    private fun stopAndUnregisterFlushHandlers() {
        stopFlushEventsHandler()
        unregisterEventsChangeObserver()
    }

    private fun startFlushEventsHandler(delay: Long) {
        if (flushEventsHandler == null) {
            // Must be called on a thread with a Looper, or the !! throws; the flush then runs on
            // that looper.
            val looper = Looper.myLooper()!!
            Handler(looper).also {
                it.postDelayed(flushEventsHandlerRunnable, delay)
                flushEventsHandler = it
            }
        }
    }

    private fun stopFlushEventsHandler() {
        flushEventsHandler?.let {
            it.removeCallbacks(flushEventsHandlerRunnable)
            flushEventsHandler = null
        }
    }

    private var flushEventsHandler: Handler? = null
    private val flushEventsHandlerRunnable = Runnable {
        // The handler is cleared before flushing, so the next result can schedule a new delayed
        // flush.
        stopFlushEventsHandler()
        eventModel.flush(false)
    }

    private fun registerEventsChangeObserver() {
        if (preferenceEventsChangeObserver == null)
            preferenceEventsChangeObserver = PreferenceChangeObserver(
                Preferences.GetContext(),
                setOf("CACHED_EVENTS"),
                this
            )
    }

    private fun unregisterEventsChangeObserver() {
        preferenceEventsChangeObserver?.unregisterListener()

        preferenceEventsChangeObserver = null
    }

    private var preferenceEventsChangeObserver: PreferenceChangeObserver? = null

    override fun onPreferenceChanged(key: String, newValue: String) {
        if (key == "CACHED_EVENTS") {
            // The observer is one-shot: it is dropped before the flush and comes back only if the
            // next result finds no stored events.
            unregisterEventsChangeObserver()
            eventModel.flush(false)
        }
    }

    override fun onEventResult() {
        resumeFlushingEvents(timeTracker)
    }

    override fun onEventException(e: Exception) {
        // Failures take the same path as results, so the cycle keeps going.
        onEventResult()
    }
}
