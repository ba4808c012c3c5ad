/*
 * Queries a registration status endpoint with a GET that carries the lifetime flag and a device id
 * as headers, then reports the response or error to the listener. doInBackground skips the request
 * when args[1] is null. Otherwise loadHttpResponse prepares, sends and reads the request, closing
 * the connection in every case. Errors are published and wrapped on the main thread in
 * onProgressUpdate.
 */
package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask
import android.text.TextUtils
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IPlaystoreStatusModelCallback

class PlayStoreStatusTask(listener: IPlaystoreStatusModelCallback?, private val mLifetimeUser: Boolean, private val mDeviceId: String?) : EndpointTask<String>() {

    private var mRegistrationStatusURL: String? = null

    protected var mRegistrationStatusListener: IPlaystoreStatusModelCallback? = null

    init {
        mRegistrationStatusListener = listener
    }

    override fun doInBackground(vararg args: String?): String? {
        super.doInBackground(*args)
        mRegistrationStatusURL = args[1]

        // With a null URL no request is made, and onPlayStoreStatusResult receives null with no
        // error callback.
        mRegistrationStatusURL?.let {
            try {
                return loadHttpResponse()
            }
            catch (e: Exception) {
                publishProgress(e)
            }
        }

        return null
    }

    @Throws(Exception::class)
    private fun loadHttpResponse(): String? {
        try {
            return if (prepareHttpURLConnection() && super.getRequest()) {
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
        return if (super.prepareHttpURLConnection(mRegistrationStatusURL!!, false)) {
            super.setRequestProperty("lifetime-user", mLifetimeUser.toString())
            // A null or empty mDeviceId falls back to the stored device id, so callers may pass
            // null to use the default.
            super.setRequestProperty("device-id", (if (TextUtils.isEmpty(mDeviceId)) Preferences.GetDeviceId() else mDeviceId))
            true
        }
        else {
            false
        }
    }

    override fun retry() {
        // A retry here also requires isAuthorized. The new task keeps the same listener, lifetime
        // flag and device id.
        if (isAuthorized && isRetryable()) {
            PlayStoreStatusTask(mRegistrationStatusListener, mLifetimeUser, mDeviceId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mRegistrationStatusURL)
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {
        if ((mRegistrationStatusListener != null) && (values[0] is Exception)) {
            mRegistrationStatusListener!!.onPlayStoreStatusException(Exception(if (getURL() == null) "" else java.lang.String.format("\n\nURL: %s", getURL()), values[0] as Throwable))
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        mRegistrationStatusListener?.onPlayStoreStatusResult(result)
    }
}
