/*
 * Runs a device registration request in the background and reports the outcome to an
 * IPlayServicesModelCallback. doInBackground stores the URL, token, test-device flag and method
 * from its argument slots, then opens a connection with headers, sends the token and reads the
 * response; on success the token itself becomes the result. onPostExecute maps POST to
 * onRegistered and PUT to onUpdated. Exceptions travel through publishProgress to
 * onSessionException, and retry relaunches a copy with the retry count in slot 0.
 */
package com.miravo.cfr.utility.remote.model.task

import android.os.AsyncTask

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.remote.model.adapter.IPlayServicesModelCallback
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.task.EndpointTask

class PlayServiceTask(private val mListener: IPlayServicesModelCallback?) : EndpointTask<String>() {
    private var mURL: String? = null
    private var mRegistrationToken: String? = null
    private var mTestDevice: String? = null
    private var mRequestMethod: String? = null

    override fun doInBackground(vararg parameters: String?): String? {
        // Slot 0, the retry count, goes to the base task; slots 1 to 4 hold the URL, token,
        // test-device flag and method.
        super.doInBackground(*parameters)
        mURL = parameters.getOrNull(1)
        mRegistrationToken = parameters.getOrNull(2)
        mTestDevice = parameters.getOrNull(3)
        mRequestMethod = parameters.getOrNull(4)

        // A missing argument yields a null result, so onPostExecute makes no callback.
        if ((mURL == null) || (mRegistrationToken == null) || (mTestDevice == null) || (mRequestMethod == null)) {
            return null
        }

        try {
            return loadHttpResponse()
        } catch (e: Exception) {
            // The exception reaches onProgressUpdate on the UI thread, and the task still ends
            // with a null result.
            publishProgress(e)
        }

        return null
    }

    // On a server response, the registration token itself is the result
    private fun loadHttpResponse(): String? {
        try {
            if (!prepareHttpURLConnection()) {
                return null;
            }

            val registrationToken: String = mRegistrationToken ?: return null

            var result: String? = null

            // POST and PUT both use this same request call; the response body is only checked for
            // null.
            if (super.getRegistrationPostRequest(registrationToken)) {
                result = super.getResponse()
            }

            if (result == null) {
                return null
            }

            return registrationToken
        } finally {
            super.closeConnection()
        }
    }

    private fun prepareHttpURLConnection(): Boolean {
        if (mURL == null) return false
        if (mTestDevice == null) return false
        if (mRequestMethod == null) return false

        // For example, a slot value of "true" in any case formats debug=true, and any other text
        // gives debug=false.
        val formattedURl: String = String.format(mURL!!, mTestDevice!!.toBoolean(), Preferences.GetAppAPIKey())

        if (super.prepareHttpURLConnection(formattedURl, mRequestMethod!!, false)) {
            // Headers are added only after the base connection has been prepared.
            setRequestProperty("test-device", mTestDevice!!)
            setRequestProperty("device-id", Preferences.GetDeviceId())
            setRequestProperty("lifetime-user", AppPreferences.LifetimeUser().toString())

            return true
        }

        return false
    }

    override fun retry() {
        if ((mURL == null) || (mRegistrationToken == null) || (mTestDevice == null) || (mRequestMethod == null)) {
            return
        }

        // An unauthorized state reports an expired session instead of retrying.
        if (!super.isAuthorized) {
            mListener?.onSessionExpired()
            return
        }

        if (super.isRetryable()) {
            val task = PlayServiceTask(mListener)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, super.getRetryCount().toString(), mURL, mRegistrationToken, mTestDevice, mRequestMethod)
        }
    }

    override fun onProgressUpdate(vararg o: Any?) {
        when (o[0]) {
            is Exception -> mListener?.onSessionException(Exception(if (mURL == null) "" else "\n\nURL: " + mURL, o[0] as Throwable))
        }
    }

    override fun onPostExecute(registrationToken: String?) {
        super.onPostExecute(registrationToken)

        if (registrationToken == null) {
            return
        }

        if (mListener != null) {
            // Any method other than POST or PUT produces no callback.
            if (mRequestMethod == "POST") {
                mListener.onRegistered(registrationToken)
            } else if (mRequestMethod == "PUT") {
                mListener.onUpdated(registrationToken)
            }
        }
    }
}
