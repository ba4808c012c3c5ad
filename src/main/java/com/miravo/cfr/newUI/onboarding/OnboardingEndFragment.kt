/*
 * Page data travels from initFragment into the argument bundle, back out through the getters once
 * the view exists, and into the inflated binding. onCreateView must run before onViewCreated
 * because binding is set only there. The next button passes control to the hosting
 * OnboardingActivity.
 */
package com.miravo.cfr.newUI.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.miravo.cfr.databinding.FragmentOnboardingEndBinding

/**
 * Shows the closing onboarding page. Its text and image come from the arguments that
 * initFragment sets, which a page that the system recreates gets back.
 */
class OnboardingEndFragment : Fragment() {

    lateinit var binding: FragmentOnboardingEndBinding
    /**
     * Each getter reads the bundle on every access, and a missing text key gives an empty string.
     */
    val welcome: String get() = requireArguments().getString("welcome", "")
    val header: String get() = requireArguments().getString("header", "")
    val body: String get() = requireArguments().getString("body", "")
    /**
     * A missing key gives 0.
     */
    val background: Int get() = requireArguments().getInt("background")


    companion object {
        fun initFragment(
            welcome: String, header: String, message: String?, @DrawableRes background: Int
        ): OnboardingEndFragment {
            val onboardingEndFragment = OnboardingEndFragment()
            // A null message is stored as an empty string, so body never needs a null check.
            onboardingEndFragment.arguments = bundleOf("welcome" to welcome, "header" to header, "body" to (message ?: ""), "background" to background)
            return onboardingEndFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = FragmentOnboardingEndBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            onboardingEndWelcome.text = welcome
            onboardingEndHeader.text = header
            onboardingEndBody.text = body
            Glide.with(binding.root).load(background).into(binding.onboardingImage)

            // The cast throws if the host activity is not an OnboardingActivity.
            onboardingEndNextFab.setOnClickListener {
                (requireActivity() as OnboardingActivity).nextScreen()
            }
        }
    }
}
