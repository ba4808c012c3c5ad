/*
 * Requests audio preloads: each get starts a new AudioPreloadsTask on AsyncTask's shared thread
 * pool with the constructor's listener, a URL template and the key, with null arguments replaced
 * by empty strings.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.remote.model.task.AudioPreloadsTask

class AudioPreloadsModelAdapter constructor(private val mAudioIDListener: IAudioPreloadsModelCallback?) : IAudioPreloadsModel {

    override fun get(key: String?) {
        AudioPreloadsTask(mAudioIDListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR, URL,
                key ?: "", "")
    }

    /**
     * The genres overload picks the template with a buckets placeholder; the single-key form
     * passes an empty string in that slot instead.
     */
    override fun get(key: String?, genres: String?) {
        AudioPreloadsTask(mAudioIDListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR, URL_BUCKETS,
                key ?: "", genres ?: "")
    }

    companion object {
        private const val STATUS_USING_PARALLEL_EXECUTOR = "0"
        private const val URL = "https://api.audio-service.example/cfr/audio_preloads?preloads_key=%s&key=%s"
        private const val URL_BUCKETS = "https://api.audio-service.example/cfr/audio_preloads?preloads_key=%s&buckets=%s&key=%s"
    }
}
