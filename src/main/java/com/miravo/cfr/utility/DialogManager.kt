/*
 * Decides which upsell bottom sheet, if any, to show when the main activity resumes, and otherwise
 * offers the rewards registration prompt. resume checks subscription state through
 * SubscriptionStatus and tries the one-week trial reminder or the trial-expired reminder. Each
 * reminder that shows stores a preference flag under its key, so it appears only once. The manager
 * keeps the current bottom sheet and popup. After pause sets the suppressed flag, the next resume
 * shows a stored but hidden dialog again instead of building a new one. The dismiss callbacks
 * clear the stored dialog and call resume again, so the next eligible prompt can follow.
 */
package com.miravo.cfr.utility

import android.os.Bundle
import android.os.CountDownTimer
import com.android.billingclient.api.ProductDetails
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.RewardsUtil
import com.miravo.cfr.utility.CustomBottomSheetDialog.CustomBottomSheetDialogCallback
import com.miravo.cfr.utility.CustomBottomSheetDialog.CustomBottomSheetDialogFragment
import com.miravo.cfr.utility.CustomBottomSheetDialog.CustomBottomSheetDialogModel
import com.miravo.cfr.utility.CustomDialog.CustomDialogCallback
import com.miravo.cfr.utility.CustomDialog.CustomDialogFragment
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.clip.utility.Preferences

class DialogManager(private var mainActivity: MainActivity): CustomBottomSheetDialogCallback, CustomDialogCallback  {

    /**
     * Timer that resume, refresh and pause each cancel under their own conditions.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set by pause. The first dialogIsCurrentlyVisible call afterwards reads and clears it. While
     * it is set, showBottomSheetDialog stores a new sheet without showing it.
     */
    private var suppressed = false
    /**
     * Sheet last built by showBottomSheetDialog. It is kept until its dismiss callback clears it,
     * so it can be shown again after a pause.
     */
    private var bottomSheetDialog: CustomBottomSheetDialogFragment? = null
    /**
     * Popup checked after the bottom sheet when dialogs are shown again after a pause;
     * onDismissCustomDialog clears it.
     */
    private var popupDialog: CustomDialogFragment? = null

    /**
     * Cancels the timer first. A non-subscriber with product details loaded gets the one-week
     * reminder during a trial, or the expired reminder once a subscription is required; a reminder
     * that shows ends the call. Example: a trial user with 5 days left and no mid-trial flag gets
     * the one-week sheet and no rewards prompt.
     */
    fun resume() {
        countDownTimer?.cancel()
        if (!SubscriptionStatus.isSubscribed() && !dialogIsCurrentlyVisible()) {
            val productDetails = SubscriptionStatus.getProductDetails()
            if (productDetails != null) {
                if (SubscriptionStatus.isTrialInProgress()) {
                    if (showFreeTrialExpiringReminderOneWeekLeft(productDetails))
                        return
                } else if (SubscriptionStatus.isSubscriptionRequired()) {
                    if (showFreeTrialExpiredReminderDay31(productDetails))
                        return
                }
            }
        }
        // The earlier check clears suppressed, so this call can only return true when the earlier
        // one was skipped because the user is subscribed.
        if (!dialogIsCurrentlyVisible())
            RewardsUtil.showRewardsRegister(mainActivity)
    }

    /**
     * Stops the timer once the user is subscribed; otherwise leaves it running.
     */
    fun refresh() {
        if (SubscriptionStatus.isSubscribed()) {
            countDownTimer?.cancel()
        }
    }

    /**
     * Marks dialogs as suppressed so the next resume shows any stored one again. The timer keeps
     * running while the activity reports playback.
     */
    fun pause() {
        suppressed = true
        if (!mainActivity.isPlaying()) {
            countDownTimer?.cancel()
        }
    }

    /**
     * Returns true when a dialog is stored after a pause, showing it again if it is not visible;
     * the bottom sheet is checked before the popup. Without a preceding pause it returns false
     * even if a dialog is on screen. It clears the flag whenever the flag was set.
     */
    private fun dialogIsCurrentlyVisible(): Boolean {
        if (suppressed) {
            suppressed = false
            bottomSheetDialog?.let {
                if (!it.isVisible) {
                    it.show(mainActivity.supportFragmentManager, it.tag)
                }
                return true
            }
            popupDialog?.let {
                if (!it.isVisible) {
                    it.show(mainActivity.supportFragmentManager, it.tag)
                }
                return true
            }
        }
        return false
    }

    /**
     * Reads the first pricing phase of the first offer; any missing link in the chain gives null.
     */
    private fun subscriptionPrice(productDetails: ProductDetails): String? {
        return productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice
    }

