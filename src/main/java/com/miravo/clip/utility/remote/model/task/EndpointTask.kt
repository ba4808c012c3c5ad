package com.miravo.clip.utility.remote.model.task

import android.os.AsyncTask
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.R
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/*
 * Extends AsyncTask to perform network operations.
 *
 * Provides helper methods for server interaction.
 *
 * Params       String, the first one being the current retry count
 * Progress     Any
 * Result       Result type returned to onPostExecute()
 */
abstract class EndpointTask<Result> : AsyncTask<String, Any, Result>() {
    companion object {
        /**
         * RETRY_COUNT is the number of extra attempts allowed; RETRY_DELAY is in milliseconds.
         */
        const val RETRY_COUNT = 1
        const val RETRY_DELAY = 5000
        const val HTTP_BAD_REQUEST = 400
        const val HTTP_NOT_FOUND = 404
        const val HTTP_CONFLICT = 409
        const val HTTP_UNPROCESSABLE_ENTITY = 422

        const private val API_VERSION = "api-version"
        /**
         * This name is used both as a query parameter and as a request header.
         */
        const private val HTTP_ACCEPT_LANGUAGE = "http-accept-language"

        const private val MULTIPART_FORM_BOUNDARY = "0xClIpInTeRaCtIvE"
        const private val MULTIPART_TWO_HYPHENS = "--"
        const private val MULTIPART_END = "\r\n"

        @JvmStatic
        fun getLatitued(defaultValue: String): String {
            // Any stored mode other than automatic reads the manual keys. Callers pass "0" as the
            // default to mean unknown.
            if (Preferences.GetSharedPreference("selected_location", "location_automatic") == "location_automatic") {
                val automaticLatitued = Preferences.GetSharedPreference("automatic_latitude", defaultValue)
                if (automaticLatitued != null) {
                    return automaticLatitued
                }
            } else {
                val manualLatitued = Preferences.GetSharedPreference("manual_latitude", defaultValue)
                if (manualLatitued != null) {
                    return manualLatitued
                }
            }
            return defaultValue
        }

        @JvmStatic
        fun getLongitued(defaultValue: String): String {
            if (Preferences.GetSharedPreference("selected_location", "location_automatic") == "location_automatic") {
                val automaticLongitued = Preferences.GetSharedPreference("automatic_longitude", defaultValue)
                if (automaticLongitued != null) {
                    return automaticLongitued
                }
            } else {
                val manualLongitued = Preferences.GetSharedPreference("manual_longitude", defaultValue)
                if (manualLongitued != null) {
                    return manualLongitued
                }
            }
            return defaultValue
        }

        @JvmStatic protected fun cacheResponse(key: String, response: String) {
            Preferences.SetSharedPreference(key, response)
        }

        @JvmStatic fun clearCachedResponse(key: String) {
            // Storing null clears the cached entry for this key.
            Preferences.SetSharedPreference(key, null)
        }
    }

    private var mHttpURLConnection: HttpURLConnection? = null
    private var mCurrentRetryCount = 0
    private var mRequestURL: String? = null
    private var mResponse: String? = null
    private var mResponseETag: String? = null
    private var mResponseLastModified: String? = null

    /**
     * Read by subclasses after a POST; stays 0 if no POST has completed.
     */
    protected var mLastResponseCode = 0

    /*
     * Reads the current retry count from the first parameter
     *
     * Refer to AsyncTask.doInBackground(Params... params)
     */
    override fun doInBackground(vararg parameters: String?): Result? {
        // The retry count comes from the first parameter. Non-numeric text resets it to 0. No
        // parameter, or a null one, leaves the count unchanged. Subclasses call this and then do
        // their own work; the null result is not meant to be used.
        if (parameters.size != 0) {
            val firstParameter = parameters[0]
            if (firstParameter != null) {
                var retryCount = 0
                try {
                    retryCount = firstParameter.toInt()
                } catch (e: NumberFormatException) {
                    // Ignore
                }
                mCurrentRetryCount = retryCount
            }
        }

        return null
    }

