/*
 * Builds the home screen, where a three-tab TabLayout drives a ViewPager2 whose pages come from
 * FaidrViewPagerAdapter. Swiping is off, so selecting a tab is the only way the page changes.
 * onCreateView creates the binding, ViewModel and adapter, onViewCreated wires them together, and
 * setupUI fills the adapter last. currentTab lives on the fragment instance, so a rebuilt view
 * with an already loaded catalog is put back on that tab. A back-press callback returns to the
 * first tab before letting the activity finish.
 */
package com.miravo.cfr.fragment.home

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
import com.miravo.cfr.databinding.FragmentHomeBaseBinding
import com.miravo.cfr.fragment.home.tab_amfm.AmFmTabFragment
import com.miravo.cfr.fragment.home.tab_home.HomeTabFragment
import com.miravo.cfr.fragment.home.tab_podcast.PodcastTabFragment
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.network.NetworkClient
import com.google.android.material.tabs.TabLayout

class HomeBaseFragment : Fragment() {
    lateinit var binding: FragmentHomeBaseBinding
    lateinit var homeViewModel: HomeBaseViewModel
    lateinit var pagerAdapter: FaidrViewPagerAdapter
    lateinit var viewPager: ViewPager2
    /**
     * Index of the last selected tab, kept on the fragment so it outlives a destroyed view.
     */
    var currentTab: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBaseBinding.inflate(inflater, container, false)
        homeViewModel = ViewModelProvider(this)[HomeBaseViewModel::class.java]
        pagerAdapter = FaidrViewPagerAdapter(this)
        viewPager = binding.homeTabViewpager
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            homeBaseActionIconLeft.setOnClickListener {
                (requireActivity() as MainActivity).displaySettingsNewFragment(Bundle())
            }

            if (UtilityHelper.isInDebugMode())
                homeBaseExploreTitle.setOnLongClickListener {
                    (requireActivity() as MainActivity).displayDebugFragment(Bundle())
                    return@setOnLongClickListener true
                }

            // Tab order here must match the Tabs indices and the page list in setupUI: home (0),
            // AM/FM (1), podcast (2).
            with(binding.homeTabLayout) {
                addTab(binding.homeTabLayout.newTab().setIcon(R.drawable.ic_home_vector))
                addTab(binding.homeTabLayout.newTab().setText(resources.getString(R.string.amfm_tab)))
                addTab(
                    binding.homeTabLayout.newTab().setText(resources.getString(R.string.podcast_tab))
                )
            }

            viewPager.adapter = pagerAdapter
            // A limit of 3 covers every page, so no page is torn down when it leaves the screen.
            viewPager.offscreenPageLimit = 3
            viewPager.isUserInputEnabled = false

            with(binding.homeTabLayout) {
                addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // Stores the new position and moves the pager to it; a null tab falls back
                        // to position 1.
                        currentTab = tab?.position ?: 1
                        viewPager.setCurrentItem(currentTab)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        viewPager.setCurrentItem(tab?.position ?: 1)
                    }

                })
            }

            // The ViewModel outlives this view, so a first run loads the stored catalog, while a
            // rebuilt view instead reselects currentTab, which fires onTabSelected.
            if (!homeViewModel.isCatalogRetrieved())
                homeViewModel.setCatalog(AppPreferences.GetPodcastCatalog())
            else {
                homeTabViewpager.currentItem = currentTab
                homeTabLayout.selectTab(binding.homeTabLayout.getTabAt(currentTab))
            }

        }
        setupUI()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as lifecycle owner, so the dispatcher drops it when the
        // fragment is destroyed; from tab 1 or 2 back returns to tab 0, and from tab 0 it finishes
        // the activity.
        val callback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                binding.apply {
                    if (binding.homeTabViewpager.currentItem != 0) {
                        homeTabLayout.selectTab(homeTabLayout.getTabAt(0))
                        homeTabViewpager.currentItem = 0
                    } else {
                        (requireActivity() as MainActivity).finish()
                    }
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Creates fresh page fragments each time it runs, in the same order as the tabs.
     */
    private fun setupUI() {
        pagerAdapter.initAdapter(
            mutableListOf(
                HomeTabFragment(),
                AmFmTabFragment(),
                PodcastTabFragment()
            )
        )
    }

    /**
     * Selecting through the TabLayout fires its listener, which moves the pager; if the tab is
     * already selected, onTabReselected handles it instead.
     */
    fun selectTab(tab: Tabs) {
        binding.apply {
            homeTabLayout.selectTab(binding.homeTabLayout.getTabAt(tab.index))
        }
    }

    enum class Tabs(val index: Int) {
        HOME(0),
        AM_FM(1),
        PODCAST(2)
    }

    /**
     * Built only on first access, so requireContext() runs then and needs the fragment attached.
     */
    private val podcastCatalogNetworkClient: NetworkClient by lazy {
        NetworkClient.create(
            "https://api.catalog.example/content/",
            requireContext(),
            null,
            null,
            resources.getString(R.string.app_api_version),
            false
        )
    }

}
