/*
 * Audio listener; the exception callback also receives an artist name string.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IAudioModelCallback {
    fun onAudioResult(result: String?)
    fun onAudioException(e: Exception?, audioIDArtistName: String?)
}
