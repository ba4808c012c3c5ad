/*
 * Starts registration or update of a user, taking no arguments.
 */
package com.miravo.cfr.utility.remote.model.adapter

interface IUserRegistrationModel {
    fun registerUser()
    fun updateUser()
}
