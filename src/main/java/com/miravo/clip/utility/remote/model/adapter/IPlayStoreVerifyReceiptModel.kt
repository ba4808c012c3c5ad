/*
 * Posts a payload string, optionally with lifetime flag, nullable device id and staging flag.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IPlayStoreVerifyReceiptModel {
    fun post(payloadString: String)
    fun post(payloadString: String, lifetimeUser: Boolean, deviceId: String?, staging: Boolean)
}
