/*
 * Result and exception pairs for all, formats and stations queries; every argument may be null.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IAudioIdsModelCallback {
    fun onAllAudioIdsResult(result: String?)
    fun onAllAudioIdsException(e: Exception?)
    fun onFormatsAudioIdsResult(result: String?)
    fun onFormatsAudioIdsException(e: Exception?)
    fun onStationsAudioIdsResult(result: String?)
    fun onStationsAudioIdsException(e: Exception?)
}
