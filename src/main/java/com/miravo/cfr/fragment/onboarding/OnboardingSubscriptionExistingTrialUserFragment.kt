/*
 * Shows an onboarding screen for a user already on a trial, with a day count built into the
 * description text. Its button launches the app through the host activity.
 */
package com.miravo.cfr.fragment.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.miravo.cfr.R
import com.miravo.cfr.activity.OnboardingSubscriptionActivity
import com.miravo.cfr.databinding.FragmentOnboardingSubscriptionExistingTrialUserBinding
import com.miravo.cfr.utility.billing.SubscriptionStatus

class OnboardingSubscriptionExistingTrialUserFragment : Fragment() {
    lateinit var binding: FragmentOnboardingSubscriptionExistingTrialUserBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentOnboardingSubscriptionExistingTrialUserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The count is 31 minus what getDaysLeftInTrial returns, so a result of 10 shows 21.
        val remainingTrialDays = 31 - (SubscriptionStatus.getDaysLeftInTrial())

        // The number is passed to the string resource as text and fills its placeholder.
        binding.onboardingDescriptionText.text = String.format(resources.getString(R.string.onboarding_subscription_existing_trial_user_description, remainingTrialDays.toString()))

        // The host must be an OnboardingSubscriptionActivity, or the cast fails on tap.
        binding.onboardingGotitButton.setOnClickListener {
            (requireActivity() as OnboardingSubscriptionActivity).launchApp()
        }
    }
}
