/*
 * Shows an onboarding help screen whose single button navigates on to the preferences screen.
 */
package com.miravo.cfr.fragment.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentOnboardingHelpBinding

class OnboardingLandingMoreHelp : Fragment() {
    lateinit var binding: FragmentOnboardingHelpBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root itself.
        binding = FragmentOnboardingHelpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.onboardingGotitButton.setOnClickListener {
            // The help-to-preferences action must exist in the navigation graph from this screen,
            // or navigate throws.
            findNavController().navigate(R.id.action_help_to_onboardingPreferenceFragment)
        }
    }
}
