/*
 * Wraps MainActivity as an (Int) -> Unit callback that forwards connection states to
 * onConnectionStateUpdated.
 */
package com.miravo.cfr.activity

class ConnectionStateUpdateFunction(private val activity:MainActivity) : (Int) -> Unit {

    override fun invoke(connectionState: Int) {
        activity.onConnectionStateUpdated(connectionState)
    }
}
