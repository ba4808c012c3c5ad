/*
 * Starts three development-only purchase requests (clear, end trial and reset). Each one hands a
 * fresh PlayStoreDevelopmentTask the shared callback and a three-element argument array, then runs
 * it on the AsyncTask thread pool. The arrays differ only in the endpoint and in the public TYPE_
 * constant passed as the third element.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.clip.utility.remote.model.task.PlayStoreDevelopmentTask

//  PlayStoreDevelopmentModelAdapter

class PlayStoreDevelopmentModelAdapter  (private var mListener: IPlayStoreDevelopmentModelCallback) : IPlayStoreDevelopmentModel {
    /**
     * A new task is built on every call because an AsyncTask instance can run only once; calls
     * made close together run in parallel on the thread pool, not in sequence.
     */
    override fun postClear() {

        // Use an AsyncTask to process the request
        PlayStoreDevelopmentTask(mListener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", URL_CLEAR, TYPE_CLEAR))
    }

    override fun postEndTrial() {

        // Use an AsyncTask to process the request
        PlayStoreDevelopmentTask(mListener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", URL_END_TRIAL, TYPE_END_TRIAL))
    }

    override fun postReset() {

        // Use an AsyncTask to process the request
        PlayStoreDevelopmentTask(mListener)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf("0", URL_RESET, TYPE_RESET))
    }

    companion object {

        private const val URL_CLEAR = "https://api.example/purchases/development/clear?key=%s"
        private const val URL_END_TRIAL = "https://api.example/purchases/development/end_trial?key=%s"
        private const val URL_RESET = "https://api.example/purchases/development/reset?key=%s"

        /**
         * Third task argument, public so code outside this adapter can match it.
         */
        const val TYPE_CLEAR = "TYPE_CLEAR"
        const val TYPE_END_TRIAL = "TYPE_END_TRIAL"
        const val TYPE_RESET = "TYPE_RESET"
    }
}
