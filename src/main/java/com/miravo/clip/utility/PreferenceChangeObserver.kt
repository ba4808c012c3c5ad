/*
 * Watches the "Preferences" shared-preferences file and reports changes to a chosen set of keys as
 * strings. Stored keys may carry the app package name followed by a dot as a prefix; the prefix is
 * removed before matching and before calling the listener. The field holding the change listener
 * keeps it strongly referenced, because SharedPreferences keeps only a weak reference to
 * registered listeners. Call unregisterListener when done.
 */
package com.miravo.clip.utility

import android.content.Context
import android.content.SharedPreferences

class PreferenceChangeObserver(
        context: Context,
        private val keysToObserve: Set<String>,
        private val listener: OnPreferenceChangeListener) {

    companion object {
        private const val PREFERENCE_NAME = "Preferences"
    }

    interface OnPreferenceChangeListener {
        fun onPreferenceChanged(key: String, newValue: String)
    }

    private val packageName = context.packageName
    private val sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
    private var isListenerRegistered = true
    private val sharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (isListenerRegistered) {
            @Suppress("TooGenericExceptionCaught")
            try {
                // For package "com.app", the stored key "com.app.volume" becomes "volume".
                val prefKeyExcludingPkg = key?.removePrefix("${packageName}.")
                if (keysToObserve.contains(prefKeyExcludingPkg) && prefKeyExcludingPkg != null) {
                    // A value that is not a String, or a removed key whose value is now null,
                    // makes this cast throw; the catch below swallows it, so the listener is not
                    // called.
                    val prefValue = sharedPreferences.all[key] as String
                    listener.onPreferenceChanged(prefKeyExcludingPkg, prefValue)
                }
            } catch (ex: Exception) {
            }
        }
    }

    init {
        this.sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        isListenerRegistered = true
    }

    fun unregisterListener() {
        isListenerRegistered = false
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }
}
