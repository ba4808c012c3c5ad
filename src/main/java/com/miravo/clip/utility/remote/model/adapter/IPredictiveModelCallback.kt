/*
 * Separate result and exception callbacks for feed data and for files, each carrying the feed
 * code.
 */
package com.miravo.clip.utility.remote.model.adapter

import org.json.JSONObject

interface IPredictiveModelCallback {
    fun onPredictiveResult(newPredectiveModelForecasters: JSONObject?, feedCode: String?)
    fun onPredictiveException(e: Exception, feedCode: String?)
    fun onPredictiveFileResult(filename: String?, feedCode: String?)
    fun onPredictiveFileException(e: Exception, feedCode: String?)
}
