/*
 * Sends one POST to a development endpoint and routes the outcome to one of three listener
 * callbacks, chosen by the type string in args[2]. doInBackground stores the URL template and the
 * type. loadHttpResponse then prepares the connection with the API key and device id, posts, reads
 * the response and closes the connection in every case. Exceptions are published so
 * onProgressUpdate can wrap and dispatch them on the main thread, and onPostExecute dispatches the
 * result the same way.
 */
package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IPlayStoreDevelopmentModelCallback

class PlayStoreDevelopmentTask(listener: IPlayStoreDevelopmentModelCallback?) : EndpointTask<String>() {

    private var mURL: String? = null
    private var mType: String? = null

    protected var mListener: IPlayStoreDevelopmentModelCallback? = null

    init {
        mListener = listener
    }

    override fun doInBackground(vararg args: String?): String? {
        super.doInBackground(*args)
        mURL = args[1]
        // Only TYPE_CLEAR, TYPE_END_TRIAL and TYPE_RESET reach a callback. Any other value,
        // including null, leaves the listener uncalled for both the result and the error.
        mType = args[2]

        try {
            return loadHttpResponse()
        }
        catch (e: Exception) {
            publishProgress(e)
        }

        return null
    }

    @Throws(Exception::class)
    private fun loadHttpResponse(): String? {
        try {
            return if (prepareHttpURLConnection() && super.getPostRequest()) {
                super.getResponse()
            }
            else {
                null
            }
        }
        finally {
            super.closeConnection()
        }
    }

    @Throws(Exception::class)
    private fun prepareHttpURLConnection(): Boolean {
        // mURL is a format template whose first %s receives the API key. A template with no
        // specifier is sent unchanged, because String.format ignores extra arguments.
        val url = String.format(mURL!!, (Preferences.GetAppAPIKey()))

        return if (super.prepareHttpURLConnection(url, "POST", false)) {
            super.setRequestProperty("device-id", Preferences.GetDeviceId())
            true
        }
        else {
            false
        }
    }

    override fun retry() {
        if (isRetryable()) {
            // The new task gets the same template and type, so the retried request reports through
            // the same callback.
            PlayStoreDevelopmentTask(mListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mURL, mType)
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {
        if ((mListener != null) && (values[0] is Exception)) {
            val error = Exception(if (getURL() == null) "" else java.lang.String.format("\n\nURL: %s", getURL()), values[0] as Throwable)

            when(mType) {
                "TYPE_CLEAR" -> mListener!!.onPlayStoreDevelopmentClearException(error)
                "TYPE_END_TRIAL" -> mListener!!.onPlayStoreDevelopmentEndTrialException(error)
                "TYPE_RESET" -> mListener!!.onPlayStoreDevelopmentResetException(error)
            }
        }
    }

    override fun onPostExecute(result: String?) {
        if (mListener != null) {
            when(mType) {
                "TYPE_CLEAR" -> mListener!!.onPlayStoreDevelopmentClear(result)
                "TYPE_END_TRIAL" -> mListener!!.onPlayStoreDevelopmentEndTrial(result)
                "TYPE_RESET" -> mListener!!.onPlayStoreDevelopmentReset(result)
            }
        }
    }
}
