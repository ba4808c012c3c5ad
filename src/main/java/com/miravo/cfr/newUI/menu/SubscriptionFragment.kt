/*
 * Shows the user's subscription state as a full-screen dialog, with the action that fits that
 * state, plus links to the legal pages and the app and model versions. Registration as a
 * SubscriptionStatus observer lasts from onAttach to onDetach. Each onResume shows a spinner, arms
 * a 2.5 second timeout and asks billing to refresh purchases. Whichever comes first (the update
 * callback, an error callback or the timeout) runs onSubscriptionUpdated, which cancels the
 * timeout, redraws from SubscriptionStatus and hides the spinner. Before any status arrives,
 * onViewCreated blanks the subscription views.
 */
package com.miravo.cfr.newUI.menu

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.ProductDetails
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentSubscriptionBinding
import com.miravo.cfr.utility.billing.BillingClientManager
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.utility.Preferences

class SubscriptionFragment : DialogFragment(), SubscriptionStatus.Observer {

    companion object {
        private const val PRIVACY_POLICY_URL = "https://www.radioapp.example/privacy"
        private const val TERMS_OF_USE_URL = "https://www.radioapp.example/terms"
        private const val APP_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.cfr"
        private const val MANAGE_SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions"
        private const val LICENSES_URL = "https://storage.googleapis.com/cfr-assets/android-opensource-licenses.txt"
    }

    /**
     * Milliseconds to wait for a billing callback before the screen is drawn from whatever status
     * SubscriptionStatus already holds.
     */
    private val refreshTimeoutDelay = 2500L
    private var refreshTimeoutHandler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance so removeCallbacks can find and cancel the exact pending post;
     * when it fires it takes the same path as a real update.
     */
    private val refreshTimeoutRunnable = Runnable { onSubscriptionUpdated() }

    /**
     * Set in onCreateView; every initialize method writes through it, so none may run before the
     * view exists.
     */
    lateinit var binding: FragmentSubscriptionBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSubscriptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Blanks the subscription area first so nothing shows until the first status redraw.
        initializeSubscription()
        initializeTermsOfUse()
        initializeLicenses()
        initializePrivacyPolicy()
        initializeAppNameVersion()

