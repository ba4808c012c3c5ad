/*
 * Hosts a two-tab search screen: a tab bar over a ViewPager2 whose pages are a stations search and
 * a podcast search. onCreateView inflates the binding and creates the pager adapter and view
 * model. onViewCreated then adds the tabs, attaches the two pages and links tab selection to the
 * pager, storing the chosen index in the view model so it survives configuration changes. A
 * back-press callback registered in onAttach returns to the first page, or finishes the activity
 * when that page is already showing.
 */
package com.miravo.cfr.fragment.searchtab

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentSearchOldBinding
import com.miravo.cfr.fragment.home.FaidrViewPagerAdapter
import com.google.android.material.tabs.TabLayout

class SearchTabBaseFragment : Fragment(){
    lateinit var viewModel: SearchTabViewModel
    lateinit var binding: FragmentSearchOldBinding
    lateinit var viewPager: ViewPager2
    lateinit var pagerAdapter: FaidrViewPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSearchOldBinding.inflate(inflater, container, false)
        pagerAdapter = FaidrViewPagerAdapter(this)
        viewModel = ViewModelProvider(this).get(SearchTabViewModel::class.java)

        viewPager = binding.searchViewpager

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Settings are opened through the host activity, so this fragment must be hosted by
        // MainActivity or the cast throws.
        binding.searchMenuImageview.setOnClickListener {
            (requireActivity() as MainActivity).displaySettingsNewFragment(Bundle())
        }
        val tabLayout = binding.searchTabLayout
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.search_stations_tab)))
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.search_podcast_tab)))

        val viewPager = binding.searchViewpager
        val adapter = pagerAdapter
        viewPager.adapter = adapter
        // With only two pages, a limit of 2 keeps both pages alive, so each search page keeps its
        // state when the user switches tabs.
        viewPager.offscreenPageLimit = 2
        // Swiping is off, so the pager moves only through tab selection or the back button, which
        // keeps it in step with the tab bar.
        viewPager.isUserInputEnabled = false

        //Initial adapter with the fragments it should hold
        val fragments = listOf<Fragment>(
            StationsSearchFragment(),
            PodcastSearchFragment()
        )
        pagerAdapter.initAdapter(fragments)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to index 1, the podcast page in the list above.
                viewModel.currentTab = tab?.position ?: 1
                viewPager.setCurrentItem(viewModel.currentTab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                viewPager.setCurrentItem(tab?.position ?: 1)
            }


        })

        // Re-applies the index saved in the view model, so the tab bar and pager match again after
        // the view is recreated.
        binding.searchTabLayout.selectTab(binding.searchTabLayout.getTabAt(viewModel.currentTab))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // On any page but the first, back selects tab 0 and moves the pager there; on page
                // 0 it closes the activity.
                if (binding.searchViewpager.currentItem != 0) {
                    binding.searchTabLayout.selectTab(binding.searchTabLayout.getTabAt(0))
                    binding.searchViewpager.currentItem = 0
                } else (requireActivity() as MainActivity).finish()
            }
        }

        // Passing this fragment as lifecycle owner makes the callback active only while the
        // fragment is started, and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

}
