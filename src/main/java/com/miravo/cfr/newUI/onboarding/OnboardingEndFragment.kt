package com.miravo.cfr.newUI.onboarding

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.miravo.cfr.databinding.FragmentOnboardingEndBinding

/**
 * Shows the closing onboarding page. Its text and image come from fields set by initFragment,
 * which must run before the view is created.
 */
class OnboardingEndFragment : Fragment() {

    lateinit var binding: FragmentOnboardingEndBinding
    var welcome = ""
    var header = ""
    var body = ""
    var background: Drawable? = null


    companion object {
        fun initFragment(
            welcome: String, header: String, message: String?, background: Drawable?
        ): OnboardingEndFragment {
            val onboardingEndFragment = OnboardingEndFragment()
            onboardingEndFragment.welcome = welcome
            onboardingEndFragment.header = header
            // A null message shows as an empty body, not the text "null".
            onboardingEndFragment.body = message ?: ""
            onboardingEndFragment.background = background
            return onboardingEndFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Not attached here, because the fragment manager adds the returned root to the container
        // itself.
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

            // The host activity must be an OnboardingActivity, or the cast throws when the button
            // is tapped.
            onboardingEndNextFab.setOnClickListener {
                (requireActivity() as OnboardingActivity).nextScreen()
            }
        }
    }
}
