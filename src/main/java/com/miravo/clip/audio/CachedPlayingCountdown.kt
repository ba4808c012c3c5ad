/*
 * Drives cached-audio playback on a 250 ms tick, pushing remaining time, slice position and
 * back/forward availability into the StreamAnalyzer, and reports the end through
 * onFinishPlayingCached(false).
 */
package com.miravo.clip.audio

import android.os.CountDownTimer

class CachedPlayingCountdown(
    millisInFuture: Long,
    private val streamAnalyzer: StreamAnalyzer,
) : CountDownTimer(millisInFuture, 250) {
    var slice: Int = 0


    override fun onTick(millisUntilFinished: Long) {
        streamAnalyzer.apply {
            calculateCachedPlayingTimeRemaining(millisUntilFinished)
            slice += 250
            // Twelve ticks of 250 ms add up to 3000, which moves the analyzer's slice forward by
            // one.
            if (slice >= 3000) {
                slice = 0
                setCurrentSlice(mCurrentSlice + 1)
            }
            setCanGoBack()
            setCanGoForward(millisUntilFinished)

            if (millisUntilFinished <= 4000) {
                onFinish()
            }
        }
    }

    override fun onFinish() {
        streamAnalyzer.onFinishPlayingCached(false)
    }
}