    /**
     * Maps the ISO 8601 billing period of that same phase to a phrase, e.g. "P1M" gives "a month".
     * An unknown or missing period gives "one low price".
     */
    private fun subscriptionPeriod(productDetails: ProductDetails): String  {
        return when (productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.billingPeriod) {
            "P1W" -> "a week"
            "P1M" -> "a month"
            "P3M" -> "every 3 months"
            "P6M" -> "every 6 months"
            "P1Y" -> "once a year"
            else -> "one low price"
        }
    }

    /**
     * Records the key as shown before anything else, so the reminder never repeats. Then it
     * dismisses a visible previous sheet and stores the new one. While suppressed, the sheet is
     * only stored, and a later resume shows it through dialogIsCurrentlyVisible.
     */
    private fun showBottomSheetDialog(key: String, dialogModel: CustomBottomSheetDialogModel) {
        AppPreferences.SetSubscriptionReminder(key, true)
        bottomSheetDialog?.let {
            if (it.isVisible) {
                bottomSheetDialog?.dismiss()
            }
        }
        bottomSheetDialog = CustomBottomSheetDialogFragment(this, dialogModel)
        if (!suppressed)
            bottomSheetDialog?.show(mainActivity.supportFragmentManager, bottomSheetDialog?.tag)
    }

    private fun showFreeTrialExpiringReminderOneWeekLeft(productDetails: ProductDetails): Boolean {
        val daysRemaining = SubscriptionStatus.getDaysLeftInTrial()
        // Fires only with 3 to 7 days left: 5 qualifies, while 2 or 8 do not. Showing the sheet
        // sets this same key, so it fires once.
        if (daysRemaining in 3..7 && !AppPreferences.GetSubscriptionReminder("subscription_mid_trial_reminder_day_24_28", false)) {
            val title: String
            val textSize: Float
            val message: String
            val action: String?
            val cancel: String?
            val listener = Runnable { EventManager.eventModel.eventActionPerformedUpsellModelDismissed() }
            val runnable: Runnable?
            val icon: Int
            // When GetSkippedCommercials is true, the sheet carries a subscribe action. Otherwise
            // the sheet has the toggle icon and no action, and it is logged as the unused variant.
            if (Preferences.GetSkippedCommercials()) {
                EventManager.eventModel.setEventAppAreaViewedMidTrialReminder1Week()
                title = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_24_28_title_1)
                textSize = 28.5f
                message = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_24_28_message_1)
                action = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_24_28_action_1)
                runnable = Runnable {
                    EventManager.eventModel.eventActionPerformedUpsellModelSubscribeTapped()
                    mainActivity.displaySubscriptionFragment(Bundle(), mainActivity.getString(R.string.subscribe_source_mid_trial_reminder_1_week))
                }
                cancel = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_24_28_cancel_1)
                icon = -1
            } else {
                EventManager.eventModel.setEventAppAreaViewedMidTrialReminder1WeekUnused()
                title = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_24_28_title_2)
                textSize = 23.0f
                message = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_24_28_message_2)
                action = null
                runnable = null
                cancel = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_24_28_cancel_2)
                icon = R.drawable.dialog_toggle
            }
            showBottomSheetDialog("subscription_mid_trial_reminder_day_24_28", CustomBottomSheetDialogModel(title, textSize, message, icon, action, runnable, cancel, listener, true))
            return true
        }
        return false
    }

    private fun showFreeTrialExpiredReminderDay31(productDetails: ProductDetails): Boolean {
        // Shows once, after a trial end time has been stored, gated by its own preference key.
        if (!Preferences.GetSubscriptionTrialEndedMillis().isNullOrEmpty() && !AppPreferences.GetSubscriptionReminder("subscription_mid_trial_reminder_day_31", false)) {
            EventManager.eventModel.setEventAppAreaViewedFreeTrialExpired()
            val title = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_31_title)
            val message = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_31_message)
            val action = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_31_action)
            val cancel = mainActivity.getString(R.string.subscription_mid_trial_reminder_day_31_cancel)
            val listener = Runnable { EventManager.eventModel.eventActionPerformedUpsellModelDismissed() }
            showBottomSheetDialog("subscription_mid_trial_reminder_day_31", CustomBottomSheetDialogModel(title, 28.5f, message, -1, action, {
                EventManager.eventModel.eventActionPerformedUpsellModelSubscribeTapped()
                mainActivity.displaySubscriptionFragment(Bundle(), mainActivity.getString(R.string.subscribe_source_free_trial_expired))
            }, cancel, listener, true))
            return true
        }
        return false
    }

    /**
     * Clears the reference before resume, so dialogIsCurrentlyVisible cannot show the dismissed
     * sheet again, then runs the prompt chain again.
     */
    override fun onDismissCustomBottomSheetDialog() {
        bottomSheetDialog = null
        resume()
    }

    override fun onDismissCustomDialog() {
        popupDialog = null
        resume()
    }
}
