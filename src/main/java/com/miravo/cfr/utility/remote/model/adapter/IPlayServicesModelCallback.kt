/*
 * Callbacks reporting registration outcomes, an expired session, or a request exception.
 */
package com.miravo.cfr.utility.remote.model.adapter

interface IPlayServicesModelCallback {
    fun onRegistered(registrationId: String)
    fun onUpdated(registrationId: String)
    fun onSessionExpired()
    fun onSessionException(e: Exception)
}
