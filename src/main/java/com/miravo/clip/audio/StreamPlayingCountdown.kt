/*
 * Counts down live-stream playback in 250 ms ticks, updating the StreamAnalyzer's remaining time,
 * current slice and navigation flags, and ends the stream through onFinishPlayingStream(false).
 */
package com.miravo.clip.audio

import android.os.CountDownTimer

class StreamPlayingCountdown(
    millisInFuture: Long,
    private val streamAnalyzer: StreamAnalyzer,
    ) : CountDownTimer(millisInFuture, 250) {
    var slice: Int = 0

    override fun onTick(millisUntilFinished: Long) {
        streamAnalyzer.apply {
            calculatePlayingStreamTimeRemaining(millisUntilFinished)
            slice += 250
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
        streamAnalyzer.apply {
            // Copies the current buffered slice count into the event field before the stream's end
            // is signalled.
            mEventCurrentBufferedSongSlices = mCurrentBufferedSongSlices
            onFinishPlayingStream(false)
        }
    }
}