    /*
     * Prepares connection to an already encoded server endpoint URL, without localization or authentication
     *
     * @param encodedURL     Server endpoint URL
     * @param requestMethod  Request method, or null for the default
     * @return               Whether or not the connection was created
     */
    protected fun prepareHttpURLConnection(encodedURL: String, requestMethod: String?): Boolean {
        // This variant adds no language, coordinates or token. The URL is stored only for logging
        // and error messages.
        mRequestURL = encodedURL

        if (requestMethod == null) {
            mHttpURLConnection = Network.GetURLConnection(encodedURL)
        } else {
            mHttpURLConnection = Network.GetURLConnection(encodedURL, requestMethod)
        }

        if (mHttpURLConnection != null) {
            mHttpURLConnection!!.setRequestProperty(API_VERSION, Preferences.GetContext().resources.getString(R.string.app_api_version))
            return true
        }

        return false
    }

    /*
     * Prepares connection to server endpoint URL with the default request method
     *
     * @param url                           Server endpoint URL
     * @param includeLocationCoordinates    Whether or not to include location parameters
     * @return                              Whether or not the connection was created
     */
    protected fun prepareHttpURLConnection(url: String, includeLocationCoordinates: Boolean): Boolean {
        return prepareHttpURLConnection(url, null, includeLocationCoordinates)
    }

    /*
     * Prepares connection to server endpoint URL with the default request method
     *
     * @param url                           Server endpoint URL
     * @param includeLocationCoordinates    Whether or not to include location parameters
     * @param locationCoordinatesRequired   Whether or not the connection needs location parameters
     * @return                              Whether or not the connection was created
     */
    protected fun prepareHttpURLConnection(url: String, includeLocationCoordinates: Boolean, locationCoordinatesRequired: Boolean): Boolean {
        return prepareHttpURLConnection(url, null, includeLocationCoordinates, locationCoordinatesRequired)
    }

    /*
     * Prepares connection to server endpoint URL
     *
     * @param encodedURL                    Server endpoint URL
     * @param requestMethod                 Request method, or null for the default
     * @param includeLocationCoordinates    Whether or not to include location parameters
     * @return                              Whether or not the connection was created
     */
    protected fun prepareHttpURLConnection(encodedURL: String, requestMethod: String?, includeLocationCoordinates: Boolean): Boolean {
        return prepareHttpURLConnection(encodedURL, requestMethod, includeLocationCoordinates, true)
    }

    /*
     * Prepares connection to server endpoint URL
     *
     * @param encodedURL                    Server endpoint URL
     * @param requestMethod                 Request method, or null for the default
     * @param includeLocationCoordinates    Whether or not to include location parameters
     * @param locationCoordinatesRequired   Whether or not the connection needs location parameters
     * @return                              Whether or not the connection was created
     */
    protected fun prepareHttpURLConnection(encodedURL: String, requestMethod: String?, includeLocationCoordinates: Boolean, locationCoordinatesRequired: Boolean): Boolean {
        // Coordinates count as missing only when both read as "0". If just one is "0", the
        // connection is still prepared, but locationCoordinizeURL adds neither value.
        if (includeLocationCoordinates && locationCoordinatesRequired && (EndpointTask.getLatitued("0") == "0" && EndpointTask.getLongitued("0") == "0")) {
            // Coordinates are needed, but not available
            return false
        }

        // The URL must be stored first, because the helpers below rewrite mRequestURL in place.
        mRequestURL = encodedURL
        val authenticatedURL = authenticateURL(includeLocationCoordinates)

        if (requestMethod == null) {
            mHttpURLConnection = Network.GetURLConnection(authenticatedURL)
        } else {
            mHttpURLConnection = Network.GetURLConnection(authenticatedURL, requestMethod)
        }

        if (mHttpURLConnection != null) {
            // Attach API version
            mHttpURLConnection!!.setRequestProperty(API_VERSION, Preferences.GetContext().resources.getString(R.string.app_api_version))
            return true
        }

        return false
    }

    /*
     * Helper method for authenticating the request URL
     *
     * @param includeLocationCoordinates        Whether or not to include location parameters
     * @return                                  authenticated server endpoint URL
     */
    private fun authenticateURL(includeLocationCoordinates: Boolean): String {
        // The order matters: language first, then coordinates, then the token. localizeURL adds
        // the "?" that later steps extend with "&". The token is always joined with "&", so it
        // relies on a query string already being present.
        localizeURL()
        if (includeLocationCoordinates) {
            locationCoordinizeURL()
        }

        val authenticationToken = Preferences.GetSharedPreference("authentication_token", null)

        if (authenticationToken != null && authenticationToken != "authentication_token_guest") {
            try {
                // The token is read a second time with "" as the default. The guest token value is
                // never appended, so guest requests go out without auth_token.
                mRequestURL = String.format("%s&auth_token=%s", mRequestURL, URLEncoder.encode(Preferences.GetSharedPreference("authentication_token", ""), "UTF-8"))
            } catch (e: Exception) {
                // Continue
            }

        }

        // A null URL yields "" rather than null.
        return mRequestURL ?: ""
    }

