/*
 * Turns one banner type into a banner bound to the given activity, for BannerManager to fill its
 * carousel. Each concrete type has its own banner class, which is built and whose create() result
 * is returned. BannerManager skips any null result.
 */
package com.miravo.cfr.newUI.banner

import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.banner.banners.Banner
import com.miravo.cfr.newUI.banner.banners.RewardsClaimPrizeBanner
import com.miravo.cfr.newUI.banner.banners.RewardsCurrentBanner
import com.miravo.cfr.newUI.banner.banners.RewardsDrawingWinnerBanner
import com.miravo.cfr.newUI.banner.banners.RewardsRegisterBanner
import com.miravo.cfr.newUI.banner.banners.SubscribeBanner

class BannerFactory(private val mainActivity: MainActivity) {
    /**
     * The when is exhaustive over BannerType, so adding a type will not compile until a branch is
     * added here.
     */
    fun createBanner(type: BannerManager.Companion.BannerType): Banner? {
        return when (type) {
            // Create Rewards Registration banner
            BannerManager.Companion.BannerType.REWARDS_REGISTER -> {
                RewardsRegisterBanner(
                    mainActivity = mainActivity
                )
                    .create()
            }

            // Create Rewards Current Prize banner
            BannerManager.Companion.BannerType.REWARDS_CURRENT -> {
                RewardsCurrentBanner(
                    mainActivity = mainActivity
                )
                    .create()
            }

            // Create Rewards Drawing Winner banner
            BannerManager.Companion.BannerType.REWARDS_DRAWING_WINNER -> {
                RewardsDrawingWinnerBanner(
                    mainActivity = mainActivity
                )
                    .create()
            }

            // Create Rewards Claim Prize banner
            BannerManager.Companion.BannerType.REWARDS_CLAIM_PRIZE -> {
                RewardsClaimPrizeBanner(
                    mainActivity = mainActivity
                )
                    .create()
            }

            // Create Subscribe banner
            BannerManager.Companion.BannerType.SUBSCRIBE -> {
                SubscribeBanner(
                    mainActivity = mainActivity
                )
                    .create()
            }

            // ALL is not a banner of its own; BannerManager expands it into every other type
            // before calling here, so it yields no banner.
            BannerManager.Companion.BannerType.ALL -> null
        }
    }
}
