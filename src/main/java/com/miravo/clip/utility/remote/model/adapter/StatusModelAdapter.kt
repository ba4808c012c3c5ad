/*
 * Fetches status by running a new StatusTask with the callback on the AsyncTask thread pool,
 * passing the URL constant exactly as declared.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.remote.model.task.StatusTask

//  StatusModelAdapter

class StatusModelAdapter (private var mStatusListener: IStatusModelCallback) : IStatusModel {

    override fun get() {

        // Use an AsyncTask to process the request
        StatusTask(mStatusListener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", URL))
    }

    companion object {
        private const val URL = "https://api.example/cfr/status?key=%s"
    }
}
