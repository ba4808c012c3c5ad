/*
 * Counts down the rest of a track in 100 ms ticks, storing elapsed and remaining milliseconds on
 * the PlayerFragment and redrawing its elapsed and remaining labels and progress bar. Each tick
 * re-reads "track_length" (seconds) from mStationAudio; a missing or non-numeric value counts as
 * 0. While the fragment has a radio station context, is tracking listening time and has a current
 * audio id, it sends the track duration to CoverContentSessionManager. On finish it records the
 * track's end and then asks the fragment to cancel the countdown.
 */
package com.miravo.cfr.newUI.player

import android.os.CountDownTimer
import android.widget.ProgressBar
import android.widget.TextView

import com.miravo.clip.audio.CoverContentSessionManager
import com.miravo.clip.utility.General

import java.util.Locale
import java.util.concurrent.TimeUnit

internal class PreloadCountdownTimer(millisInFuture: Long, private val fragment: PlayerFragment) :
    CountDownTimer(millisInFuture, 100) {
    override fun onFinish() {
        if (fragment.hasRadioStationContext() && fragment.mIsTrackingListeningTime && fragment.mCurrentTrackAudioId != null) {
            // Converts seconds to milliseconds and back, so totalSeconds is the parsed length; a
            // length of 0 skips the duration update below.
            val totalMilliseconds = TimeUnit.SECONDS.toMillis(
                General.GetText(fragment.mStationAudio, "track_length", "0")?.toLongOrNull() ?: 0L
            )
            val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(totalMilliseconds)

            fragment.mCurrentTrackAudioId?.let { audioId ->
                fragment.mCurrentTrackType?.let { type ->
                    CoverContentSessionManager.updateTrackEndedAt(audioId, type)
                    if (totalSeconds > 0) {
                        CoverContentSessionManager.updateTrackDuration(audioId, totalSeconds, type)
                    }
                }
            }
        }

        // Runs whether or not tracking applied, so the fragment always tears the countdown down.
        fragment.cancelPlayingPreloadCountdown()
    }

    override fun onTick(millisUntilFinished: Long) {
        fragment.mPlayingPreloadMillisecondsRemaining = millisUntilFinished
        val totalMilliseconds = TimeUnit.SECONDS.toMillis(
            General.GetText(fragment.mStationAudio, "track_length", "0")?.toLongOrNull() ?: 0L
        )
        // Elapsed is the track length minus the time left, e.g. a 200 s track with 150,000 ms left
        // has 50,000 ms elapsed.
        fragment.mPlayingPreloadMillisecondsElapsed = totalMilliseconds - millisUntilFinished

        if (fragment.hasRadioStationContext() && fragment.mIsTrackingListeningTime && fragment.mCurrentTrackAudioId != null) {
            val secondsTotal = TimeUnit.MILLISECONDS.toSeconds(totalMilliseconds)
            val secondsElapsed = TimeUnit.MILLISECONDS.toSeconds(fragment.mPlayingPreloadMillisecondsElapsed)

            // Sends only when the length differs from the cached mCurrentTrackDuration, and only
            // when elapsed seconds is 1 or a multiple of 5 (0 included). Several 100 ms ticks fall
            // in the same second, but caching the value on the first send stops repeats.
            if (secondsTotal > 0 && secondsTotal != fragment.mCurrentTrackDuration) {
                if (secondsElapsed % 5 == 0L || secondsElapsed == 1L) {
                    fragment.mCurrentTrackDuration = secondsTotal
                    fragment.mCurrentTrackAudioId?.let { audioId ->
                        fragment.mCurrentTrackType?.let { type ->
                            CoverContentSessionManager.updateTrackDuration(audioId, secondsTotal, type)
                        }
                    }
                }
            }
        }

        updateProgressDisplay(totalMilliseconds)
    }

    private fun updateProgressDisplay(totalMilliseconds: Long) {
        // Splits elapsed time into whole minutes and leftover seconds, e.g. 125,400 ms gives 2 and
        // 5, shown as "2:05".
        val elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(fragment.mPlayingPreloadMillisecondsElapsed)
        val elapsedRemSeconds = TimeUnit.MILLISECONDS.toSeconds(fragment.mPlayingPreloadMillisecondsElapsed) -
                TimeUnit.MINUTES.toSeconds(elapsedMinutes)
        fragment.mMaximizedDurationProgressElapsed?.text = String.format(
            Locale.US, "%d:%02d",
            elapsedMinutes, elapsedRemSeconds
        )
        // Progress is set in milliseconds, narrowed to Int.
        fragment.mMaximizedDurationProgressBar?.progress = fragment.mPlayingPreloadMillisecondsElapsed.toInt()

        // Remaining time uses the same split with a leading minus, e.g. 74,900 ms shows "-1:14".
        val remainingTime = totalMilliseconds - (fragment.mPlayingPreloadMillisecondsElapsed)
        val remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime)
        val remainingRemSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime) -
                TimeUnit.MINUTES.toSeconds(remainingMinutes)
        fragment.mMaximizedDurationProgressRemaining?.text = String.format(
            Locale.US, "-%d:%02d",
            remainingMinutes, remainingRemSeconds
        )
    }
}
