/*
 * Contract for registering or updating a device with a registration token.
 */
package com.miravo.cfr.utility.remote.model.adapter

interface IPlayServiceModel {
    fun register(registrationToken: String)
    fun update(registrationToken: String)
}
