/*
 * Builds the drawing-winner banner when RewardsUtil.drawingRewardsWinner() holds, and returns null
 * otherwise. Its binder fills the title with the prior contest's time unit and selects it after a
 * delay.
 */
package com.miravo.cfr.newUI.banner.banners

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.RewardsSettingsFragment
import com.miravo.cfr.newUI.contests.rewards.RewardsStatus
import com.miravo.cfr.newUI.contests.rewards.RewardsUtil

class RewardsDrawingWinnerBanner(private val mainActivity: MainActivity)
{
    fun create(): Banner?
    {
        if(RewardsUtil.drawingRewardsWinner())
        {
            return Banner(R.layout.view_banner_drawing_winner)
            { bannerView ->
                val title = bannerView.findViewById<TextView>(R.id.view_drawing_winner_title)

                // The time unit comes from the prior rewards, not the current ones.
                title.text = mainActivity.getString(
                    R.string.rewards_drawing_winner_banner_copy,
                    RewardsUtil.getTimeUnit(RewardsStatus.getPriorRewards())
                )

                Handler(Looper.getMainLooper()).postDelayed({ title.isSelected = true }, 2500)

                // A tap handler is set only while current rewards exist. It opens the settings
                // dialog unless one tagged the same way is already showing; otherwise this binder
                // sets no listener.
                if(RewardsUtil.hasCurrentRewards())
                {
                    bannerView.setOnClickListener {
                        if (mainActivity.supportFragmentManager.findFragmentByTag("RewardsSettingsFragment") == null)
                        {
                            RewardsSettingsFragment().show(mainActivity.supportFragmentManager, "RewardsSettingsFragment")
                        }
                    }
                }
            }
        } else
        {
            return null
        }
    }
}
