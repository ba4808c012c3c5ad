/*
 * Measures active time across pauses with an injectable clock, by default elapsedRealtime. start
 * and resume only record a start when none is running; pause adds the open interval to the total.
 */
package com.miravo.cfr.utility.analytics.custom

import android.os.SystemClock

class DwellTimer(
    private val nowProvider: () -> Long = { SystemClock.elapsedRealtime() }
) {
    private var accumulatedMillis = 0L
    private var activeStart: Long? = null

    fun start() {
        if (activeStart == null) {
            activeStart = nowProvider()
        }
    }

    fun resume() {
        if (activeStart == null) {
            activeStart = nowProvider()
        }
    }

    fun pause() {
        activeStart?.let { start ->
            accumulatedMillis += nowProvider() - start
            activeStart = null
        }
    }

    fun currentMillis(): Long {
        val running = activeStart?.let { nowProvider() - it } ?: 0L
        return accumulatedMillis + running
    }

    fun stop(): Long {
        pause()
        return accumulatedMillis
    }

    // E.g. start at 1000, pause at 4000, resume at 10000 and stop at 12500 give 5500 ms, so 5 s.
    fun stopSeconds(): Long = stop() / 1_000

    fun reset() {
        accumulatedMillis = 0L
        activeStart = null
    }
}
