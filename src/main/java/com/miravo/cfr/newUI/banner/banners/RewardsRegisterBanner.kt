/*
 * Builds the registration banner while RewardsUtil.canRegisterForRewards() holds, and returns null
 * otherwise. Its binder writes the rewards title and the current prize into the banner text, both
 * highlighted in lime green. Taps on the banner or its action button lead to the opt-in dialog.
 */
package com.miravo.cfr.newUI.banner.banners

import android.widget.TextView
import androidx.cardview.widget.CardView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.RewardsOptInDialogFragment
import com.miravo.cfr.newUI.contests.rewards.RewardsStatus
import com.miravo.cfr.newUI.contests.rewards.RewardsUtil
import com.miravo.cfr.utility.analytics.EventManager

class RewardsRegisterBanner(private val mainActivity: MainActivity)
{
    fun create(): Banner?
    {
        if(RewardsUtil.canRegisterForRewards())
        {
            return Banner(R.layout.view_banner_register)
            { bannerView ->
                val title = bannerView.findViewById<TextView>(R.id.view_register_title)
                val actionButton = bannerView.findViewById<CardView>(R.id.view_register_action_button)

                val bannerRewardsTitle = mainActivity.getString(R.string.rewards_title)
                // Falls back to the default prize text when there are no current rewards or they
                // carry no prize.
                val prize = RewardsStatus.currentRewards?.prize
                    ?: mainActivity.getString(R.string.rewards_prize_default)

                title.text = RewardsUtil.applySpannable(
                    baseText = mainActivity.getString(R.string.rewards_register_banner_copy, bannerRewardsTitle, prize),
                    dynamicParts = listOf(bannerRewardsTitle to R.color.color_rewards_lime_green, prize to R.color.color_rewards_lime_green),
                    R.color.color_white)

                bannerView.setOnClickListener {
                    // Eligibility is checked again at tap time, since it may have changed since
                    // binding.
                    if(RewardsUtil.canRegisterForRewards()) {
                        // Any exception from logging the event or showing the dialog is swallowed,
                        // so the tap just does nothing.
                        try {
                                EventManager.getEventModel()
                                        .eventActionPerformedContestEnrollBannerEnrollTapped(RewardsStatus.contestType)
                                // The fragment's own tag is read before it has been added, so show
                                // receives a null tag.
                                RewardsOptInDialogFragment().run {
                                    show(mainActivity.supportFragmentManager, tag)
                                }
                        }  catch (e: Exception) {}
                    }
                }

                // Forwards to the banner's listener, so the eligibility check applies to both
                // targets.
                actionButton.setOnClickListener { bannerView.performClick() }
            }
        } else
        {
            return null
        }
    }
}
