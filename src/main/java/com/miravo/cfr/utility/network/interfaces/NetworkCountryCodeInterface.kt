/*
 * Delivers a country code String on completion, or a Throwable through onFailed.
 */
package com.miravo.cfr.utility.network.interfaces

interface NetworkCountryCodeInterface {
    fun onCountryCodeCallComplete(code: String)
    fun onFailed(error: Throwable)
}