    /*
     * Helper method for localizing the request URL
     */
    private fun localizeURL() {
        // Localize with the device preferred locale
        if (mRequestURL != null && !mRequestURL!!.contains(HTTP_ACCEPT_LANGUAGE)) {
            // The check is a substring match anywhere in the URL. A URL already containing
            // "http-accept-language" is left as is. For example, "host/x" becomes
            // "host/x?http-accept-language=<locale>" and "host/x?a=1" becomes
            // "host/x?a=1&http-accept-language=<locale>".
            try {
                mRequestURL = String.format("%s%s%s=%s", mRequestURL!!, if (mRequestURL!!.contains("?")) "&" else "?", HTTP_ACCEPT_LANGUAGE, URLEncoder.encode(Preferences.GetLocale(), "UTF-8"))
            } catch (e: Exception) {
                // Continue
            }

        }
    }

    /*
     * Helper method for adding location coordinates to the request URL
     */
    private fun locationCoordinizeURL() {
        // Use stored coordinates
        val latitude = EndpointTask.getLatitued("0")
        val longitude = EndpointTask.getLongitued("0")
        // Both coordinates must be non-"0" to be appended. An ocean point at exactly 0 latitude or
        // 0 longitude is therefore sent without coordinates.
        if (latitude != "0" && longitude != "0" && mRequestURL != null) {
            try {
                mRequestURL = String.format("%s%slatitude=%s&longitude=%s", mRequestURL!!, if (mRequestURL!!.contains("?")) "&" else "?", URLEncoder.encode(latitude, "UTF-8"), URLEncoder.encode(longitude, "UTF-8"))
            } catch (e: Exception) {
                // Continue
            }

        }
    }

    /*
     * Read HTTP URL Connection response field after processing response
     *
     * @param key   Response field key
     * @return      Response field value
     */
    protected fun getHeaderField(key: String): String? {
        try {
            if (mHttpURLConnection != null) {
                return mHttpURLConnection!!.getHeaderField(key)
            }
        } catch (e: Exception) {
            // Continue
        }

        return null
    }

    /*
     * Logs the response code and request URL in logCat
     *
     * @param responseCode   Server response code
     */
    private fun logResponseCode(responseCode: Int) {
        if (Preferences.GetAppLogcatLoggingEnabled()) {
            // Auth token is masked
            val message = String.format(Locale.US, "Response Code: %d URL: %s", responseCode, mRequestURL?.replace(Regex("auth_token=[^&]*"), "auth_token=***"))
            General.Log.d(message)
        }
    }

    /*
     * Set HTTP URL Connection request property before processing request
     *
     * @param key   Request property key
     * @param value Request property value
     */
    protected fun setRequestProperty(key: String, value: String?) {
        if (mHttpURLConnection != null) {
            mHttpURLConnection!!.setRequestProperty(key, value)
        }
    }

    /*
     * Set ETag request property if previous ETag is available
     *
     * @param etag  Previous ETag response
     */
    protected fun setETagRequestProperty(etag: String?) {
        // A null or empty ETag sends no If-None-Match header, forcing a full response.
        if (etag != null && etag.isNotEmpty()) {
            setRequestProperty("If-None-Match", etag)
        }
    }

