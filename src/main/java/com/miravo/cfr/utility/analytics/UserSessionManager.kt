/*
 * Decides when a new analytics user session starts, from process lifecycle and audio playback.
 * startMonitoring registers the singleton with ProcessLifecycleOwner so that onResume and onPause
 * flip wasInBackground, and onPause also stamps the foreground time. setAudioPlaying and
 * updateAudioStopTime track playback and stamp the audio stop time. setAudioPlaying checks these
 * stamps against a thirty-minute gap before it changes any flag, and starting a session clears the
 * stored session id and sends a session-started event.
 */
package com.miravo.cfr.utility.analytics

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.utility.Preferences

object UserSessionManager: DefaultLifecycleObserver {
    private var wasInBackground = false
    private var isAudioPlaying = false
    private var isObserverRegistered = false
    private const val THIRTY_MINUTES = 30 * 60 * 1000L // 30 minutes in milliseconds

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)

    }
    fun startMonitoring() {
        if (!isObserverRegistered) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            isObserverRegistered = true
        }
    }

    fun stopMonitoring() {
        if (isObserverRegistered) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
            isObserverRegistered = false
        }
    }


    /**
     * Set true on resume and cleared by onPause or setAudioPlaying, so only the first playback
     * after a resume can start a session.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        wasInBackground = true
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        wasInBackground = false
        updateForegroundTime()
    }

    private fun updateForegroundTime() {
        AppPreferences.SetLastForegroundTime()
    }

    fun setAudioPlaying() {
        evaluateSessionStart()
        wasInBackground = false
        isAudioPlaying = true
    }

    fun updateAudioStopTime() {
        isAudioPlaying = false
        AppPreferences.SetLastAudioStopTime()
    }

    /**
     * While audio is playing the audio gap counts as 0, so no session starts. When registered, a
     * resume with the foreground stamp 35 minutes old and the stop stamp 40 minutes old starts
     * one. When unregistered, only the audio gap must exceed 1,800,000 ms.
     */
    private fun evaluateSessionStart() {
        val currentTime = System.currentTimeMillis()
        val lastAudioStopTime = AppPreferences.GetLastAudioStopTime()
        val timeSinceLastAudioStop = if (isAudioPlaying) 0L else currentTime - lastAudioStopTime

        if (isObserverRegistered) {
            val lastForegroundTime = AppPreferences.GetLastForegroundTime()
            val timeSinceLastForeground = currentTime - lastForegroundTime

            val shouldStartNewSession = wasInBackground &&
                    timeSinceLastForeground > THIRTY_MINUTES &&
                    timeSinceLastAudioStop > THIRTY_MINUTES

            if (shouldStartNewSession) {
                startNewSession()
            }
        } else if(timeSinceLastAudioStop > THIRTY_MINUTES) {
            startNewSession()
        }
    }

    /**
     * Stamps both times first, so evaluations in the next thirty minutes see recent stamps and
     * start no second session.
     */
    fun initializeSession() {
        updateForegroundTime()
        updateAudioStopTime()
        startNewSession()
    }

    private fun startNewSession() {
        Preferences.ClearUserSessionId()
        EventManager.getEventModel().eventUserSessionStarted()
    }

}
