/*
 * Fetches the shortcasts JSON from a fixed storage URL by running a new ShortcastsTask with the
 * callback on the AsyncTask thread pool; no key or other parameter is added.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.remote.model.task.ShortcastsTask

//  ShortcastsModelAdapter

class ShortcastsModelAdapter (private var mShortcastsListener: IShortcastsModelCallback) : IShortcastsModel {

    override fun get() {

        // Use an AsyncTask to process the request
        ShortcastsTask(mShortcastsListener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", URL))
    }

    companion object {
        private const val URL = "https://storage.googleapis.com/example-assets/shortcasts/shortcasts.json"
    }
}
