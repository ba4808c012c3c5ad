/*
 * Feeds ViewPager2 its onboarding pages from a list that initAdapter replaces, and then signals a
 * full refresh.
 */
package com.miravo.cfr.newUI.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class OnboardingViewPagerAdapter(baseFragment: FragmentActivity) :
    FragmentStateAdapter(baseFragment) {

    var tabs: List<Fragment> = listOf()

    fun initAdapter(tabScreens: List<Fragment>) {
        tabs = tabScreens
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tabs.size

    /**
     * ViewPager2 asks only for positions below getItemCount, so the position indexes tabs
     * directly.
     */
    override fun createFragment(position: Int): Fragment = tabs[position]
}
