/*
 * Declares the callbacks an AudioCoordinator listener implements: errors tied to a stream URL,
 * status changes for a named station, three audio-change overloads, classification results, a
 * play-next signal, and availability flags for skip, back, forward and the mixer. Every callback
 * receives the coordinator as a nullable argument.
 */
package com.miravo.clip.audio

import com.miravo.clip.mfcc.TypeClassifier
import org.json.JSONObject

interface IAudioCoordinatorListener {
    fun audioCoordinatorError(audioCoordinator: AudioCoordinator?, streamUrl: String?, code: Int, message: String?)
    fun audioCoordinatorStationOutToLunch(audioCoordinator: AudioCoordinator?, stationName: String)
    fun audioCoordinatorStationCoffeeBreak(audioCoordinator: AudioCoordinator?, stationName: String)
    fun audioCoordinatorStationRecovered(audioCoordinator: AudioCoordinator?, stationName: String)
    /**
     * The three overloads differ only in payload: source, URL, lag and a JSONObject; source, URL
     * and lag; or the lag in seconds alone.
     */
    fun audioCoordinatorAudioChanged(audioCoordinator: AudioCoordinator?, source: String?, url: String?, secondsBehindLive: Long, audio: JSONObject?)
    fun audioCoordinatorAudioChanged(audioCoordinator: AudioCoordinator?, source: String?, url: String?, secondsBehindLive: Long)
    fun audioCoordinatorAudioChanged(audioCoordinator: AudioCoordinator?, secondsBehindLive: Long)
    fun audioCoordinatorApproximateLiveCommercialBreakDetected(audioCoordinator: AudioCoordinator?)
    fun audioCoordinatorClassification(audioCoordinator: AudioCoordinator?, source: String?, classification: List<TypeClassifier.Recognition>?)
    fun audioCoordinatorPlayNext(audioCoordinator: AudioCoordinator?)
    fun audioCoordinatorCanSkip(audioCoordinator: AudioCoordinator?, availability: Boolean)
    fun audioCoordinatorCanGoBack(audioCoordinator: AudioCoordinator?, availability: Boolean)
    fun audioCoordinatorCanGoForward(audioCoordinator: AudioCoordinator?, availability: Boolean)
    fun audioCoordinatorMixerAvailable(audioCoordinator: AudioCoordinator?, availability: Boolean)
}
