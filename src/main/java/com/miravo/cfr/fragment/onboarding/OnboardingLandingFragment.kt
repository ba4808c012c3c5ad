/*
 * Shows the first onboarding screen. Its button leads to the preferences screen and its underlined
 * help text leads to the help screen, both through the navigation controller.
 */
package com.miravo.cfr.fragment.onboarding

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentOnboardingLandingBinding

class OnboardingLandingFragment: Fragment() {

    lateinit var binding: FragmentOnboardingLandingBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding is set here, so onViewCreated can use it only after this returns.
        binding = FragmentOnboardingLandingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.onboardingGotitButton.setOnClickListener {
            findNavController().navigate(R.id.action_landing_to_preferences)
        }

        binding.onboardingMoreHelpText.apply {
            // OR-ing in the underline flag keeps any paint flags already set on the text.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                findNavController().navigate(R.id.action_landing_to_help)
            }
        }
    }
}
