/*
 * Passes stations as an unparsed String, or a Throwable on failure.
 */
package com.miravo.cfr.utility.network.interfaces

interface NetworkStationInterface {
    fun onStationsResult(stationsJSONString: String)
    fun onStationsException(error: Throwable)
}
