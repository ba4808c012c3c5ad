/*
 * Declares the playback controls for audio streams: loading and unloading streams, transport
 * controls, ducking, DJ voice-overs, genre and source selection, debug listening and
 * notifications. Both load methods return an AudioCoordinator, which the signature allows to be
 * null.
 */
package com.miravo.clip.audio

import android.app.Activity

import org.json.JSONObject

interface IAudioCoordinator {
    fun loadStream(audioStream: AudioStream?, playFullSong: Boolean): AudioCoordinator?
    fun loadStreams(audioStreams: Array<AudioStream>?, playFullSong: Boolean): AudioCoordinator?
    fun unloadStream(audioStream: AudioStream?)
    fun close()
    val contentContext: AudioPlaybackContext?
    fun duckAudio()
    fun unduckAudio()
    fun playDJVoiceOver(event: DJAudio.Event, title: String, subtitle: String)
    fun back()
    fun forward()
    fun pause()
    fun resume()
    fun setGenres(activeGenres: Array<String>, audioSources: MutableList<String>)
    fun skip()
    fun setDebugListener(debugListener: IAudioCoordinatorDebugListener?)
    fun hasDiscovrInventory(): Boolean
    fun showNotification(activity: Activity, audio: JSONObject)
    fun setSubscribed(subscribed: Boolean)
}
