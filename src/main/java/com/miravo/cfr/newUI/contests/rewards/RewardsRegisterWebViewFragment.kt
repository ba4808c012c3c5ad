/*
 * Hosts the rewards sign-up web form in a web-view dialog and acts on the app-internal links the
 * page opens. When the page navigates, isCustomUrl tells internal links apart from ordinary ones
 * and also records analytics for the terms link. handleCustomUrl then routes internal links to
 * close, optIn or confirm. optIn registers the user through the network layer and, depending on
 * the result, shows a success or error dialog. userOptOut carries the registration result to
 * onDismiss, which logs that the form was abandoned only when registration never succeeded.
 */
package com.miravo.cfr.newUI.contests.rewards

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.CustomWebViewFragment
import com.miravo.cfr.utility.CustomDialog.CustomDialogCallback
import com.miravo.cfr.utility.CustomDialog.CustomDialogFragment
import com.miravo.cfr.utility.CustomDialog.CustomDialogModel
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.RewardsRegisterInterface
import timber.log.Timber

class RewardsRegisterWebViewFragment : CustomWebViewFragment() {
    /**
     * Lazy because requireContext only works once the fragment is attached. The client is first
     * built on the first opt-in and then reused for repeated taps.
     */
    private val baseNetworkClient by lazy {
        NetworkClient.create(
            NetworkConstants.getBaseUrl(),
            requireContext(),
            null,
            null,
            this.requireContext().getString(R.string.app_api_version),
            true
        )
    }

