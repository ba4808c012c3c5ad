package com.miravo.cfr.newUI.contests.rewards

import android.net.Uri
import com.miravo.cfr.newUI.CustomWebViewFragment
import com.miravo.cfr.utility.analytics.EventManager

class RewardsGeneralWebViewFragment : CustomWebViewFragment() {

    override fun isCustomUrl(url: String): Boolean {
        if (url.startsWith("faidr-internal://")) return true
        // A null currentRewards or termsLink skips logging. The match is a substring test, and the
        // URL still loads normally.
        RewardsStatus.currentRewards?.termsLink?.let {
            if (url.contains(it)) EventManager.eventModel.setEventAppAreaViewedContestTermsAndConditions(RewardsStatus.contestType)
        }
        return false
    }

    override fun handleCustomUrl(url: String) {
        val parsedUrl = Uri.parse(url)
        when (parsedUrl.authority) {
            "close" -> {
                EventManager.eventModel.eventActionPerformedContestWebFormClosed(RewardsStatus.contestType)
                dismiss()
            }
        }
    }

}
