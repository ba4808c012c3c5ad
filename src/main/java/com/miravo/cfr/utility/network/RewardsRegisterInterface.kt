package com.miravo.cfr.utility.network

/**
 * Callbacks of NetworkController.registerRewards.
 */
interface RewardsRegisterInterface {
    fun onRewardsRegisteredResult(jsonString: String)
    fun onRewardsRegisteredException(error: Throwable)
}
