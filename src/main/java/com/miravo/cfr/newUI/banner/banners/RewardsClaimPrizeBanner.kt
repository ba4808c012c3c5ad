/*
 * Builds the claim-prize banner only while RewardsUtil.canClaimPrize() holds, and returns null
 * otherwise. Its binder writes the prior contest's prize into the title, selects the title after a
 * delay, and sends taps on the whole banner or its action button to one claim call.
 */
package com.miravo.cfr.newUI.banner.banners

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.RewardsStatus
import com.miravo.cfr.newUI.contests.rewards.RewardsUtil

class RewardsClaimPrizeBanner (private val mainActivity: MainActivity)
{
    fun create(): Banner?
    {
        if(RewardsUtil.canClaimPrize()) {
            return Banner(R.layout.view_banner_claim_prize) { bannerView ->
                val title = bannerView.findViewById<TextView>(R.id.view_claim_prize_title)
                val actionButton = bannerView.findViewById<CardView>(R.id.view_claim_prize_action_button)
                // Falls back to the default prize text when there are no prior rewards or they
                // carry no prize.
                val prize = RewardsStatus.getPriorRewards()?.prize
                        ?: mainActivity.resources.getString(R.string.rewards_prize_default)
                title.text = RewardsUtil.applySpannable(
                        mainActivity.getString(R.string.rewards_claim_prize_banner_copy, prize),
                        emptyList(),
                        R.color.color_white)

                // Posted to the main looper, so the title is selected 2.5 seconds after binding.
                Handler(Looper.getMainLooper()).postDelayed({ title.isSelected = true }, 2500)

                bannerView.setOnClickListener {
                    // Prior rewards are read again at tap time, not at bind time, and must be
                    // non-null then.
                    RewardsUtil.claimPrize(mainActivity, RewardsStatus.getPriorRewards()!!.contestId)
                }

                actionButton.setOnClickListener {
                    // Forwards to the banner's own listener so both targets share one click path.
                    bannerView.performClick()
                }
            }
        } else
        {
            return null
        }
    }
}