    /**
     * Starts true and is cleared only by a successful registration in optIn. logDestroyEvent reads
     * it to decide whether closing the form counts as abandoning it.
     */
    private var userOptOut = true
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Logs the terms-and-conditions view once each time the view is created, after the base
        // class has built it.
        this.logCreateEvent()
        return view
    }

    /**
     * Returns true only for the internal scheme, which hands the URL to handleCustomUrl. Any other
     * URL loads normally, but first gets logged as a terms view and an enroll tap if it contains
     * the current rewards' terms link.
     */
    override fun isCustomUrl(url: String): Boolean {
        if(url.startsWith("faidr-internal://")) {
            return true
        }
        RewardsStatus.currentRewards?.let { rewardsMessage ->
            rewardsMessage.termsLink?.let { termsLink ->
                if (url.contains(termsLink)) {
                    EventManager.eventModel.setEventAppAreaViewedContestTermsAndConditions(
                        RewardsStatus.contestType
                    )
                    EventManager.eventModel.eventActionPerformedContestEnrollFSModalEnrollTapped(
                        RewardsStatus.contestType
                    )
                }
            }
        }
        // Also reached when no rewards or terms link is set, in which case nothing is logged.
        return false
    }
    
    override fun handleCustomUrl(url: String) {
        val urlUri = Uri.parse(url)
        when(urlUri.authority) {
            "close" -> {
                this.dismiss()
            }
            "rewards" -> {
                when(urlUri.path) {
                    "/optin" -> {
                        this.optIn()
                    }
                    "/confirm" -> {
                        this.confirm()
                    }
                }
            }
        }
    }
    
    private fun optIn() {
        EventManager.eventModel.eventActionPerformedContestTermsAndConditionsAgreeTapped(
            RewardsStatus.contestType
        )
        val networkController = NetworkController(this.baseNetworkClient)
        // The callbacks may run after the fragment has left the screen. Each one checks isAdded
        // before touching views or resources.
        networkController.registerRewards(object :RewardsRegisterInterface {
            override fun onRewardsRegisteredResult(jsonString: String) {
                // The refresh and the enrollment event run even when the fragment is already
                // detached, so the registration is still recorded.
                RewardsStatus.refreshRewardsStatus()
                EventManager.eventModel.eventContestUserEnrolled(
                    RewardsStatus.contestType
                )
                // Must be cleared before dismiss() below. dismiss() runs onDismiss, which would
                // otherwise log a form-closed event for a user who has just enrolled.
                userOptOut = false
                if (!this@RewardsRegisterWebViewFragment.isAdded) {
                    return
                }
                this@RewardsRegisterWebViewFragment.dismiss()
                // The confirmation dialog is shown on the activity's fragment manager, so it stays
                // visible after this web view is dismissed.
                optedInDialog(this@RewardsRegisterWebViewFragment.requireContext())
            }
            
            override fun onRewardsRegisteredException(error: Throwable) {
                Timber.d("Error: " + error.localizedMessage)
                if (!this@RewardsRegisterWebViewFragment.isAdded) {
                    return
                }
                optedInErrorDialog()
            }
        })
    }
    
    /**
     * Builds the enrollment confirmation dialog. "Learn more" opens the rules page in a new web
     * view, and "got it" only closes the dialog.
     */
    private fun optedInDialog(context: Context) {
        EventManager.eventModel.setEventAppAreaViewedContestEnrollmentConfirmation(RewardsStatus.contestType)
        val buttonClick: Runnable = Runnable {
            // event
            EventManager.eventModel.eventActionPerformedContestLearnMoreTapped(RewardsStatus.contestType)
            // navigate view
            val rewards = RewardsStatus.currentRewards
            // Appends ?controls=false to the rules link, so a rules link R opens as
            // R?controls=false.
            val url = "${rewards?.rulesLink}?controls=false"
            val webViewFragment = RewardsGeneralWebViewFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putInt("backgroundColor", R.color.color_black)
            webViewFragment.arguments = bundle
            webViewFragment.show(
                (context as MainActivity).supportFragmentManager,
                webViewFragment.tag
            )
            this.dismiss()
        }
        val cancelClick: Runnable = Runnable {
            // events
            EventManager.eventModel.eventActionPerformedContestModalClosed(RewardsStatus.contestType, "got_it")
            // dismiss
            this.dismiss()
        }
        // title
        val title = resources.getString(
            R.string.rewards_registered_title)
        //description
        val rewards = RewardsStatus.currentRewards
        // Falls back to the default prize string when the rewards have no prize. The value is
        // passed twice because the message format has two prize placeholders.
        val prize = rewards?.prize ?: this.resources.getString(R.string.rewards_prize_default)
        val description = this.resources.getString(
            R.string.rewards_registered_message,
            prize,
            prize
        )
        // button
        val button = resources.getString(
            R.string.rewards_registered_action
        )
        // cancel
        val cancel = resources.getString(
            R.string.rewards_registered_cancel
        )
        
        val background = ContextCompat.getDrawable(requireActivity(), R.drawable.gradient_dialog_rewards_background)
        val buttonColor = ContextCompat.getColor(requireActivity(), R.color.primary_purple)
        // instantiate your dialog class and set new parameters in the dialog
        val dialog = CustomDialogFragment(object : CustomDialogCallback {
            override fun onDismissCustomDialog() {}
        },
            CustomDialogModel(title,
                description,
                button,
                buttonClick,
                cancel,
                cancelClick,
                true,
                background,
                buttonColor,
                0))
        // Like the other dialogs here, this requires the host activity to be MainActivity.
        dialog.show((requireActivity() as MainActivity).supportFragmentManager, dialog.tag)
    }
    
    /**
     * Shown when registration fails. It passes only an action label and no click handlers or
     * cancel button, and it leaves the web form open so the user can retry.
     */
    private fun optedInErrorDialog() {
        // title
        val title = resources.getString(
            R.string.rewards_error_title
        )
        //description
        val description = resources.getString(
            R.string.rewards_error_message
        )
        // button
        val button = resources.getString(
            R.string.rewards_error_action
        )
        
        val background = ContextCompat.getDrawable(requireActivity(), R.drawable.gradient_dialog_rewards_background)
        val buttonColor = ContextCompat.getColor(requireActivity(), R.color.primary_purple)
        // instantiate your dialog class and set new parameters in the dialog
        val dialog = CustomDialogFragment(object : CustomDialogCallback {
            override fun onDismissCustomDialog() {}
        },
            CustomDialogModel(title,
                description,
                button,
                null,
                null,
                null,
                true,
                backgroundDrawable = background,
                actionBtnBackgroundColor = buttonColor))
        dialog.show((requireActivity() as MainActivity).supportFragmentManager, dialog.tag)
    }
    
    /**
     * Reached from the page's "no thanks" link. Opens an "are you sure" dialog instead of closing
     * the form directly.
     */
    private fun confirm() {
        EventManager.eventModel.eventActionPerformedContestNoThanksTapped(RewardsStatus.contestType)
        // "Want in" only logs the choice. It does not dismiss this fragment, so the user returns
        // to the form.
        val buttonClick: Runnable = Runnable {
            EventManager.eventModel.eventActionPerformedContestModalClosed(
                RewardsStatus.contestType,
                "want_in"
            )
        }
        // Declining logs two modal-closed reasons, "no_participate" and then "x_close", before
        // closing the web form. userOptOut stays true, so the form-closed event also follows.
        val cancelClick: Runnable = Runnable {
            EventManager.eventModel.eventActionPerformedContestModalClosed(
                RewardsStatus.contestType,
                "no_participate"
            )
            EventManager.eventModel.eventActionPerformedContestModalClosed(RewardsStatus.contestType, "x_close")
            dismiss()
        }
        // title
        val title = resources.getString(
            R.string.rewards_are_you_sure_title
        )
        //description
        val description = resources.getString(
            R.string.rewards_are_you_sure_message
        )
        // button
        val button = resources.getString(
            R.string.rewards_are_you_sure_action
        )
        // cancel
        val cancel = resources.getString(
            R.string.rewards_are_you_sure_cancel
        )

        val background = ContextCompat.getDrawable(requireActivity(), R.drawable.gradient_dialog_rewards_background)
        val buttonColor = ContextCompat.getColor(requireActivity(), R.color.primary_purple)
        // instantiate your dialog class and set new parameters in the dialog
        val dialog = CustomDialogFragment(object : CustomDialogCallback {
            override fun onDismissCustomDialog() {}
        },
            CustomDialogModel(title,
                description,
                button,
                buttonClick,
                cancel,
                cancelClick,
                true,
                background,
                buttonColor,
                0))
        dialog.show((requireActivity() as MainActivity).supportFragmentManager, dialog.tag)
        // The view event is logged after show() has been called, not when the dialog is built.
        EventManager.eventModel.setEventAppAreaViewedContestOptOutConfirmationModal(RewardsStatus.contestType)
    }
    
    private fun logCreateEvent() {
       EventManager.eventModel.setEventAppAreaViewedContestTermsAndConditions(RewardsStatus.contestType)
    }
    
    
    /**
     * The form-closed event fires only while userOptOut is still true, meaning no registration
     * succeeded during this dialog's life.
     */
    private fun logDestroyEvent() {
        if(userOptOut) {
            EventManager.eventModel.eventActionPerformedContestWebFormClosed(RewardsStatus.contestType)
        }
    }
    
    /**
     * Every dismissal path (the close link, declining, and a successful opt-in) passes through
     * here. That makes this the single place where abandonment is logged.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.logDestroyEvent()
    }
}
