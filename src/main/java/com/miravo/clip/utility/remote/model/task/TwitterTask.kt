/*
 * Posts a JSON payload to a URL on a background thread through EndpointTask and hands the response
 * text to one of two listener paths. The fourth task parameter picks the path: when it parses as
 * true, results and errors go to the add-user-handle callbacks, otherwise to the audio-tweets
 * callbacks. loadHttpResponse prepares a POST connection, sends the payload, reads the response
 * and always closes the connection. Its exceptions are published as progress and reported to the
 * listener in onProgressUpdate.
 */
package com.miravo.clip.utility.remote.model.task

import com.miravo.clip.utility.remote.model.adapter.ITwitterModelCallback

import org.json.JSONObject

class TwitterTask(private val mTwitterListener: ITwitterModelCallback?) :
    EndpointTask<String>() {
    private var mURL: String? = null
    private var mPayload: String? = null
    private var mAddUserHandle: Boolean? = null

    override fun doInBackground(vararg parameters: String?): String? {
        super.doInBackground(*parameters)
        mURL = parameters[1]
        mPayload = parameters[2]
        // null and any text other than "true" in any letter case give false; for example "TRUE"
        // gives true and "yes" gives false.
        mAddUserHandle = parameters[3] != null && java.lang.Boolean.parseBoolean(parameters[3])
        return try {
            loadHttpResponse()
        } catch (e: Exception) {
            null
        }
    }

    private fun loadHttpResponse(): String? {
        return try {
            // A payload that is not valid JSON makes JSONObject throw, which the catch below turns
            // into a published exception and a null result.
            if (prepareHttpURLConnection() && super.getJSONPostRequest(JSONObject(mPayload))) {
                return super.getResponse()
            }
            null
        } catch (e: Exception) {
            publishProgress(e)
            null
        } finally {
            super.closeConnection()
        }
    }

    @Throws(Exception::class)
    private fun prepareHttpURLConnection(): Boolean {
        return super.prepareHttpURLConnection(mURL!!, "POST", false)
    }

    override fun retry() {
        if (super.isAuthorized && super.isRetryable()) {
            TwitterTask(mTwitterListener).executeOnExecutor(
                THREAD_POOL_EXECUTOR,
                super.getRetryCount().toString(),
                mURL,
                mPayload,
                mAddUserHandle.toString()
            )
        }
    }

    override fun onProgressUpdate(vararg values: Any) {
        if (mTwitterListener != null && values[0] is Exception) {
            if (mAddUserHandle == true) {
                val message = if (getURL() == null) "" else String.format("\n\nURL: %s", getURL())
                mTwitterListener.onAddUserHandleException(
                    Exception(
                        message,
                        values[0] as Throwable
                    )
                )
            } else {
                val message = if (getURL() == null) "" else String.format("\n\nURL: %s", getURL())
                mTwitterListener.onGetAudioTweetsException(
                    Exception(
                        message,
                        values[0] as Throwable
                    )
                )
            }
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // A null result, whether from an exception or a connection that was not prepared, calls
        // neither result callback.
        if (result != null && mTwitterListener != null) {
            if (mAddUserHandle == true) {
                mTwitterListener.onAddUserHandleResult(result)
            } else {
                mTwitterListener.onGetAudioTweetsResult(result)
            }
        }
    }
}
