/*
 * Receives the stations as a JSON array, or the exception behind a failure.
 */
package com.miravo.cfr.utility.remote.model.adapter

import org.json.JSONArray

interface IStationsModelCallback {
    fun onStationsResult(stations: JSONArray?)
    fun onStationsException(e: Exception)
}
