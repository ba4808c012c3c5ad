package com.miravo.cfr.newUI.menu

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentSettingsBinding
import com.miravo.cfr.fragment.ISettingsDialogFragmentCallback
import com.miravo.cfr.fragment.LocationZipCodeDialogFragment
import com.miravo.cfr.newUI.contests.rewards.RewardsSettingsFragment
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.clip.utility.Preferences

/**
 * The settings menu ("menu_fragment") opened from the tab toolbars and the player. Each card opens
 * the screen it names. The ads and talk toggles write the same global skip preferences as the
 * radio preferences dialog, and only while skipping commercials is allowed for the user.
 */
class SettingsFragment : DialogFragment() {

    companion object {
        private const val PRIVACY_POLICY_URL = "https://www.radioapp.example/privacy"
        private const val TERMS_OF_USE_URL = "https://www.radioapp.example/terms"
        private const val LICENSES_URL = "https://storage.googleapis.com/cfr-assets/android-opensource-licenses.txt"
    }

    private var binding: FragmentSettingsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentSettingsBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.backChevron.setOnClickListener { dismiss() }
        binding.menuVersion.text = String.format("v%s", Preferences.GetAppVersion())
        binding.settingsZipcode.text = AppPreferences.GetPreferencesZipCode()

        binding.settingsContactUsCardview.setOnClickListener { ContactUsBottomsheet().show(parentFragmentManager, "ContactUsBottomsheet") }
        binding.settingsPreferencesCardview.setOnClickListener { PreferencesFragment().show(parentFragmentManager, "PreferencesFragment") }
        binding.settingsRewardsCardview.setOnClickListener { RewardsSettingsFragment().show(parentFragmentManager, "RewardsSettingsFragment") }
        binding.settingsZipcodeCardview.setOnClickListener {
            LocationZipCodeDialogFragment.initBottomSheetFromSettings().show(parentFragmentManager, "LocationZipCodeDialogFragment")
        }
        binding.settingsSubscriptionCardview.setOnClickListener {
            (activity as? MainActivity)?.displaySubscriptionFragment(Bundle(), getString(R.string.subscribe_source_settings))
        }
        binding.menuNewTermsOfUse.setOnClickListener { openUrl(TERMS_OF_USE_URL) }
        binding.menuNewPrivacyPolicy.setOnClickListener { openUrl(PRIVACY_POLICY_URL) }
        binding.menuNewLicenses.setOnClickListener { openUrl(LICENSES_URL) }

        binding.settingsRadioPreferencesAction.setOnClickListener {
            binding.settingsRadioPreferencesLayout.visibility =
                if (binding.settingsRadioPreferencesLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        binding.settingsRadioPreferencesInfoIcon.setOnClickListener {
            AppAlertDialog.show(activity, getString(R.string.settings_radio_preferences_dialog_message),
                getString(R.string.settings_radio_preferences_dialog_title))
        }
        binding.settingsRadioPreferencesAdsToggle.setOnClickListener {
            val skipAds = !(Preferences.GetSkipCommercialsGlobally() ?: false)
            Preferences.SetSkipCommercialsGlobally(skipAds)
            // Ads that are no longer skipped mean talk cannot be skipped either.
            if (!skipAds) Preferences.SetSkipTalkGlobally(false)
            updateRadioPreferences()
        }
        binding.settingsRadioPreferencesTalkToggle.setOnClickListener {
            val skipTalk = !(Preferences.GetSkipTalkGlobally() ?: false)
            Preferences.SetSkipTalkGlobally(skipTalk)
            // Skipping talk needs ads skipped too.
            if (skipTalk) Preferences.SetSkipCommercialsGlobally(true)
            updateRadioPreferences()
        }
        updateRadioPreferences()
    }

    /**
     * Without the right to skip commercials the toggles show as disabled and do not respond.
     */
    private fun updateRadioPreferences() {
        val binding = binding ?: return
        val allowed = SubscriptionStatus.canSkipCommercials()
        binding.settingsRadioPreferencesTextSummary.setText(
            if (allowed) R.string.settings_radio_preferences_summary_subscribed
            else R.string.settings_radio_preferences_summary_unsubscribed)
        configureToggle(binding.settingsRadioPreferencesAdsToggle, allowed, Preferences.GetSkipCommercialsGlobally() ?: false)
        configureToggle(binding.settingsRadioPreferencesTalkToggle, allowed, Preferences.GetSkipTalkGlobally() ?: false)
    }

    private fun configureToggle(toggle: ImageView, allowed: Boolean, skipped: Boolean) {
        toggle.isEnabled = allowed
        toggle.setImageResource(
            if (!allowed) R.drawable.settings_toggle_on_disabled
            else if (skipped) R.drawable.settings_toggle_off_enabled
            else R.drawable.settings_toggle_on_enabled)
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? ISettingsDialogFragmentCallback)?.onSettingsDialogDismiss()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
