/*
 * Builds the My Stuff screen, where a two-tab TabLayout drives a ViewPager2 holding a stations
 * page and a podcast page. It also wires a settings button and, only in debug mode, a long press
 * on the title. onCreateView creates the binding, pager adapter and view model, and onViewCreated
 * relies on all three. The chosen tab index lives in MyStuffTabViewModel, so the last tab is
 * selected again when the view is rebuilt.
 */
package com.miravo.cfr.fragment.mystufftab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentMyStuffBinding
import com.miravo.cfr.fragment.home.FaidrViewPagerAdapter
import com.miravo.cfr.fragment.mystufftab.tab_podcast.MyStuffPodcastTabFragment
import com.miravo.cfr.fragment.mystufftab.tab_stations.MyStuffStationsTabFragment
import com.miravo.cfr.utility.UtilityHelper
import com.google.android.material.tabs.TabLayout

class MyStuffTabBaseFragment : Fragment() {

    lateinit var binding: FragmentMyStuffBinding

    lateinit var pagerAdapter: FaidrViewPagerAdapter
    lateinit var viewModel : MyStuffTabViewModel
    lateinit var viewPager: ViewPager2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentMyStuffBinding.inflate(inflater, container, false)

        pagerAdapter = FaidrViewPagerAdapter(this)
        viewModel = ViewModelProvider(this)[MyStuffTabViewModel::class.java]
        viewPager = binding.myStuffViewpager

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // settings
        binding.myStuffMenuImageview.setOnClickListener {
            (requireActivity() as MainActivity).displaySettingsNewFragment(Bundle())
        }

        // if we're in debug mode enable the long button to open debug tools
        if (UtilityHelper.isInDebugMode()){
            binding.myStuffTitle.setOnLongClickListener {
                (requireActivity() as MainActivity).displayDebugFragment(Bundle())
                return@setOnLongClickListener true
            }
        }

        // Define the tab layout
        binding.myStuffTabLayout.apply {

            // AM/FM tab
            this.addTab(this.newTab().setText(this@MyStuffTabBaseFragment.resources.getString(R.string.my_stuff_amfm_tab)))

            // Podcast tab
            this.addTab(this.newTab().setText(this@MyStuffTabBaseFragment.resources.getString(R.string.my_stuff_podcast_tab)))

        }

        // Setup the view Pager
        binding.myStuffViewpager.apply {
            adapter = pagerAdapter
            // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does
            // not recreate them.
            offscreenPageLimit = 2
            // Swiping is turned off, so the page changes only through the tab listener below.
            isUserInputEnabled = false
        }

        // Create the pages for the view pager
        val fragments = listOf<Fragment>(MyStuffStationsTabFragment(), MyStuffPodcastTabFragment())
        // The page order must match the tab order above: index 0 is stations and index 1 is
        // podcasts.
        pagerAdapter.initAdapter(fragments)

        // On tab selected, set current tab and display the fragment
        binding.myStuffTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to index 1, the podcast tab. The index is stored in the
                // view model so it outlasts view recreation.
                viewModel.currentTab = tab?.position ?: 1
                viewPager.setCurrentItem(viewModel.currentTab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            // This also runs when the closing selectTab picks the first tab, which is already
            // selected once added. It moves the pager without changing currentTab.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                viewPager.setCurrentItem(tab?.position ?: 1)
            }
        })

        // Select the tab previously left on.
        binding.myStuffTabLayout.selectTab(binding.myStuffTabLayout.getTabAt(viewModel.currentTab))
    }

}
