/*
 * Shows the last onboarding page, with a background drawable taken from its arguments and a
 * get-started button, both loaded with Glide. The button calls OnboardingActivity.nextScreen,
 * which opens the main app from this final page. Each resume logs an onboarding-start analytics
 * event and flushes it.
 */
package com.miravo.cfr.newUI.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentOnboarding2Binding
import com.miravo.cfr.utility.analytics.EventManager

class Onboarding2Fragment : Fragment() {
    lateinit var binding: FragmentOnboarding2Binding
    // Kept in the arguments, so a page that the system recreates loads the same image.
    val background: Int get() = requireArguments().getInt("background")
    
    companion object {
        // The image id is passed in the arguments bundle. If the fragment is created any other
        // way, background can't be read, because requireArguments throws.
        fun initFragment(@DrawableRes background: Int): Onboarding2Fragment {
            val fragment = Onboarding2Fragment()
            fragment.arguments = bundleOf("background" to background)
            return fragment
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = FragmentOnboarding2Binding.inflate(inflater, container, false)
        
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        Glide.with(binding.root)
            .load(background)
            .into(binding.onboardingImage)
        Glide.with(binding.root)
            .load(ResourcesCompat.getDrawable(resources, R.drawable.onboarding_get_started, null))
            .into(binding.onboardingNextFab)
        
        // Casting the activity ties this page to OnboardingActivity; a different host throws
        // ClassCastException when the button is pressed.
        binding.onboardingNextFab.setOnClickListener {
            (requireActivity() as OnboardingActivity).nextScreen()
        }
    }
    
    override fun onResume() {
        super.onResume()
        // The event is sent again each time the page resumes, for example when the app comes back
        // from the background.
        EventManager.getEventModel().setEventAppAreaViewedOnboardingStart()
        EventManager.getEventModel().flush(false)
    }
}
