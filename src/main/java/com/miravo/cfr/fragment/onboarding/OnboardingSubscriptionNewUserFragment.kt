/*
 * Shows the onboarding screen for a new subscriber, whose one button launches the app through the
 * host activity.
 */
package com.miravo.cfr.fragment.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.miravo.cfr.activity.OnboardingSubscriptionActivity
import com.miravo.cfr.databinding.FragmentOnboardingSubscriptionNewUserBinding

class OnboardingSubscriptionNewUserFragment : Fragment() {
    lateinit var binding: FragmentOnboardingSubscriptionNewUserBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding is kept in a lateinit field, so touching it before this runs throws.
        binding = FragmentOnboardingSubscriptionNewUserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be an OnboardingSubscriptionActivity; the cast is checked only when the
        // button is tapped.
        binding.onboardingFindYourStationsButton.setOnClickListener {
            (requireActivity() as OnboardingSubscriptionActivity).launchApp()
        }
    }
}