    /*
     * Dispatches task to GET server endpoint URL
     *
     * @return  Whether or not response was successful and no retry is necessary
     */
    protected fun getRequest(): Boolean {
        try {
            // Cleared per request so that values from an earlier response never carry over.
            mResponse = null
            mResponseETag = null
            mResponseLastModified = null
            if (Preferences.GetAppLogcatLoggingEnabled()) {
                General.Log.d(General.PadLeft("", 75, '-'))

                var index = 0

                // Read all the headers and print them to the log
                while (true) {
                    // On HttpURLConnection, index 0 is the status line: its key is null and its
                    // value is non-null. The loop therefore stops only when both are null. Reading
                    // these fields opens the connection and returns response headers.
                    val key = mHttpURLConnection?.getHeaderFieldKey(index)
                    val value = mHttpURLConnection?.getHeaderField(index)

                    if (key == null && value == null) {
                        break
                    }

                    val header = String.format("Request Header Name: %s Value: %s", key, value)
                    General.Log.d(header)

                    ++index
                }
            }

            if (mHttpURLConnection != null) {
                val responseCode = mHttpURLConnection!!.responseCode
                logResponseCode(responseCode)

                when (responseCode) {
                    // 304 counts as success, so callers can reuse cached data keyed by the ETag.
                    // Success still returns false when the network has since become unavailable.
                    200, 204, 304 -> {
                        try {
                            // Store ETag and Last-Modified headers
                            General.Log.d(General.PadLeft("", 75, '-'))

                            var index = 0

                            // Read all the headers and print them to the log
                            while (true) {
                                val key = mHttpURLConnection?.getHeaderFieldKey(index)
                                val value = mHttpURLConnection?.getHeaderField(index)

                                if (key == null && value == null) {
                                    break
                                }
                                if (key != null && key.equals("etag", ignoreCase = true)) {
                                    mResponseETag = value
                                } else if (key != null && key.equals("last-modified", ignoreCase = true)) {
                                    mResponseLastModified = value
                                }

                                if (Preferences.GetAppLogcatLoggingEnabled()) {
                                    val header = String.format("Response Header Name: %s Value: %s", key, value)
                                    General.Log.d(header)
                                }

                                ++index
                            }
                        } catch (e: Exception) {
                            // Ignore
                        }

                        // The flag is set even when the network check below then returns false.
                        Preferences.SetAuthorized(true)
                        return Network.IsNetworkAvailable()
                    }
                    // A redirect to the same host is re-prepared with localization and token but
                    // without coordinates; one to another host gets neither. It is then fetched
                    // recursively. The boolean result is not checked: if
                    // no connection is created, the recursive call returns false without retrying.
                    // A redirect with no Location header falls through to retry().
                    301, 302, 303 -> {
                        val location = mHttpURLConnection?.getHeaderField("Location")

                        if (location != null) {
                            val sameHost = URL(mHttpURLConnection!!.url, location).host.equals(mHttpURLConnection!!.url.host, ignoreCase = true)
                            closeConnection()
                            if (sameHost) {
                                prepareHttpURLConnection(location, false)
                            } else {
                                prepareHttpURLConnection(location, null)
                            }
                            return getRequest()
                        }
                    }
                }

                // A 400 is never retried. Every other status not handled above, including 401,
                // triggers retry() and returns false.
                if (responseCode != HTTP_BAD_REQUEST) {
                    retry()
                }

                return false
            }
        } catch (e: IOException) {
            retry()
        }
        return false
    }

    /*
     * Dispatches task to POST to server endpoint URL
     *
     * @return  Whether or not response was successful and no retry is necessary
     */
    protected fun getPostRequest(): Boolean {
        return getPostRequest(null)
    }

    /*
     * Dispatches task to POST to server endpoint URL
     *
     * @param payloadString  Payload string
     * @return               Whether or not response was successful and no retry is necessary
     */
    protected fun getPostRequest(payloadString: String?): Boolean {
        return getJSONPostRequest(getJSONPostBody(payloadString))
    }

    /*
     * Dispatches task to POST server endpoint URL
     *
     * @param payloadName    Payload name
     * @param payloadString  Payload string
     * @return               Whether or not response was successful and no retry is necessary
     */
    protected fun getPostRequest(payloadName: String?, payloadString: String?): Boolean {
        val json = getJSONPostBody(null)

        if (payloadName != null && payloadString != null) {
            // payloadString must be JSON array text, or JSONArray throws JSONException. A
            // payloadName of "app_version" or "device" replaces the default field.
            json.put(payloadName, JSONArray(payloadString))
        }

        return getJSONPostRequest(json)
    }

    /*
     * Dispatches task to POST to server endpoint URL
     *
     * @param registrationToken  Registration token
     * @return                   Whether or not response was successful and no retry is necessary
     */
    protected fun getRegistrationPostRequest(registrationToken: String): Boolean {
        return getJSONPostRequest(getJSONRegistrationPostBody(registrationToken))
    }

