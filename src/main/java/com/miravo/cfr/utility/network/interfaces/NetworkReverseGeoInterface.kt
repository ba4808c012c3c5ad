/*
 * Same shape as NetworkCountryCodeInterface: a code String, or a Throwable through onFailed.
 */
package com.miravo.cfr.utility.network.interfaces

interface NetworkReverseGeoInterface {
    fun onCountryCodeCallComplete(code: String)
    fun onFailed(error: Throwable)
}
