/*
 * Builds the subscription banner only when commercials can't be skipped and no offer or trial is
 * in progress, and returns null otherwise.
 */
package com.miravo.cfr.newUI.banner.banners

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.billing.SubscriptionStatus

class SubscribeBanner(private val mainActivity: MainActivity)
{
    fun create(): Banner?
    {
        // Any one of the three conditions being true is enough to suppress the banner.
        if(!SubscriptionStatus.canSkipCommercials() &&
            !SubscriptionStatus.isOffered() &&
            !SubscriptionStatus.isTrialInProgress())
        {
            return Banner(R.layout.view_banner_subscribe)
            { bannerView ->
                val title = bannerView.findViewById<TextView>(R.id.view_subscribe_title)
                val actionButton = bannerView.findViewById<CardView>(R.id.view_subscribe_action_button)

                title.text = mainActivity.getString(R.string.sub_banner_copy)
                // The title is selected 2.5 seconds after binding, on the main looper.
                Handler(Looper.getMainLooper()).postDelayed({ title.isSelected = true }, 2500)

                // Opens the subscription screen with an empty bundle and a source string naming
                // the banner.
                bannerView.setOnClickListener {
                    mainActivity.displaySubscriptionFragment(
                        Bundle(),
                        mainActivity.getString(R.string.subscribe_source_banner))
                }

                // Forwards to the banner's listener so both targets lead to the same screen.
                actionButton.setOnClickListener { bannerView.performClick() }
            }
        } else
        {
            return null
        }
    }
}
