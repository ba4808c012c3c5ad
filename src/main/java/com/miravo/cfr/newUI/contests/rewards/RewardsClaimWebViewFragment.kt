package com.miravo.cfr.newUI.contests.rewards

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miravo.cfr.newUI.CustomWebViewFragment
import com.miravo.cfr.utility.analytics.EventManager

class RewardsClaimWebViewFragment : CustomWebViewFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The parent's view is built before the event is logged, and it is returned unchanged.
        val createView = super.onCreateView(inflater, container, savedInstanceState)
        logCreateEvent()
        return createView
    }

    override fun isCustomUrl(url: String): Boolean = url.startsWith("faidr-internal://")

    override fun handleCustomUrl(url: String) {
        val parsedUrl = Uri.parse(url)
        when (parsedUrl.authority) {
            "close" -> {
                EventManager.eventModel.eventActionPerformedContestWebFormClosed(RewardsStatus.contestType)
                dismiss()
            }
        }
    }

    private fun logCreateEvent() {
        EventManager.eventModel.setEventAppAreaViewedContestWebClaimForm(RewardsStatus.contestType)
    }

    /**
     * This runs on every dismissal, not only the one from the close link, so the rewards status is
     * always refreshed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        RewardsStatus.refreshRewardsStatus()
    }

}
