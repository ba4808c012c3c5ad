/*
 * Callbacks for user registration or update results, with possibly null ids, and for errors.
 */
package com.miravo.cfr.utility.remote.model.adapter

interface IUserRegistrationModelCallback {
    fun onUserRegistered(registrationId: String?)
    fun onUserUpdated(registrationId: String?)
    fun onUserException(e: Exception)
}
