package com.miravo.cfr.newUI.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.miravo.cfr.databinding.FragmentOnboardingImageBinding

/**
 * One onboarding page with a header, a message and an image, filled from the arguments that
 * initFragment sets, which a page that the system recreates gets back.
 */
class OnboardingImageFragment : Fragment() {

    lateinit var binding: FragmentOnboardingImageBinding
    val header: String get() = requireArguments().getString("header", "")
    val body: String get() = requireArguments().getString("body", "")
    val background: Int get() = requireArguments().getInt("background")


    companion object {
        fun initFragment(
            header: String, message: String?, @DrawableRes background: Int
        ): OnboardingImageFragment {
            val onboardingImageFragment = OnboardingImageFragment()
            // A null message becomes an empty body.
            onboardingImageFragment.arguments = bundleOf("header" to header, "body" to (message ?: ""), "background" to background)
            return onboardingImageFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOnboardingImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The arguments are read only here, so changing them after the view exists does not update
     * the screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            onboardingAmfmHeader.text = header
            onboardingAmfmMessage.text = body
            Glide.with(binding.root).load(background).into(binding.onboardingImage)

            // Only works when hosted by OnboardingActivity, because the cast throws otherwise.
            onboardingNextFab.setOnClickListener {
                (requireActivity() as OnboardingActivity).nextScreen()
            }
        }
    }
}