    /*
     * Helper method for creating the default post body
     *
     * @param payloadString  Payload string
     * @return               post body
     */
    private fun getJSONPostBody(payloadString: String?): JSONObject {
        val device = JSONObject()
                .put("operating_system", "Android")
                .put("brand", Preferences.GetHardwareBrand())
                .put("carrier", Preferences.GetCarrier())
                .put("device_model", Preferences.GetHardwareDevice())
                .put("model", Preferences.GetHardwareModel())
                .put("os_version", Preferences.GetOSVersion())

        val jsonObject: JSONObject
        if (payloadString == null) {
            jsonObject = JSONObject()
        } else {
            // Invalid JSON text throws JSONException. Any caller-supplied "app_version" or
            // "device" key is overwritten below.
            jsonObject = JSONObject(payloadString)
        }

        jsonObject
                .put("app_version", Preferences.GetAppVersion())
                .put("device", device)

        return jsonObject
    }

    /*
     * Helper method for creating the user registration post body
     *
     * @param registrationToken  Registration token
     * @return                   post body
     */
    private fun getJSONRegistrationPostBody(registrationToken: String): JSONObject {
        val json = JSONObject()
        val device = JSONObject()
                .put("brand", Preferences.GetHardwareBrand())
                .put("api_version", Preferences.GetContext().resources.getString(R.string.app_api_version))
                .put("carrier", Preferences.GetCarrier())
                .put("device_id", Preferences.GetDeviceId())
                .put("device_model", Preferences.GetHardwareDevice())
                .put("model", Preferences.GetHardwareModel())
                .put("os", "Android")
                .put("os_version", Preferences.GetOSVersion())
                .put("app_version", Preferences.GetAppVersion())
                .put("registration_token", registrationToken)

        json.put("device", device)
        return json
    }

    /*
     * Helper method to POST to server endpoint URL with a JSON body structure
     *
     * @param json   JSON post body
     * @return       Whether or not response was successful and no retry is necessary
     */
    protected fun getJSONPostRequest(json: JSONObject): Boolean {
        mResponse = null
        // Dispatch with JSON data
        if (mHttpURLConnection != null) {
            // doOutput and all request properties must be set before outputStream is requested.
            // Opening the stream connects, after which headers can no longer change.
            mHttpURLConnection!!.doOutput = true
            mHttpURLConnection!!.setRequestProperty("Date", Preferences.GetRequestTime())
            mHttpURLConnection!!.setRequestProperty(HTTP_ACCEPT_LANGUAGE, Preferences.GetLocale())
            mHttpURLConnection!!.setRequestProperty("Content-Type", "application/json")
            mHttpURLConnection!!.setRequestProperty(API_VERSION, Preferences.GetContext().resources.getString(R.string.app_api_version))

            val dataOutputStream = DataOutputStream(mHttpURLConnection!!.outputStream)
            // Write the body as UTF-8
            dataOutputStream.write(json.toString().toByteArray(Charsets.UTF_8))

            dataOutputStream.flush()
            dataOutputStream.close()
        }

        return getPostResult()
    }

    /*
     * Helper method to POST multipart/form-data to server endpoint URL
     *
     * @param audioFileName   Audio source
     * @return                Whether or not response was successful and no retry is necessary
     */
    protected fun getAudioPostRequest(audioFileName: String?): Boolean {
        mResponse = null
        // Dispatch with audio data
        if (mHttpURLConnection != null) {
            mHttpURLConnection!!.doOutput = true
            mHttpURLConnection!!.setRequestProperty("Date", Preferences.GetRequestTime())
            mHttpURLConnection!!.setRequestProperty(HTTP_ACCEPT_LANGUAGE, Preferences.GetLocale())
            mHttpURLConnection!!.setRequestProperty("Connection", "Keep-Alive")
            mHttpURLConnection!!.setRequestProperty("Charset", "UTF-8")
            mHttpURLConnection!!.setRequestProperty("Content-Type", "multipart/form-data;boundary=$MULTIPART_FORM_BOUNDARY")
            mHttpURLConnection!!.setRequestProperty(API_VERSION, Preferences.GetContext().resources.getString(R.string.app_api_version))

            val dataOutputStream = DataOutputStream(mHttpURLConnection!!.outputStream)

            try {
                if (audioFileName != null && audioFileName.isNotEmpty()) {
                    // Multipart layout: boundary line, part headers, blank line, raw file bytes, CRLF,
                    // closing boundary. The boundary string must not occur inside the audio bytes.
                    dataOutputStream.writeBytes("$MULTIPART_TWO_HYPHENS$MULTIPART_FORM_BOUNDARY$MULTIPART_END")
                    // The part name and file name are fixed, whatever the source file is called.
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"audio\"; filename=\"sound.caf\"$MULTIPART_END")
                    dataOutputStream.writeBytes("Content-Type: application/octet-stream$MULTIPART_END")
                    dataOutputStream.writeBytes(MULTIPART_END)

                    FileInputStream(audioFileName).use { it.copyTo(dataOutputStream, 1024) }
                    dataOutputStream.writeBytes(MULTIPART_END)
                }

                // The closing delimiter is always written. With no file name, the body is only the
                // closing boundary line.
                dataOutputStream.writeBytes("$MULTIPART_TWO_HYPHENS$MULTIPART_FORM_BOUNDARY$MULTIPART_TWO_HYPHENS$MULTIPART_END")

                dataOutputStream.flush()
            } finally {
                dataOutputStream.close()
            }
        }

