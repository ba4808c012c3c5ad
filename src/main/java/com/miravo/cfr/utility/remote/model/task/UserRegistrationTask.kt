/*
 * Sends a registration token in the background, as a POST to register or a PUT to update, and
 * reports the token to the listener when a response came back. doInBackground reads the URL, token
 * and method. loadHttpResponse prepares the connection and sends the token, and onPostExecute
 * picks the listener callback by method.
 */
package com.miravo.cfr.utility.remote.model.task

import android.os.AsyncTask
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.remote.model.adapter.IUserRegistrationModelCallback
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.task.EndpointTask

class UserRegistrationTask(private val mListener: IUserRegistrationModelCallback?) : EndpointTask<String>() {
    private var mURL: String? = null
    private var mRequestMethod: String? = null
    private var mRegistrationToken: String? = null

    override fun doInBackground(vararg parameters: String?): String? {
        super.doInBackground(*parameters)

        // Index 0 holds the retry count passed by retry, so this task's arguments start at 1.
        mURL = parameters.getOrNull(1)
        mRegistrationToken = parameters.getOrNull(2)
        mRequestMethod = parameters.getOrNull(3)

        if (null == mURL || null == mRegistrationToken || null == mRequestMethod) {
            // With a missing argument, nothing is sent and onPostExecute ignores the null result.
            return null
        }

        var response: String? = null

        try {
            response = loadHttpResponse()
        } catch (exception: Exception) {
            publishProgress(exception)
        }

        return response
    }

    private fun loadHttpResponse(): String? {
        var response: String? = null

        try {
            if (prepareHttpURLConnection()) {
                if (null == mRegistrationToken) {
                    return null
                }

                if (super.getRegistrationPostRequest(mRegistrationToken!!)) {
                    response = super.getResponse()
                }

                if (null == response) {
                    return response
                }
            }
            else {
                return response
            }
        } finally {
            super.closeConnection()
        }

        // On success, the result is the token rather than the response body, so any non-null
        // response turns into the token passed to the listener.
        return mRegistrationToken
    }

    private fun prepareHttpURLConnection(): Boolean {
        val url = mURL ?: return false
        val requestMethod = mRequestMethod ?: return false
        // The URL template has a single placeholder, filled with the API key.
        val path = String.format(url, Preferences.GetAppAPIKey())

        if (super.prepareHttpURLConnection(path, requestMethod, false)) {
            // Only updates send the device id, while every request sends the lifetime-user flag.
            if (requestMethod == "PUT") {
                super.setRequestProperty("device-id", Preferences.GetDeviceId())
            }
            super.setRequestProperty("lifetime-user", AppPreferences.LifetimeUser().toString())

            return true
        }

        return false
    }

    override fun retry() {
        val url = mURL ?: return
        val token = mRegistrationToken ?: return
        val method = mRequestMethod ?: return

        // The new task gets the same arguments with the current retry count first.
        if (isAuthorized && isRetryable()) {
            UserRegistrationTask(mListener).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                getRetryCount().toString(),
                url,
                token,
                method
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onProgressUpdate(vararg values: Any?) {
        val exception = values[0]

        if (exception is Exception) {
            mListener?.onUserException(
                Exception(
                    "${mURL?.let { "\n\nURL: $it" } ?: ""}",
                    exception
                )
            )
        }
    }

    override fun onPostExecute(registrationToken: String?) {
        super.onPostExecute(registrationToken)

        // A null result, from missing arguments, a failed request or an empty response, produces
        // no callback.
        registrationToken?.also {
            if (null == mListener) {
                return
            }

            // POST reports a new registration and PUT an update; any other method gets no
            // callback.
            if (mRequestMethod == "POST") {
                mListener.onUserRegistered(it)
            } else if (mRequestMethod == "PUT") {
                mListener.onUserUpdated(it)
            }
        }
    }
}