        binding.backChevron.setOnClickListener {
            dialog?.dismiss()
        }
    }

    /**
     * Builds a bare dialog with no title and a transparent, full-size window; DialogFragment later
     * places the view from onCreateView into it, and the slide-up style animates it in and out.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = RelativeLayout(activity as Context)
        dialogView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setWindowAnimations(R.style.DialogAnimationSlideUp)

        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here rather than in onResume, so updates can arrive whenever the fragment is
        // attached.
        SubscriptionStatus.registerObserver(this)
    }

    /**
     * Runs on every resume, including after returning from the store or a purchase screen, so the
     * state shown is re-fetched each time.
     */
    override fun onResume() {
        super.onResume()
        binding.progressBar.visibility = View.VISIBLE
        startRefreshTimeout()
        BillingClientManager.refreshPurchases()
    }

    override fun onSubscriptionUpdated() {
        // Cancelling first stops the timeout from redrawing a second time after a real callback
        // has already done so.
        clearRefreshTimeout()
        initializeOnSubscription()
        binding.progressBar.visibility = View.GONE
    }

    override fun onSubscriptionException(error: Throwable) {
        // Errors are handled like an update: the screen is drawn from the cached status and the
        // spinner is hidden instead of staying up.
        onSubscriptionUpdated()
    }

    override fun onDetach() {
        super.onDetach()
        // The timeout is cleared before unregistering so no pending Runnable can reach the binding
        // after the fragment has left its activity.
        clearRefreshTimeout()
        SubscriptionStatus.unregisterObserver(this)
    }

    private fun startRefreshTimeout() {
        // Clearing first keeps at most one timeout pending, even when resumes come in quick
        // succession.
        clearRefreshTimeout()
        refreshTimeoutHandler.postDelayed(refreshTimeoutRunnable, refreshTimeoutDelay)
    }

    private fun clearRefreshTimeout() {
        refreshTimeoutHandler.removeCallbacks(refreshTimeoutRunnable)
    }

    /**
     * Reads only the first offer's first pricing phase. For billingPeriod "P1M" and formattedPrice
     * "$4.99" it returns "$4.99 / month", or "$4.99 a month" with divider "a"; an unmapped period
     * code leaves just the price with no divider.
     */
    private fun subscriptionPricePeriod(productDetails: ProductDetails, divider: String = "/"): String {
        val billingPeriod = productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.billingPeriod
        var period = when (billingPeriod) {
            "P1W" -> "week"
            "P1M" -> "month"
            "P3M" -> "3 months"
            "P6M" -> "6 months"
            "P1Y" -> "year"
            else -> ""
        }
        val price = productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice

        period = String.format("%s%s", price, if (!TextUtils.isEmpty(period)) " $divider $period" else period)
        return period
    }

    /**
     * A lifetime purchase needs no action, so the description and the button are both hidden.
     */
    private fun initializeLifetimeSubscription() {
        binding.subscriptionTypeTitle.setText(R.string.settings_new_subscription_type_description_hands_off_lifetime)
        binding.subscriptionDescription.visibility = View.GONE
        binding.menuSubscribeButton.visibility = View.GONE
    }

    @SuppressLint("StringFormatInvalid")
    private fun initializeOfferedSubscription() {
        SubscriptionStatus.getProductDetails()?.apply {
            binding.subscriptionTypeTitle.text = subscriptionPricePeriod(this)

            // The format string is expanded with HTML, and the price is given with the "a" divider
            // so it reads as running text.
            binding.subscriptionDescription.setText(Html.fromHtml(String.format(resources.getString(R.string.settings_new_subscription_type_description_plus), subscriptionPricePeriod(this, "a"))))
            binding.subscriptionDescription.visibility = View.VISIBLE

            binding.menuSubscribeButtonText.setText(R.string.settings_subscription_title)
            binding.menuSubscribeButton.visibility = View.VISIBLE
            binding.menuSubscribeButton.setOnClickListener {
                // The cast requires the host activity to be MainActivity; the loaded
                // ProductDetails are what get purchased.
                BillingClientManager.initiatePurchaseFlow(requireActivity() as MainActivity, this)
            }
        } ?: run {
            binding.subscriptionTypeTitle.text = ""
            binding.subscriptionDescription.visibility = View.GONE
        }
    }

    private fun initializeSubscribedSubscription() {
        var manageUriSubscriptions: Uri
        SubscriptionStatus.getProductDetails()?.apply {
            binding.subscriptionTypeTitle.text = subscriptionPricePeriod(this)
            binding.menuSubscribeButtonText.text = resources.getString(R.string.settings_subscription_manage)
            // With details, the manage link carries this product's id and the app's package name
            // as query parameters; otherwise it is the plain subscriptions page with the plural
            // button label.
            manageUriSubscriptions = Uri.parse(String.format("%s?sku=%s&package=%s", MANAGE_SUBSCRIPTIONS_URL, productId, Preferences.GetContext().packageName))
        } ?: run {
            binding.subscriptionTypeTitle.text = ""
            binding.menuSubscribeButtonText.setText(R.string.settings_subscriptions_manage)
            manageUriSubscriptions = Uri.parse(MANAGE_SUBSCRIPTIONS_URL)
        }

        // The Intent is built once, so the click handler opens the URI chosen during this redraw.
        val intent = Intent(Intent.ACTION_VIEW, manageUriSubscriptions)

        binding.subscriptionDescription.visibility = View.GONE
        binding.menuSubscribeButton.visibility = View.VISIBLE
        binding.menuSubscribeButton.setOnClickListener {
            startActivity(intent)
        }
    }

    private fun initializePausedSubscription() {
        SubscriptionStatus.getProductDetails()?.apply {
            // The paused text receives the price and period when details exist, and a generic
            // subscription word otherwise.
            binding.subscriptionTypeTitle.text = String.format(resources.getString(R.string.settings_new_subscription_type_description_paused), subscriptionPricePeriod(this))
        } ?: run {
            binding.subscriptionTypeTitle.text = String.format(resources.getString(R.string.settings_new_subscription_type_description_paused), resources.getString(R.string.settings_new_subscription_type_description_subscription))
        }

        val manageUriSubscriptions = Uri.parse(MANAGE_SUBSCRIPTIONS_URL)
        val intent = Intent(Intent.ACTION_VIEW, manageUriSubscriptions)
        binding.subscriptionDescription.visibility = View.GONE
        binding.menuSubscribeButtonText.setText(R.string.settings_subscriptions_manage)
        binding.menuSubscribeButton.visibility = View.VISIBLE
        binding.menuSubscribeButton.setOnClickListener {
            startActivity(intent)
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun initializeTrialSubscription() {
        SubscriptionStatus.getProductDetails()?.apply {
            binding.subscriptionTypeTitle.text = ""
            // Unlike the offered layout, the price here uses the default "/" divider, and the
            // title stays empty.
            binding.subscriptionDescription.setText(Html.fromHtml(String.format(resources.getString(R.string.settings_new_subscription_type_description_plus), subscriptionPricePeriod(this))))
            binding.subscriptionDescription.visibility = View.VISIBLE

            binding.menuSubscribeButtonText.setText(R.string.settings_subscription_title)
            binding.menuSubscribeButton.visibility = View.VISIBLE
            binding.menuSubscribeButton.setOnClickListener {
                BillingClientManager.initiatePurchaseFlow(requireActivity() as MainActivity, this)
            }
        } ?: run {
            binding.subscriptionTypeTitle.text = ""
            binding.subscriptionDescription.visibility = View.GONE
            // With no product details in this state the button is hidden entirely, so no purchase
            // can start without them.
            binding.menuSubscribeButton.visibility = View.GONE
        }
    }

    private fun initializeSubscription() {
        // Neutral starting state, shown until the first status redraw replaces it.
        binding.subscriptionTypeTitle.text = ""
        binding.subscriptionDescription.visibility = View.GONE
        binding.menuSubscribeButton.visibility = View.GONE
    }

    private fun initializeOnSubscription() {
        // Order decides precedence: lifetime wins over everything, and offered or required wins
        // over subscribed and paused. The trial layout is the fallback when none of the checks
        // hold.
        when {
            SubscriptionStatus.isLifetime() -> initializeLifetimeSubscription()
            SubscriptionStatus.isOffered() || SubscriptionStatus.isSubscriptionRequired() -> initializeOfferedSubscription()
            SubscriptionStatus.isSubscribed() -> initializeSubscribedSubscription()
            SubscriptionStatus.isPaused() -> initializePausedSubscription()
            else -> initializeTrialSubscription()
        }
    }

    private fun initializeTermsOfUse() {
        // CENTER already includes both the horizontal and vertical centering flags, so the OR
        // gives the same value as CENTER alone.
        binding.termsOfUse.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        binding.termsOfUse.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_OF_USE_URL)))
        }
    }

    private fun initializeLicenses() {
        binding.licenses.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        binding.licenses.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LICENSES_URL)))
        }
    }

    private fun initializePrivacyPolicy() {
        binding.privacyPolicy.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        binding.privacyPolicy.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)))
        }
    }

    private fun initializeAppNameVersion() {
        binding.appVersionName.setText(Preferences.GetAppName())
        // The version string from Preferences is shown with a "v" prefix.
        binding.appVersion.setText(String.format("v%s", Preferences.GetAppVersion()))
        // The model version comes from PredictiveModelManager, called with the argument true.
        binding.modelVersion.setText(PredictiveModelManager.getModelVersion(true))

        binding.appName.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(APP_STORE_URL)))
        }
        // Taps on the version and model lines are forwarded to the app name, so all three open the
        // store page.
        binding.appVersion.setOnClickListener { binding.appName.performClick() }
        binding.modelVersion.setOnClickListener { binding.appName.performClick() }
    }
}
