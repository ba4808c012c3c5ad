/*
 * Posts a receipt payload as JSON to a verification endpoint with lifetime and device headers,
 * then passes the response or a wrapped error to the listener. args[1] is the URL and args[2] the
 * payload string. loadHttpResponse prepares the POST, sends the parsed payload, reads the response
 * and closes the connection whatever happens.
 */
package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask
import android.text.TextUtils
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IPlayStoreVerifyReceiptModelCallback
import org.json.JSONObject

class PlayStoreVerifyReceiptTask(var mListener: IPlayStoreVerifyReceiptModelCallback?, private val mLifetimeUser: Boolean, private val mDeviceId: String?) : EndpointTask<String>() {
    private var mURL: String? = null

    private var mPayload: String? = null

    override fun doInBackground(vararg args: String?): String? {
        super.doInBackground(*args)
        mURL = args[1]
        mPayload = args[2]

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
            // Because && short-circuits, the payload is parsed only after the connection is
            // prepared. A malformed payload throws here and is published as an error.
            return if (prepareHttpURLConnection() && super.getJSONPostRequest(JSONObject(mPayload))) {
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
        return if (super.prepareHttpURLConnection(mURL!!, "POST", false)) {
            super.setRequestProperty("lifetime-user", mLifetimeUser.toString())
            // A null or empty mDeviceId is replaced by the stored device id.
            super.setRequestProperty("device-id", (if (TextUtils.isEmpty(mDeviceId)) Preferences.GetDeviceId() else mDeviceId))
            true
        }
        else {
            false
        }
    }

    override fun retry() {
        if (isRetryable()) {
            // The retry resends the same URL and the raw payload string, which the new task parses
            // again.
            PlayStoreVerifyReceiptTask(mListener, mLifetimeUser, mDeviceId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mURL, mPayload)
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {
        if ((mListener != null) && (values[0] is Exception)) {
            mListener!!.onPlayStoreVerifyReceiptException(Exception(if (getURL() == null) "" else java.lang.String.format("\n\nURL: %s", getURL()), values[0] as Throwable))
        }
    }

    override fun onPostExecute(result: String?) {
        mListener?.onPlayStoreVerifyReceipt(result)
    }
}
