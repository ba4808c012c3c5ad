/*
 * Delivers RewardsStatusData from the contests rewards package, or the Throwable on failure.
 */
package com.miravo.cfr.utility.network.interfaces

import com.miravo.cfr.newUI.contests.rewards.RewardsStatusData

interface RewardsStatusInterface {
    fun onRewardsStatusResult(rewardsStatusData: RewardsStatusData)
    fun onRewardsStatusException(error: Throwable)
}
