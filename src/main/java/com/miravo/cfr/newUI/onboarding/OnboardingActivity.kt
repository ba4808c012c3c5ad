/*
 * Runs the onboarding flow: a swipeable pager with two pages, each of which calls nextScreen from
 * its button. nextScreen moves one page forward. From the last page it opens MainActivity, marks
 * onboarding done in AppPreferences and closes itself.
 */
package com.miravo.cfr.newUI.onboarding

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ActivityOnboardingBinding
import com.miravo.cfr.utility.AppPreferences

class OnboardingActivity : FragmentActivity() {
    lateinit var binding: ActivityOnboardingBinding
    lateinit var pagerAdapter: OnboardingViewPagerAdapter
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // The adapter must exist before setupViewPager runs, because that method reads this
        // lateinit field.
        pagerAdapter = OnboardingViewPagerAdapter(this)
        
        setupViewPager()
    }
    
    fun setupViewPager() {
        binding.onboardingViewpager.adapter = pagerAdapter
        // With only two pages, a limit of 3 keeps both pages created while either one is shown.
        binding.onboardingViewpager.offscreenPageLimit = 3
        binding.onboardingViewpager.isUserInputEnabled = true
        pagerAdapter.initAdapter(createOnboardingFragments())
    }
    
    fun createOnboardingFragments(): List<Fragment> {
        val list = mutableListOf<Fragment>()
        list.add(Onboarding1Fragment.initFragment(R.drawable.onboarding_new_1))
        list.add(Onboarding2Fragment.initFragment(R.drawable.onboarding_new_2))
        
        return list.toList()
    }
    
    fun nextScreen() {
        // currentItem counts from zero. With two pages, item 1 gives 2 == 2 and launches the app,
        // while item 0 moves on to item 1.
        if (pagerAdapter.tabs.size == binding.onboardingViewpager.currentItem + 1) {
            launchApp()
            return
        }
        
        binding.onboardingViewpager.currentItem = binding.onboardingViewpager.currentItem + 1
    }
    
    fun launchApp() {
        val intent = Intent()
        intent.setClass(this@OnboardingActivity, MainActivity::class.java)
        startActivity(intent)
        AppPreferences.SetOnboardingCompleted(true)
        // Finishing takes onboarding off the back stack, so pressing Back from MainActivity
        // doesn't return here.
        finish()
    }
}
