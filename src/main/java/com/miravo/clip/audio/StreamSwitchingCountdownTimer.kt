/*
 * Reports the remaining switch time to the coordinator every 250 ms. While a switch is in
 * progress, it ends early once 5000 ms or less remain. Otherwise it updates the played time and
 * the back and forward state. Finishing clears the user-skip flag, cancels the countdown, notifies
 * the listener, then plays the next content.
 */
package com.miravo.clip.audio

import android.os.CountDownTimer

/**
 * Countdown while the playing stream is being switched; ticks every 250 ms.
 */
internal class StreamSwitchingCountdownTimer(millis: Long, private val coordinator: AudioCoordinator) :
    CountDownTimer(millis, 250) {

    override fun onTick(millisUntilFinished: Long) {
        coordinator.calculatePlayingStreamSwitchingTimeRemaining(millisUntilFinished)
        if (coordinator.mPlayingStreamSwitching) {
            if (millisUntilFinished <= 5000) {
                onFinish()
            }
        } else {
            // Played time counts ticks rather than measuring time, so eight ticks add 2000 ms.
            coordinator.mPlayingStreamSwitchingMillisecondsPlayed += 250
            coordinator.setCanGoBack(coordinator.mPlayingStreamSwitchingMillisecondsPlayed)
            coordinator.setCanGoForward(millisUntilFinished)
        }
    }

    override fun onFinish() {
        coordinator.mCoverContentStartedByUserSkip = false
        coordinator.cancelPlayingStreamSwitchingCountdown()
        coordinator.mListener!!.audioCoordinatorPlayNext(coordinator)
        coordinator.playNext()
    }
}
