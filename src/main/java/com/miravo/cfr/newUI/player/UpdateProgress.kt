/*
 * Sets the progress bar's maximum to the track length and starts the preload countdown if none is
 * running. It fetches reaction status when the network is available on a non-CDN mount. It shows a
 * one-time popup for discover-sourced audio when the preference dialog hasn't been shown.
 */
package com.miravo.cfr.newUI.player

import com.miravo.clip.utility.Network
import java.util.concurrent.TimeUnit

private fun PlayerFragment.updateProgress(
    trackLength: Long,
    skipToSecondsRemaining: Long,
) {
    mMaximizedDurationProgressBar?.max = trackLength.toInt()

    // A missing or non-integer tag counts as a CDN mount, as does a tag of 0
    val isCdnMount =
        (mPlayer?.tag as? Int)?.let { it == 0 } ?: true

    if (mPlayingPreloadCountDownTimer == null) {
        // Seconds remaining are turned into milliseconds, so 15 becomes 15000; otherwise
        // trackLength is used unchanged.
        val countdownRemaining =
            if (skipToSecondsRemaining > 0) {
                TimeUnit.SECONDS.toMillis(skipToSecondsRemaining)
            } else {
                trackLength
            }
        startPlayingPreloadCountdown(countdownRemaining)
    }

    if (Network.IsNetworkAvailable() && !isCdnMount) {
        callApiGetReactionStatus()
    }

    var isFromDiscover = false
    if (mStationAudio?.has("is_from_discovr") == true) {
        mStationAudio?.getBoolean("is_from_discovr")?.let {
            isFromDiscover = it
        }
    }

    if (!isPrefDialogShown && isFromDiscover) {
        showOnetimePopup()
    }
}
