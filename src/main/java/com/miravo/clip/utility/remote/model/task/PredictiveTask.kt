/*
 * Downloads a predictive feed with a conditional GET and reports it per feed code, either as JSON
 * or, when a filename is given, by passing that filename to getResponse. doInBackground needs all
 * four of URL, ETag, filename and feed code to be non-null; empty strings are allowed and switch
 * the related behaviour off. loadHttpResponse sends If-None-Match when an ETag exists, picks the
 * getResponse variant by filename, and closes the connection. onPostExecute turns text into a
 * JSONObject with the response ETag and Last-Modified added, and any failure there goes through
 * onProgressUpdate.
 */
package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask
import android.text.TextUtils
import com.miravo.clip.utility.General
import com.miravo.clip.utility.remote.model.adapter.IPredictiveModelCallback
import org.json.JSONObject

class PredictiveTask(listener: IPredictiveModelCallback?) : EndpointTask<String>() {

    private var mPredictiveURL: String? = null
    private var mETag: String? = null
    private var mFilename: String? = null
    private var mFeedCode: String? = null

    protected var mPredictiveListener: IPredictiveModelCallback? = null

    init {
        mPredictiveListener = listener
    }

    override fun doInBackground(vararg args: String?): String? {
        super.doInBackground(*args)
        mPredictiveURL = args[1]
        mETag = args[2]
        mFilename = args[3]
        mFeedCode = args[4]

        // If any argument is null, no request is made and onPostExecute receives null. Because a
        // null filename counts as empty, that null reaches onPredictiveResult as a null JSON
        // object.
        if (mPredictiveURL != null && mETag != null && mFilename != null && mFeedCode != null) {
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
        var result: String? = null

        try {
            if (prepareHttpURLConnection() && super.getRequest()) {
                // An empty filename selects the plain response text. Otherwise the filename is
                // handed to getResponse, and onPostExecute and onProgressUpdate use the same test
                // to choose the file callbacks.
                result = if (TextUtils.isEmpty(mFilename)) {
                    super.getResponse()
                }
                else {
                    super.getResponse(mFilename!!)
                }
            }
        }
        catch (e: Exception) {
            // Errors are logged here and rethrown so that doInBackground publishes them.
            General.Log.d(e.message)
            throw e
        }
        finally {
            super.closeConnection()
        }

        return result
    }

    @Throws(Exception::class)
    private fun prepareHttpURLConnection(): Boolean {
         return if (super.prepareHttpURLConnection(mPredictiveURL!!, null)) {
            // An empty mETag, such as "", gives an unconditional request. A stored one makes the
            // GET conditional under standard HTTP semantics.
            if (!TextUtils.isEmpty(mETag)) {
                super.setRequestProperty("If-None-Match", mETag)
            }

            true
        }
        else {
             false
        }
    }


    override fun retry() {
        if (isAuthorized && isRetryable()) {
            PredictiveTask(mPredictiveListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getRetryCount().toString(), mPredictiveURL, mETag, mFilename, mFeedCode)
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {
        if ((mPredictiveListener != null) && (values[0] is Exception)) {
            val error = Exception(if (getURL() == null) "" else java.lang.String.format("\n\nURL: %s", getURL()), values[0] as Throwable)

            if (TextUtils.isEmpty(mFilename)) {
                mPredictiveListener!!.onPredictiveException(error, mFeedCode)
            }
            else {
                mPredictiveListener!!.onPredictiveFileException(error, mFeedCode)
            }

        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        // Any exception, including a malformed JSON result or one thrown by a listener, is
        // passed to the listener's exception callback.
        try {
            if (mPredictiveListener != null) {
                if (TextUtils.isEmpty(mFilename)) {
                    // An empty or null result gives a null json, which is passed on unchanged.
                    // Otherwise the response's ETag and Last-Modified are added under the etag and
                    // last-modified keys.
                    val json = if (TextUtils.isEmpty(result)) null else JSONObject(result)

                    if (json != null) {
                        json.put("etag", getETag())
                        json.put("last-modified", getLastModified())
                    }

                    mPredictiveListener!!.onPredictiveResult(json, mFeedCode)
                }
                else {
                    mPredictiveListener!!.onPredictiveFileResult(result, mFeedCode)
                }
            }
        }
        catch (e: Exception) {
            onProgressUpdate(e)
        }

    }
}
