/*
 * Six requests: all, formats or stations audio ids, each with or without a second filter string.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IAudioIdsModel {
    fun getAllAudioIds(key: String?)
    fun getAllAudioIds(key: String?, buckets: String?)
    fun getFormatsAudioIds(key: String?)
    fun getFormatsAudioIds(key: String?, formats: String?)
    fun getStationsAudioIds(key: String?)
    fun getStationsAudioIds(key: String?, stations: String?)
}
