/*
 * Feeds ViewPager2 pages from a list set by initAdapter; the page count and the fragment at each
 * position come straight from that list, and replacing the list triggers a full refresh.
 */
package com.miravo.cfr.fragment.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Adapter used for ViewPager2 in HomeBaseFragment.
 */
class FaidrViewPagerAdapter(baseFragment: Fragment) : FragmentStateAdapter(baseFragment) {
    var tabs: List<Fragment> = listOf()

    fun initAdapter(tabScreens: List<Fragment>) {
        tabs = tabScreens
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment = tabs[position]
}
