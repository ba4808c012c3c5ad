/*
 * A Runnable that reloads the wrapped analyzer with the given stream when run. It takes the
 * coordinator's bumpers, subscription and car values as they are at that moment.
 */
package com.miravo.clip.audio

import com.miravo.clip.audio.AudioCoordinator.StreamAnalyzerWrapper

internal class StreamAnalyzerErrorRetry4(
    private val streamAnalyzerWrapper: StreamAnalyzerWrapper,
    private val audioStream: AudioStream,
    private val coordinator: AudioCoordinator,
    private val audioCoordinator: AudioCoordinator
) : Runnable {
    override fun run() {
        streamAnalyzerWrapper.streamAnalyzer.load(
            audioStream,
            coordinator.mStationBumpers,
            coordinator.mSubscribed,
            coordinator.mCar,
            audioCoordinator
        )
    }
}
