/*
 * Implemented by AudioIdsModelAdapter, which receives its tasks' answers here; both arguments may
 * be null.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IAudioIdsAdapterModelCallback {
    fun onAudioIdsResult(result: String?)
    fun onAudioIdsException(e: Exception?)
}
