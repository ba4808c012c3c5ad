/*
 * Starts an app version lookup: each get runs a new AppVersionTask, since an AsyncTask instance
 * executes only once, on AsyncTask's shared thread pool with the listener, the URL template and
 * the version.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.remote.model.task.AppVersionTask

class AppVersionModelAdapter constructor(private val mAppVersionListener: IAppVersionModelCallback) : IAppVersionModel {

    override fun get(version: String) {
        AppVersionTask(mAppVersionListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STATUS_USING_PARALLEL_EXECUTOR, URL, version)
    }

    companion object {
        private const val STATUS_USING_PARALLEL_EXECUTOR = "0"
        private const val URL = "https://api.audio-service.example/devices/current?version=%s&key=%s&platform_key=%s"
    }

}
