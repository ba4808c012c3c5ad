/*
 * Preload listener: the result may be null, the exception may not.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IAudioPreloadsModelCallback {
    fun onAudioPreloadsResult(result: String?)
    fun onAudioPreloadsException(e: Exception)
}
