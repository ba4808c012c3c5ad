/*
 * Requests audio for a station, a preload id or a track and artist. get starts a new AudioTask on
 * AsyncTask's shared thread pool with the constructor's listener, choosing template and parameters
 * from trackArtist and stationCode, with null strings passed as empty ones.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.remote.model.task.AudioTask

class AudioModelAdapter constructor(private val mAudioIDListener: IAudioModelCallback?) : IAudioModel {

    override fun get(trackArtist: Boolean, stationCode: String?, trackName: String?, audioIDArtistName: String?) {
        if (trackArtist) {
            AudioTask(mAudioIDListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR,
                    URL_TRACK_ARTIST, trackArtist.toString(), stationCode ?: "", trackName ?: "", audioIDArtistName ?: "")
        } else {
            // Without trackArtist, only stationCode and the artist name follow; the station code
            // "PRELOAD" selects the audio-id template, while any other code, null included,
            // selects the station-code template.
            AudioTask(mAudioIDListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR,
                    if ("PRELOAD" == stationCode) URL_AUDIO_ID else URL_STATION_CODE, trackArtist.toString(), stationCode ?: "", audioIDArtistName ?: "")
        }
    }

    companion object {
        private const val STATUS_USING_PARALLEL_EXECUTOR = "0"
        val URL = "https://api.audio-service.example/"
        private val URL_AUDIO_ID = URL + "cfr/secure_url?audio_id=%s&key=%s"
        private val URL_STATION_CODE = URL + "cfr/audio?station_code=%s&key=%s"
        private val URL_TRACK_ARTIST = URL + "cfr/audio?server_code=%s&track_name=%s&artist_name=%s&key=%s"
    }

}
