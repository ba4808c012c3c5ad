package com.miravo.cfr.newUI.onboarding

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.miravo.cfr.databinding.FragmentOnboardingImageBinding

/**
 * One onboarding page with a header, a message and an image, filled from fields set by
 * initFragment.
 */
class OnboardingImageFragment : Fragment() {

    lateinit var binding: FragmentOnboardingImageBinding
    var header = ""
    var body = ""
    var background: Drawable? = null


    companion object {
        fun initFragment(
            header: String, message: String?, background: Drawable?
        ): OnboardingImageFragment {
            val onboardingImageFragment = OnboardingImageFragment()
            onboardingImageFragment.header = header
            // A null message becomes an empty body.
            onboardingImageFragment.body = message ?: ""
            onboardingImageFragment.background = background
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
     * The fields are read only here, so changing them after the view exists does not update the
     * screen.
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
