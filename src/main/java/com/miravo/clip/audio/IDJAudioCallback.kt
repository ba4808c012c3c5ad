/*
 * Declares a single no-argument callback, onDJAudiosRefreshed, for implementers.
 */
package com.miravo.clip.audio

interface IDJAudioCallback {
    fun onDJAudiosRefreshed()
}
