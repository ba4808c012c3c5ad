package com.miravo.cfr.newUI.player

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.miravo.clip.analytics.utility.remote.model.faidr.PlayerStateValue

import timber.log.Timber

/**
 * Manages and tracks player state changes, including app backgrounding and phone locking.
 *
 * This class monitors:
 * 1. App lifecycle (foreground/background transitions)
 * 2. Device lock state (screen on/off, device locked/unlocked)
 *
 * And determines the current PlayerStateValue based on:
 * - User-selected state (MINI, FULLSCREEN)
 * - App background state (BACKGROUND_APP)
 * - Device lock state (LOCKED_PHONE)
 */
class PlayerStateManager private constructor(private val context: Context) : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "PlayerStateManager"

        @Volatile
        private var INSTANCE: PlayerStateManager? = null

        fun getInstance(context: Context): PlayerStateManager {
            // Double-checked locking, so only one instance is built even when threads race. The
            // application context is kept so no Activity is held by the singleton.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PlayerStateManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    // Lazy initialization of KeyguardManager
    private val keyguardManager: KeyguardManager by lazy {
        context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    }

    private val listeners = mutableSetOf<PlayerStateChangeListener>()

    var currentState: PlayerStateValue? = null
        private set

    private var isAppInBackground = false
    private var isScreenLocked = false
    private var isObserverRegistered = false

    // Track previous foreground state (MINI or FULLSCREEN) to restore after unlock
    private var previousForegroundState: PlayerStateValue? = null

    // Track when current state started for duration tracking
    private var stateStartTime: Long = System.currentTimeMillis()

    // BroadcastReceiver to listen for screen on/off and user present events
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    Timber.tag(TAG).d("Screen turned OFF")
                    handleScreenOff()
                }
                Intent.ACTION_SCREEN_ON -> {
                    Timber.tag(TAG).d("Screen turned ON")
                    handleScreenOn()
                }
                Intent.ACTION_USER_PRESENT -> {
                    Timber.tag(TAG).d("User present (device unlocked)")
                    handleUserPresent()
                }
            }
        }
    }

    /**
     * Runs after the property initializers, so stateStartTime already has a value when the forced
     * LOCKED_PHONE update runs. No listener can be registered yet, so that first change notifies
     * nobody.
     */
    init {
        // Check initial lock state
        checkInitialLockState()

        // Initialize state duration tracking
        stateStartTime = System.currentTimeMillis()
    }

    /**
     * Start monitoring app lifecycle and device lock state
     */
    fun startMonitoring() {
        if (!isObserverRegistered) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            isObserverRegistered = true
            Timber.tag(TAG).d("Started monitoring lifecycle")
        }
        // Runs even when the lifecycle observer was already added. A registration failure is
        // logged, not thrown.
        registerScreenReceiver()
    }

    /**
     * Stop monitoring app lifecycle and device lock state
     */
    fun stopMonitoring() {
        if (isObserverRegistered) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
            isObserverRegistered = false
            Timber.tag(TAG).d("Stopped monitoring lifecycle")
        }
        unregisterScreenReceiver()
    }

    /**
     * Register receiver for screen on/off and user present events
     */
    private fun registerScreenReceiver() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        try {
            context.registerReceiver(screenReceiver, filter)
            Timber.tag(TAG).d("Registered screen receiver")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to register screen receiver")
        }
    }

    /**
     * Unregister screen receiver
     */
    private fun unregisterScreenReceiver() {
        try {
            // Android throws if the receiver is not registered. That case is caught and logged, so
            // stopping twice is harmless.
            context.unregisterReceiver(screenReceiver)
            Timber.tag(TAG).d("Unregistered screen receiver")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to unregister screen receiver")
        }
    }

    /**
     * Check initial lock state when starting
     */
    private fun checkInitialLockState() {
        isScreenLocked = keyguardManager.isKeyguardLocked
        if (isScreenLocked) {
            updateState(PlayerStateValue.LOCKED_PHONE, true)
        }
    }

    // DefaultLifecycleObserver implementation
    override fun onResume(owner: androidx.lifecycle.LifecycleOwner) {
        super.onResume(owner)
        Timber.tag(TAG).d("App resumed (coming to foreground)")
        isAppInBackground = false

        // Only restore if not locked
        if (!isScreenLocked) {
            restoreForegroundState()
        } else {
            // Stay in LOCKED_PHONE state
            updateState(PlayerStateValue.LOCKED_PHONE, false)
        }
    }

    override fun onPause(owner: androidx.lifecycle.LifecycleOwner) {
        // ProcessLifecycleOwner sends onPause only after the last activity pauses, with a short
        // delay. Moving between activities or rotating does not reach here.
        super.onPause(owner)
        Timber.tag(TAG).d("App paused (going to background)")
        isAppInBackground = true

        // Don't override locked state
        if (!isScreenLocked) {
            updateState(PlayerStateValue.BACKGROUND_APP, false)
        }
    }

    /**
     * Handle screen turning off
     */
    private fun handleScreenOff() {
        // Check if device is now locked
        isScreenLocked = keyguardManager.isKeyguardLocked
        // The screen can turn off before the keyguard engages, for example during a lock timeout.
        // In that case the state is left unchanged.
        if (isScreenLocked) {
            updateState(PlayerStateValue.LOCKED_PHONE, false)
        }
    }

    /**
     * Handle screen turning on
     */
    private fun handleScreenOn() {
        // Check lock state immediately
        isScreenLocked = keyguardManager.isKeyguardLocked
        // The screen can come on while still locked. Leaving LOCKED_PHONE then waits for
        // ACTION_USER_PRESENT.
        if (isScreenLocked) {
            updateState(PlayerStateValue.LOCKED_PHONE, false)
        } else {
            // If already unlocked, restore front state
            restoreForegroundState()
        }
    }

    /**
     * Handle user being present (device fully unlocked)
     */
    private fun handleUserPresent() {
        // Device is now unlocked, restore appropriate state
        isScreenLocked = false
        restoreForegroundState()
    }

    /**
     * Restore from LOCKED_PHONE to previous foreground state (MINI or FULLSCREEN)
     */
    private fun restoreForegroundState() {
        if (!isScreenLocked) {
            // previousForegroundState is null until MINI or FULLSCREEN has been applied once. In
            // that case the state resolves to null, or to BACKGROUND_APP if the app is in the
            // background.
            updateState(previousForegroundState, false)
        }
    }

    /**
     * Set state to MINI (user action)
     */
    fun setMini() {
        // Ignored while backgrounded or locked, so the state restored after unlock is the last one
        // applied in the foreground.
        if (!isAppInBackground && !isScreenLocked) {
            updateState(PlayerStateValue.MINI, false)
        }
    }

    /**
     * Set state to FULLSCREEN (user action)
     */
    fun setFullScreen() {
        if (!isAppInBackground && !isScreenLocked) {
            updateState(PlayerStateValue.FULLSCREEN, false)
        }
    }

    /**
     * Update the current state and notify listeners
     */
    private fun updateState(requestedState: PlayerStateValue?, forceUpdate: Boolean) {
        val oldState = currentState

        // Determine actual state based on priorities
        val actualState = when {
            // Priority is locked, then background, then the requested state. A LOCKED_PHONE
            // request while backgrounded and unlocked still yields LOCKED_PHONE.
            isScreenLocked -> PlayerStateValue.LOCKED_PHONE
            isAppInBackground && requestedState != PlayerStateValue.LOCKED_PHONE ->
                PlayerStateValue.BACKGROUND_APP
            else -> requestedState
        }

        // Only update if state actually changed, unless forced
        if (forceUpdate || currentState != actualState) {
            // Calculate duration of previous state before switching
            val endTime = System.currentTimeMillis()
            // Integer division, so a state shorter than one second reports 0.
            val durationSeconds = (endTime - stateStartTime) / 1000

            // Log state duration if there was a previous state
            if (durationSeconds > 0) {
                Timber.tag(TAG).d("State duration: ${oldState} was active for ${durationSeconds}s")
            }

            // Track previous foreground state (MINI or FULLSCREEN) for restoration after unlock
            if (actualState == PlayerStateValue.MINI || actualState == PlayerStateValue.FULLSCREEN) {
                previousForegroundState = actualState
            }

            currentState = actualState

            // Reset timer for new state
            stateStartTime = endTime

            Timber.tag(TAG).d("State changed: $oldState -> $currentState (duration: ${durationSeconds}s)")
            // Listeners run synchronously on the calling thread. A failing listener is logged and
            // does not stop the rest.
            notifyStateChanged(oldState, currentState, durationSeconds)
        }
    }

    /**
     * Add a listener for state changes
     */
    fun addStateChangeListener(listener: PlayerStateChangeListener) {
        // A set, so adding the same listener twice registers it once.
        listeners.add(listener)
    }

    /**
     * Remove a state change listener
     */
    fun removeStateChangeListener(listener: PlayerStateChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Notify all listeners of state change
     */
    private fun notifyStateChanged(oldState: PlayerStateValue?, newState: PlayerStateValue?, lastStateDurationInSeconds: Long) {
        listeners.forEach { listener ->
            try {
                listener.onStateChanged(oldState, newState, lastStateDurationInSeconds)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error notifying state change listener")
            }
        }
    }

    /**
     * Get the duration (in seconds) that current state has been active
     */
    fun getCurrentStateDuration(): Long {
        val currentTime = System.currentTimeMillis()
        return (currentTime - stateStartTime) / 1000
    }

    /**
     * Reset the state duration timer (call this when starting a new tracking session)
     */
    fun resetStateDuration() {
        stateStartTime = System.currentTimeMillis()
        // Clearing the state makes the next update count as a change, reported with oldState null.
        currentState = null
        Timber.tag(TAG).d("State duration reset - new tracking started for state: $currentState")
    }

    /**
     * Listener interface for player state changes
     */
    interface PlayerStateChangeListener {
        /**
         * Called when the player state changes
         * @param oldState The previous state (null if first state)
         * @param newState The new current state
         * @param lastStateDurationInSeconds How many seconds the previous state was active
         */
        fun onStateChanged(oldState: PlayerStateValue?, newState: PlayerStateValue?, lastStateDurationInSeconds: Long)
    }
}
