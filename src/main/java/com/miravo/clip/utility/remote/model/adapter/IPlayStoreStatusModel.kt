/*
 * Status request with no arguments, or with lifetime flag, nullable device id and staging flag.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IPlayStoreStatusModel {
    fun get()
    fun get(lifetimeUser: Boolean, deviceId: String?, staging: Boolean)
}
