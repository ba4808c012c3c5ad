/*
 * Fetches lyrics from a caller-given URL: each get runs a new LyricsTask on AsyncTask's shared
 * thread pool, passing the constant and the URL, with the listener set at construction.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.remote.model.task.LyricsTask

class LyricsModelAdapter constructor(listener: ILyricsModelCallback) : ILyricsModel {

    private var mLyricsListener: ILyricsModelCallback = listener

    override fun get(urlString: String) {
        LyricsTask(mLyricsListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR, urlString)
    }

    companion object {
        private const val STATUS_USING_PARALLEL_EXECUTOR = "0"
    }

}