        return getPostResult()
    }

    /*
     * Helper method to POST a media file to server endpoint URL
     *
     * @param mediaFileName Media source
     * @param contentType   Type of media file
     * @return              Whether or not response was successful and no retry is necessary
     */
    protected fun getMediaPostRequest(mediaFileName: String?, contentType: String): Boolean {
        mResponse = null
        // Dispatch with file data
        if (mHttpURLConnection != null) {
            mHttpURLConnection!!.doOutput = true
            // A chunk length of 0 selects the default chunk size. The file is streamed without
            // knowing its length up front, instead of being buffered in memory.
            mHttpURLConnection!!.setChunkedStreamingMode(0)
            mHttpURLConnection!!.setRequestProperty("Date", Preferences.GetRequestTime())
            mHttpURLConnection!!.setRequestProperty(HTTP_ACCEPT_LANGUAGE, Preferences.GetLocale())
            mHttpURLConnection!!.setRequestProperty("Content-Type", contentType)
            mHttpURLConnection!!.setRequestProperty(API_VERSION, Preferences.GetContext().resources.getString(R.string.app_api_version))

            val dataOutputStream = DataOutputStream(mHttpURLConnection!!.outputStream)

            try {
                // With a null or empty file name, an empty chunked body is sent.
                if (mediaFileName != null && mediaFileName.isNotEmpty()) {
                    FileInputStream(mediaFileName).use { it.copyTo(dataOutputStream, 1024) }
                }

                dataOutputStream.flush()
            } finally {
                dataOutputStream.close()
            }
        }

        return getPostResult()
    }

    /*
     * Response must be received after POST to server endpoint URL
     *
     * @return               Whether or not response was successful and no retry is necessary
     */
    private fun getPostResult(): Boolean {
        try {
            // Cleared so that ETag and Last-Modified reflect only this POST.
            mResponseETag = null
            mResponseLastModified = null

            if (mHttpURLConnection != null) {
                val responseCode = mHttpURLConnection!!.responseCode
                // mLastResponseCode is set only on POST. GET requests leave it unchanged.
                mLastResponseCode = responseCode
                logResponseCode(responseCode)

                when (responseCode) {
                    200, 201, 202, 204 -> {
                        Preferences.SetAuthorized(true)
                        return Network.IsNetworkAvailable()
                    }
                    // 404, 409 and 422 are final: their headers are captured and no retry is
                    // scheduled. These are the only POST responses that record ETag or
                    // Last-Modified.
                    HTTP_NOT_FOUND, HTTP_CONFLICT, HTTP_UNPROCESSABLE_ENTITY -> {
                        try {
                            // Store ETag and Last-Modified headers
                            General.Log.d(General.PadLeft("", 75, '-'))

                            var index = 0

                            // Read all the headers and print them to the log
                            while (true) {
                                val key = mHttpURLConnection?.getHeaderFieldKey(index)
                                val value = mHttpURLConnection?.getHeaderField(index)

                                if (key == null && value == null) {
                                    break
                                }
                                if (key != null && key.equals("etag", ignoreCase = true)) {
                                    mResponseETag = value
                                } else if (key != null && key.equals("last-modified", ignoreCase = true)) {
                                    mResponseLastModified = value
                                }

                                if (Preferences.GetAppLogcatLoggingEnabled()) {
                                    val header = String.format("Response Header Name: %s Value: %s", key, value)
                                    General.Log.d(header)
                                }

                                ++index
                            }
                        } catch (e: Exception) {
                            // Ignore
                        }

                        // These responses are not retried
                        return false
                    }
                }

                // As with GET, 400 is not retried. Any other unlisted status, and any IOException,
                // calls retry().
                if (responseCode != HTTP_BAD_REQUEST) {
                    retry()
                }
            }
        } catch (e: IOException) {
            retry()
        }

        return false
    }

    /*
     * Returns the server response as a String
     *
     * @return   String
     */
    protected fun getResponse(): String? {
        // The body is read once and cached until the next request resets mResponse. Failures to
        // read, such as error statuses whose input stream throws, return null.
        var response = mResponse

        if (response == null) {
            try {
                if (mHttpURLConnection != null) {
                    val inputStream = mHttpURLConnection!!.inputStream
                    if (inputStream != null) {
                        response = Network.Fetch(inputStream)
                    }
                }
            } catch (e: Exception) {
                // Ignore
            }

            mResponse = response
        }

        return response
    }

    /*
     * Returns the server response as a String
     *
     * @param filename  Data stored in this file
     * @return          String
     */
    protected fun getResponse(filename: String): String {
        // This throws when there is no connection or the fetch yields null. An exception from
        // opening the input stream also propagates.
        if (mHttpURLConnection != null) {
            val inputStream = mHttpURLConnection!!.inputStream
            if (inputStream != null) {
                val response = Network.Fetch(inputStream, filename)
                if (response != null) {
                    return response
                }
            }
        }

        throw Exception("Connection input stream is null")
    }

    /*
     * Returns the server response ETag as a String
     *
     * @return   String
     */
    protected fun getETag(): String? {
        return mResponseETag
    }

    /*
     * Returns the server response last modified as a String
     *
     * @return   String
     */
    protected fun getLastModified(): String? {
        return mResponseLastModified
    }

    /*
     * Returns whether or not the response was not a result of an Unauthorized error
     *
     * @return   Whether or not the last response was not an unauthorized error
     */
    protected val isAuthorized: Boolean
        get() {
            // Without a connection this reports authorized. It only ever clears the stored flag;
            // setting it is left to the success paths.
            var responseCode = 200
            if (mHttpURLConnection != null) {
                responseCode = mHttpURLConnection!!.responseCode
            }

            val isAuthorized = responseCode != 401

            if (!isAuthorized) {
                Preferences.SetAuthorized(false)
            }
            return isAuthorized
        }

    /*
     * Returns the request URL
     *
     * @return   Request URL
     */
    protected fun getURL(): String? {
        return mRequestURL
    }

    /*
     * Returns the retry count
     *
     * @return  Retry count
     */
    protected fun getRetryCount(): Int {
        return mCurrentRetryCount
    }

    /*
     * Throws exception if network connection unavailable or maximum retries
     *
     * @return  Whether or not more retries are allowed
     */
    protected fun isRetryable(): Boolean {
        // The post-increment runs only when airplane mode is off. With RETRY_COUNT = 1, the first
        // call sees 0, sleeps 5000 ms and returns true. The second call sees 1 and falls through
        // to throw. In airplane mode it throws at once without counting.
        if (!Network.IsAirplaneModeOn() && mCurrentRetryCount++ < RETRY_COUNT) {
            Thread.sleep(RETRY_DELAY.toLong())
            return true
        }

        val networkAvailable = Network.IsNetworkAvailable()
        var throwable: String

        if (networkAvailable) {
            val responseCode = if (mHttpURLConnection != null) mHttpURLConnection!!.responseCode else 0
            val message = if (mHttpURLConnection != null) mHttpURLConnection!!.responseMessage ?: "" else ""
            val url = if (mRequestURL != null) mRequestURL else ""
            // When the network is up the message carries status, reason and URL, e.g. "503 -
            // Service Unavailable", a blank line, then the URL. When it is down the message is
            // just the URL. The URL may include the unmasked auth_token.
            throwable = String.format("%d - %s\n\n%s", responseCode, message, url)
        } else {
            throwable = if (mRequestURL != null) mRequestURL!! else ""
        }

        throw Exception(throwable)
    }

    /*
     * Closes HTTP Connection
    */
    protected fun closeConnection() {
        try {
            if (mHttpURLConnection != null) {
                mHttpURLConnection!!.disconnect()
            }
        } catch (e: Exception) {
            // Ignore
        }

    }

    /*
     * Method to rerun task query
     */
    protected abstract fun retry()
}
