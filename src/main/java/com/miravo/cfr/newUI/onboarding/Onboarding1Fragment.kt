/*
 * Shows one onboarding page, with a background image and a next button that Glide loads. The image
 * is chosen when the page is created. Tapping the button hands control back to the
 * OnboardingActivity that hosts the page. Each time the page resumes, it records an
 * onboarding-viewed analytics event and flushes the event model.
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
import com.miravo.cfr.databinding.FragmentOnboarding1Binding
import com.miravo.cfr.utility.analytics.EventManager

class Onboarding1Fragment : Fragment() {
    lateinit var binding: FragmentOnboarding1Binding
    // Kept in the arguments, so a page that the system recreates loads the same image.
    val background: Int get() = requireArguments().getInt("background")
    
    companion object {
        // Stores the drawable under "background" so the getter can read it back. If a page is
        // built without this factory it has no arguments, and requireArguments throws when the
        // image loads.
        fun initFragment(@DrawableRes background: Int): Onboarding1Fragment {
            val fragment = Onboarding1Fragment()
            fragment.arguments = bundleOf("background" to background)
            return fragment
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = FragmentOnboarding1Binding.inflate(inflater, container, false)
        
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        Glide.with(binding.root)
            .load(background)
            .into(binding.onboardingImage)
        Glide.with(binding.root)
            .load(ResourcesCompat.getDrawable(resources, R.drawable.onboarding_next, null))
            .into(binding.onboardingNextFab)
        
        // Because of the cast, this page must be hosted by OnboardingActivity; any other activity
        // throws ClassCastException when the button is tapped.
        binding.onboardingNextFab.setOnClickListener {
            (requireActivity() as OnboardingActivity).nextScreen()
        }
    }
    
    override fun onResume() {
        super.onResume()
        // This runs on every resume, not just once, so coming back to this page sends the event
        // again.
        EventManager.getEventModel().setEventAppAreaViewedOnboardingAll()
        EventManager.getEventModel().flush(false)
    }
}
