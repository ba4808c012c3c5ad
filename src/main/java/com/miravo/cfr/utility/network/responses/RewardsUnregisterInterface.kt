package com.miravo.cfr.utility.network.responses

/**
 * RewardsUnregisterInterface is an interface that defines the callbacks for the unregister
 * functionality for rewards services.
 */
interface RewardsUnregisterInterface {

    /**
     * Called with the result of the unregister process.
     *
     * @param jsonString The JSON string containing the result of the unregister process.
     */
    fun onRewardsUnregisteredResult(jsonString: String)

    /**
     * Called when an error occurs during the unregister process.
     *
     * @param error The error that occurred.
     */
    fun onRewardsUnregisteredException(error: Throwable)
}
