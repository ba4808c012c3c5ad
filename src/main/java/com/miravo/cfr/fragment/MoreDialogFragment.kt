package com.miravo.cfr.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IPlayStoreVerifyReceiptModelCallback
import com.miravo.clip.utility.remote.model.adapter.PlayStoreVerifyReceiptModelAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.json.JSONObject

class MoreDialogFragment : BottomSheetDialogFragment(),
    IPlayStoreVerifyReceiptModelCallback,
    PreferenceChangeObserver.OnPreferenceChangeListener {

    private lateinit var mGiveFeedback: CardView
    private lateinit var mGiveFeedbackOption: View
    private lateinit var mCancelSubscription: CardView
    private lateinit var mCancelSubscriptionOption: View
    private lateinit var mTermsOfUse: TextView
    private lateinit var mPrivacyPolicy: TextView
    private lateinit var mAppName: TextView
    private lateinit var mAppVersion: TextView
    private lateinit var mModelVersion: TextView
    private lateinit var mProgressBar: ProgressBar
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null
    private var mSku: String? = null
    private var mOpeningExternalPage = false

    companion object {
        // Use the URL for a page that displays options to cancel the subscription.
        private const val MANAGE_SUBSCRIPTIONS_URL: String = "https://play.google.com/store/account/subscriptions"
        private const val APP_STORE_URL: String = "https://play.google.com/store/apps/details?id=com.example.cfr"
        private const val TERMS_OF_USE_URL: String = "https://www.company.example/terms"
        private const val PRIVACY_POLICY_URL: String = "https://www.company.example/privacy"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.fragment_more_dialog, container, false)

        // This must run before initializeGiveFeedbackState, which reads the lateinit mGiveFeedback
        // assigned here.
        createView(rootView)

        // Initialise the state of all clickable views that have yet to be initialised
        initializeGiveFeedbackState()

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // When the fragment is attached, register to listen for changes to shared preferences
        registerSharedPreferenceChangeListener()
    }

    override fun onDetach() {
        super.onDetach()

        // When the fragment is detached, unregister to listen for changes to shared preferences
        unregisterSharedPreferenceChangeListener()
    }

    override fun onResume() {
        super.onResume()

        // Hide the progress bar shown while an external page was being opened
        if (mOpeningExternalPage) {
            mOpeningExternalPage = false
            mProgressBar.visibility = View.INVISIBLE
        }
    }

    private fun createView(rootView: View) {
        // Create the cancel subscription card, hidden until the user's entitlement is known
        createCancelSubscriptionView(rootView)

        // Give feedback option is known to be available, so create its view now
        createGiveFeedbackView(rootView)

        // Create the terms of use clickable text view
        mTermsOfUse = rootView.findViewById(R.id.terms_of_use)
        initializeTermsOfUse()

        // Create the privacy policy clickable text view
        mPrivacyPolicy = rootView.findViewById(R.id.privacy_policy)
        initializePrivacyPolicy()

        // Create the name and version text views
        mAppName = rootView.findViewById(R.id.app_name)
        mAppVersion = rootView.findViewById(R.id.app_version)
        mModelVersion = rootView.findViewById(R.id.model_version)
        initializeAppNameVersion()

        // Get reference to progress bar so that its visibility can be controlled
        mProgressBar = rootView.findViewById(R.id.progress_bar)

        // Hide the progress bar after a 5 second delay
        Handler(Looper.getMainLooper()).postDelayed({
            mProgressBar.visibility = View.INVISIBLE
        }, 5000)
    }

    // This view gives the option to cancel the subscription
    private fun createCancelSubscriptionView(rootView: View) {
        // Get a reference to the enclosing cancel subscription option for when its
        // visibility needs to be controlled
        mCancelSubscriptionOption = rootView.findViewById(R.id.cancel_subscription_option)
        // The cancel option stays hidden until a verification result shows an active subscription.
        mCancelSubscriptionOption.visibility = View.GONE

        // Create the cancel icon that displays above the cancel subscription card view
        val cancelIcon: TextView = rootView.findViewById(R.id.cancel_icon)
        cancelIcon.typeface = BaseActivity.getClipAppTypeface()
        cancelIcon.text = Preferences.GetContext().resources.getString(R.string.icon_auddia)
        if (Preferences.DarkModeEnabled()) {
            cancelIcon.setTextColor(Color.WHITE)
        }

        // Prepare the cancel subscription card view for user interaction
        mCancelSubscription = rootView.findViewById(R.id.cancel_subscription)
        mCancelSubscription.elevation = 0F
        mCancelSubscription.setCardBackgroundColor(
            ContextCompat.getColor(
                Preferences.GetContext(),
                R.color.color_more_card_background
            )
        )
    }

    // This view gives the option to send feedback by email about several areas of the app.
    private fun createGiveFeedbackView(rootView: View) {
        // Get a reference to the enclosing give feedback option for when its
        // visibility needs to be controlled
        mGiveFeedbackOption = rootView.findViewById(R.id.give_feedback_option)
        // The feedback option is hidden here and made visible only after
        // initializeGiveFeedbackState has set its text and click handler.
        mGiveFeedbackOption.visibility = View.GONE

        // Create the feedback icon that displays above the give feedback card view
        val feedbackIcon: TextView = rootView.findViewById(R.id.feedback_icon)
        feedbackIcon.typeface = BaseActivity.getClipAppTypeface()
        feedbackIcon.text = Preferences.GetContext().resources.getString(R.string.icon_auddia)
        if (Preferences.DarkModeEnabled()) {
            feedbackIcon.setTextColor(Color.WHITE)
        }

        // Prepare the give feedback card view for user interaction
        mGiveFeedback = rootView.findViewById(R.id.give_feedback)
        mGiveFeedback.elevation = 0F
        mGiveFeedback.setCardBackgroundColor(
            ContextCompat.getColor(
                Preferences.GetContext(),
                R.color.color_more_card_background
            )
        )
    }

    private fun initializeCancelSubscriptionState(subscribed: Boolean) {
        // Any failure while updating the card leaves it in its previous state. The finally block
        // still hides the progress bar, so the spinner never stays visible after a verification
        // result has been handled.
        try {
            if (subscribed) {
                // Modify the inner card view text to display a cancel subscription option
                val cancelTextView: TextView = mCancelSubscription
                    .findViewById(R.id.audio_source_text)
                cancelTextView.text = "Cancel Subscription"
                cancelTextView.setTextColor(
                    ContextCompat.getColor(
                        Preferences.GetContext(),
                        R.color.color_black
                    )
                )

                // A disclosure indicator is displayed for this option which appears as a
                // right chevron
                val disclosureTextView: TextView = mCancelSubscription.
                    findViewById(R.id.audio_source_additional_text)
                disclosureTextView.typeface = BaseActivity.getClipAppTypeface()
                disclosureTextView.text = Preferences.GetContext().resources.
                    getString(R.string.icon_disclosure)
                disclosureTextView.setTextColor(
                    ContextCompat.getColor(
                        Preferences.GetContext(),
                        R.color.color_secondary
                    ))
                disclosureTextView.visibility = View.VISIBLE

                // Set up a click listener on the cancel subscription card view
                // to redirect the user to the cancellation page on Google Play
                mCancelSubscription.setOnClickListener {
                    // Make progress bar visible while cancellation page loads
                    mProgressBar.visibility = View.VISIBLE
                    mOpeningExternalPage = true

                    // Format and create a URI that contains the subscribed product ID
                    // and then launch it via a view intent.
                    val uriStr: String = String.format("%s?sku=%s&package=%s",
                        MANAGE_SUBSCRIPTIONS_URL, mSku, Preferences.GetContext().packageName
                    )
                    val uri: Uri = Uri.parse(uriStr)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }

                // Make the subscription card view visible
                mCancelSubscriptionOption.visibility = View.VISIBLE
            } else {
                // If the user is not subscribed, do not allow cancellation of the subscription
                // as it will just cause the Play Store to display a toast stating that no such
                // subscription exists.
                mCancelSubscription.setOnClickListener(null)

                // Do not make subscription card view visible
                mCancelSubscriptionOption.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Leave the card in its current state
        } finally {
            // Hide the progress bar now that the cancel subscription state is initialized
            mProgressBar.visibility = View.INVISIBLE
        }
    }

    private fun initializeGiveFeedbackState() {
        // Update the inner card view text to display a give feedback option that
        // opens a menu of feedback topics.
        val feedbackTextView: TextView = mGiveFeedback.findViewById(R.id.audio_source_text)
        feedbackTextView.text = "Give Feedback"
        feedbackTextView.setTextColor(ContextCompat.getColor(
            Preferences.GetContext(),
            R.color.color_black
        ))

        // A disclosure indicator is displayed for this option which appears as a
        // right chevron
        val disclosureTextView: TextView = mGiveFeedback.
            findViewById(R.id.audio_source_additional_text)
        disclosureTextView.typeface = BaseActivity.getClipAppTypeface()
        disclosureTextView.text = Preferences.GetContext().resources.
            getString(R.string.icon_disclosure)
        disclosureTextView.setTextColor(
            ContextCompat.getColor(Preferences.GetContext(),
            R.color.color_secondary))
        disclosureTextView.visibility = View.VISIBLE

        // Allow the user to send feedback about specific areas of the app
        initializeFeedback()

        // Make give feedback card view visible
        mGiveFeedbackOption.visibility = View.VISIBLE
    }

    private fun dismissMoreDialog(message: String) {
        val mainActivity: FragmentActivity = requireActivity()
        (mainActivity as MainActivity).showToast(message, Toast.LENGTH_LONG)
        dismiss()
    }

    // Called when the user indicates via an item in the menu which type of feedback
    // they would like to send. Sets up and launches an application that allows
    // the user to send an email.
    private fun sendFeedback(emailSubject: String) {
        // Create and populate the email content
        val emailMessage = String.format("%s %s %s (Android)<br></br><br></br><br></br>",
            mAppName.text, mAppVersion.text, mModelVersion.text)
        // Create the feedback email intent using the following fields:
        // Subject of the email to send.
        // Contents of the email to prefill.
        // Email address to dispatch to
        val emailToSend: Intent = General.GetEmailIntent(emailSubject, emailMessage,
            resources.getString(R.string.app_feedback))
        // When no installed app can handle the email intent, the dialog is closed with a toast
        // instead of starting an activity that would fail.
        if (emailToSend.resolveActivity(Preferences.GetContext().packageManager)
            != null) {
            requireActivity().startActivity(emailToSend)
        } else {
            dismissMoreDialog("Error composing email")
        }
    }

    private fun initializeFeedback() {
        mGiveFeedback.setOnClickListener {
            // Launch the pop up menu when the give feedback card has been clicked
            val giveFeedbackActivity: Activity = requireActivity()
            val popupMenu = PopupMenu(giveFeedbackActivity, mGiveFeedback)
            val menuInflater: MenuInflater = popupMenu.menuInflater
            menuInflater.inflate(R.menu.settings_feedback, popupMenu.menu)
            // Returning true marks the item as handled. Unknown item IDs return false, so the menu
            // treats them as not consumed.
            popupMenu.setOnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.add_my_stations -> {
                        sendFeedback(resources
                            .getString(R.string.settings_feedback_add_my_stations))
                        true
                    }
                    R.id.app_issues -> {
                        sendFeedback(resources
                            .getString(R.string.settings_feedback_app_issues))
                        true
                    }
                    R.id.general_feedback -> {
                        sendFeedback(resources
                            .getString(R.string.settings_feedback_general))
                        true
                    }
                    else -> false
                }
            }
            popupMenu.show()
        }
    }

    private fun initializeTermsOfUse() {
        // Center align the text within the text view
        mTermsOfUse.gravity = Gravity.CENTER

        mTermsOfUse.setOnClickListener {
            // Display the terms of use in the browser
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(TERMS_OF_USE_URL)
                )
            )
        }
    }

    private fun initializePrivacyPolicy() {
        // Center align the text within the text view
        mPrivacyPolicy.gravity = Gravity.CENTER

        mPrivacyPolicy.setOnClickListener {
            // Display the privacy policy in the browser
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(PRIVACY_POLICY_URL)
                )
            )
        }
    }

    private fun initializeAppNameVersion() {
        // Format and display app name and version info
        val appName: String? = Preferences.GetAppName()
        mAppName.text = appName
        // The version gets a "v" prefix, for example "1.2.3" becomes "v1.2.3".
        val appVersion: String = String.format("v%s", Preferences.GetAppVersion())
        mAppVersion.text = appVersion
        val mlModelVersion: String = PredictiveModelManager.getModelVersion(
            true)
        mModelVersion.text = mlModelVersion

        // Allow the user to click on the name of the app, which in turn launches the
        // Play Store to display the app in the Play Store.
        mAppName.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(APP_STORE_URL)
                )
            )
        }

        // Allow the user to click on the version or model version as an alternate way to navigate
        // to the Play Store
        mAppVersion.setOnClickListener {
            // The version and model version labels reuse the app name's click listener. Changing
            // that listener changes all three.
            mAppName.performClick()
        }
        mModelVersion.setOnClickListener {
            mAppName.performClick()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: BottomSheetDialog = super.onCreateDialog(savedInstanceState)
                as BottomSheetDialog

        dialog.setOnShowListener { currentDialog: DialogInterface ->
            // Get the bottom sheet and set its desired height on initialisation
            val bottomSheetDialog: BottomSheetDialog = currentDialog as BottomSheetDialog
            val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(
                com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // The peek height is in raw pixels and is based on the full display height from
                // system metrics. On a 2400 px display the sheet peeks at 2150 px, which leaves
                // 250 px of the screen above it.
                behavior.peekHeight = (Resources.getSystem().displayMetrics.heightPixels - 250)
            }
        }

        return dialog
    }


    // Registers only for preference change events associated with purchases
    private fun registerSharedPreferenceChangeListener() {
        // Populate a key set with the key(s) the listener is interested in
        val preferenceKeySet: MutableSet<String> = HashSet()
        // This key must match the string checked in onPreferenceChanged. A key registered here but
        // not handled there is silently ignored.
        preferenceKeySet.add("purchases")

        // Register to listen for changes to shared preferences
        mPreferenceChangeObserver = PreferenceChangeObserver(
            requireContext(), preferenceKeySet, this)
    }

    // Called to unregister to receive changes to shared preferences
    private fun unregisterSharedPreferenceChangeListener() {
        // The observer exists only after onAttach has run, so a detach without it does nothing.
        // The reference is kept after unregistering.
        if (mPreferenceChangeObserver != null) {
            mPreferenceChangeObserver!!.unregisterListener()
        }
    }

    // Called when shared preferences change. This method should be modified if more than one
    // shared preference is being listened for. The "key" field may be used to determine the
    // string that was used to represent the preference that changed.
    override fun onPreferenceChanged(key: String, newValue: String) {
        // This is the only key registered with the observer. Values for other keys are dropped.
        if (key == "purchases") {
            // Currently the only preference being listened for are purchases, so if
            // purchases failed to register the subscription string will be an empty JSON array
            if (TextUtils.isEmpty(newValue) || newValue.contains("[]")) {
                // Only initialize the cancel subscription state which will hide
                // the cancel subscription card view
                initializeCancelSubscriptionState(false)
            } else {
                verifyPlayStorePurchases(newValue)
            }
        }
    }

    // Called to verify the user's active subscription, which is reflected by the
    // option the user has in the list of cards.
    private fun verifyPlayStorePurchases(purchases: String) {
        // A new adapter is created for every purchases change. Its result arrives through
        // onPlayStoreVerifyReceipt or onPlayStoreVerifyReceiptException on this fragment.
        val playStoreVerifyReceiptModelAdapter =
            PlayStoreVerifyReceiptModelAdapter(this as IPlayStoreVerifyReceiptModelCallback)
        playStoreVerifyReceiptModelAdapter.post(purchases)
    }

    // Called when receiving a response to the verification of play store purchases
    override fun onPlayStoreVerifyReceipt(result: String?) {
        // A null result is ignored. The card keeps its current state and the spinner is left to
        // the delayed hide.
        if (result != null) {
            // Handle the received subscription details
            try {
                // Verify the purchase
                val mainJSONObject: JSONObject = JSONObject(result)
                val status: String? = General.GetText(mainJSONObject, "status", "0")
                val statusCode: String? = General.GetText(mainJSONObject, "status_code",
                    "IN_PROGRESS")
                // Elvis binds tighter than ==, and == tighter than &&, so this reads as (0 ==
                // (status?.toIntOrNull() ?: 0)) && (code is SUBSCRIBED or PAUSE_SCHEDULED). A
                // missing or non-numeric status counts as 0. For example, status "0" with
                // "SUBSCRIBED" gives true, status "1" gives false, and a missing status_code
                // defaults to "IN_PROGRESS", which also gives false.
                val subscribed: Boolean = 0 == status?.toIntOrNull() ?: 0 &&
                        ("SUBSCRIBED" == statusCode || "PAUSE_SCHEDULED" == statusCode)
                if (subscribed) {
                    // Set the sku product ID to the one just entitled
                    mSku = if (mainJSONObject.has("product_ids") && mainJSONObject.
                            getJSONArray("product_ids").length() > 0) {
                        mainJSONObject.getJSONArray("product_ids").
                                getString(0)
                    } else if (mainJSONObject.has("subscription") && mainJSONObject.
                            getJSONObject("subscription").has("product_id")) {
                        mainJSONObject.getJSONObject("subscription").
                                getString("product_id")
                    } else null
                }

                // Create the cancel subscription card that may be enabled if the user
                // is entitled to a subscription.
                val subscribe =  !TextUtils.isEmpty(mSku) && subscribed
                initializeCancelSubscriptionState(subscribe)
            } catch (e: Exception) {
                // JSON parse errors and missing fields take the same path as a failed
                // verification, which hides the cancel card.
                onPlayStoreVerifyReceiptException(e)
            }
        }
    }

    // Called when an exception occurs when attempting to verify purchases against Play Store.
    // The cancel subscription card is hidden in that case.
    override fun onPlayStoreVerifyReceiptException(e: Exception) {
        val subscribed = false
        initializeCancelSubscriptionState(subscribed)
    }
}
