/*
 * Shows a bottom sheet with either a subscription offer or a trial notice, depending on
 * SubscriptionStatus.isOffered(). onViewCreated binds the views, underlines the cancel link and
 * then picks the content through initializeSubscription. The offer shows a title, a message and an
 * action that opens the settings screen and then closes the sheet. Its cancel wording depends on
 * whether AppPreferences reports the final offer as shown for the current presentation count. The
 * trial variant hides everything except cancel. Each close path ends in dismiss, and onDismiss
 * notifies the optional callback.
 */
package com.miravo.cfr.fragment

import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The callback comes through the constructor and may be null, in which case dismissal reports to
 * no one.
 */
class SubscriptionsOfferDialogFragment(private val mCallback: ISubscriptionsOfferDialogFragmentCallback? = null) : BottomSheetDialogFragment() {
    /**
     * Guards onDismiss so the callback fires at most once per instance, even if dismissal is
     * reported more than once.
     */
    private var mDismissed: Boolean = false

    private lateinit var mTitle: TextView
    private lateinit var mMessage: TextView
    private lateinit var mAction: CardView
    private lateinit var mActionText: TextView
    private lateinit var mCancel: TextView

    private lateinit var mProgressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscriptions_offer_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mTitle = view.findViewById(R.id.title)
        mMessage = view.findViewById(R.id.message)
        mAction = view.findViewById(R.id.action)
        mActionText = view.findViewById(R.id.action_text)
        mCancel = view.findViewById(R.id.cancel)

        mCancel.paintFlags = mCancel.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        mProgressBar = view.findViewById(R.id.progress_bar)

        initializeSubscription()
    }

    /**
     * Back presses and outside taps are routed into dismiss(), so they reach the same onDismiss
     * callback as the buttons.
     */
    override fun onCancel(dialog: DialogInterface) {
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (!mDismissed) {
            mDismissed = true

            mCallback?.onSubscriptionsOfferDialogDismiss()
        }
    }

    private fun initializeOfferedSubscription() {
        mTitle.text = SubscriptionStatus.getTitle()
        mTitle.visibility = View.VISIBLE

        mMessage.text = SubscriptionStatus.getMessage()
        mMessage.visibility = View.VISIBLE

        val actionText = SubscriptionStatus.getButtonText()

        // TextUtils.isEmpty is true for both null and "", and in either case the label falls back
        // to the subscribe string resource.
        if (TextUtils.isEmpty(actionText)) {
            mActionText.setText(R.string.subscription_action_subscribe)
        } else {
            mActionText.text = actionText
        }

        mAction.visibility = View.VISIBLE
        mAction.setOnClickListener {
            val intent = Bundle()
            val activity = requireActivity() as MainActivity
            activity.displaySettingsNewFragment(intent)

            // Clicking cancel after navigating dismisses the sheet, so the callback still fires.
            mCancel.performClick()
        }

        // When the check with the current presentation count is true, cancel uses the final
        // wording; otherwise it uses the later wording.
        if (AppPreferences.ShowedFinalSubscriptionsOfferDialog(SubscriptionStatus.getOfferPresentationCount())) {
            mCancel.setText(R.string.subscription_cancel_final)
        } else {
            mCancel.setText(R.string.subscription_cancel_later)
        }

        mCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Only the cancel link stays visible, with the trial label.
     */
    private fun initializeTrialSubscription() {
        mTitle.visibility = View.GONE
        mMessage.visibility = View.GONE
        mAction.visibility = View.GONE
        mCancel.setText(R.string.subscription_cancel_trial)
        mCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Needs the views bound in onViewCreated; calling it earlier throws on the lateinit fields.
     */
    fun initializeSubscription() {
        if (SubscriptionStatus.isOffered()) {
            initializeOfferedSubscription()
        } else {
            initializeTrialSubscription()
        }
    }
}
