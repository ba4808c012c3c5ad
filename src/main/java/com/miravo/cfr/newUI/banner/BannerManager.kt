package com.miravo.cfr.newUI.banner

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.banner.BannerManager.Companion.BannerType
import com.miravo.cfr.newUI.banner.banners.Banner
import com.miravo.clip.utility.PreferenceChangeObserver

/**
 * Drives the banner carousel: builds banners from the configured types, rebuilds them when rewards
 * status changes, and advances a page every 15 seconds while the activity is resumed.
 */
class BannerManager(
    private val mainActivity: MainActivity,
    private val viewPager: ViewPager2,
    private val bannerTypes: List<BannerType> = listOf(BannerType.ALL)
) : DefaultLifecycleObserver, PreferenceChangeObserver.OnPreferenceChangeListener {

    /* PRIVATE VARIABLES ------------------------------------------ FIELDS*/
    private val bannerFactory: BannerFactory = BannerFactory(mainActivity)
    /**
     * The adapter holds this same list, so it is only changed together with installing a new
     * adapter.
     */
    private val banners: MutableList<Banner> = mutableListOf()

    private val scrollIntervalMillis: Long = 15000L // 15 seconds
    private var autoScrollHandler: Handler? = null

    private lateinit var bannerPagerAdapter: BannerPagerAdapter

    // Shared Preference Change Observer for REWARDS_STATUS_DATA
    private var preferenceChangeObserver: PreferenceChangeObserver? = null

    companion object {
        enum class BannerType {
            ALL, REWARDS_REGISTER, REWARDS_CURRENT, REWARDS_DRAWING_WINNER, REWARDS_CLAIM_PRIZE, SUBSCRIBE
        }
    }

    /**
     * Observes for the activity's whole lifecycle; onResume and onPause start and stop scrolling
     * and the preference listener.
     */
    init {
        // Add Banner Manager as a lifecycle observer of Main Activity
        mainActivity.lifecycle.addObserver(this)
    }

    /* INITIALIZE BANNERS ------------------------------------------ MAIN */
    fun initializeBanners() {

        // Initialize banners based on banner types
        val newBanners = getBanners()

        // Compare new Banners and existing Banners
        if (newBanners.toSet() != banners.toSet()) {

            // Stop the current scrolling
            stopAutoScroll()

            // Hide the view pager while making changes
            viewPager.visibility = View.GONE

            // Clear the banners
            banners.clear()

            // Add the new Banners
            banners.addAll(newBanners)

            // Initialize the ViewPager adapter
            bannerPagerAdapter = BannerPagerAdapter(banners)
            // The rebuild runs only when the set of banners differs (order and duplicates
            // ignored); a new adapter is installed because the list was cleared and refilled in
            // place.
            viewPager.adapter = bannerPagerAdapter

            // Show the view pager if banners exist
            if (banners.isNotEmpty()) {
                // Show the view pager
                viewPager.visibility = View.VISIBLE

                // Set up automatic scrolling
                setupAutoScroll(scrollIntervalMillis)
            }
        }
    }

    /* GET BANNERS  ------------------------------------------ LOGIC RULES */
    private fun getBanners(): List<Banner> {
        val banners = mutableListOf<Banner>()

        // Determine which banners to show; ALL adds every other type and ends the list
        val typesToCreate = mutableListOf<BannerType>()
        // Example: [SUBSCRIBE, ALL, REWARDS_CURRENT] gives SUBSCRIBE followed by the five non-ALL
        // types in enum order; REWARDS_CURRENT is dropped and SUBSCRIBE appears twice.
        for (it in bannerTypes) {
            if (it == BannerType.ALL) {
                typesToCreate.addAll(BannerType.values().filter { type -> type != BannerType.ALL })
                break
            }
            typesToCreate.add(it)
        }

        // Create banners based on types
        typesToCreate.forEach { type ->
            bannerFactory.createBanner(type)?.let { banner -> banners.add(banner) }
        }

        // Types for which the factory returns null are skipped, so this may be empty.
        return banners
    }

    /* AUTO SCROLL  ------------------------------------------ SCROLL CAROUSEL */
    private fun setupAutoScroll(intervalMillis: Long) {
        // Stop any existing scrolling
        stopAutoScroll()

        // Initialize the handler
        val handler = Handler(Looper.getMainLooper())

        // Schedule a repeating scroll
        handler.postDelayed(object : Runnable {
            // Reposts itself on the same handler, so only removeCallbacksAndMessages on that
            // handler stops it.
            override fun run() {
                // Get the next page, looping back to the first item when reaching the end
                val nextPage = (viewPager.currentItem + 1) % bannerPagerAdapter.itemCount
                // Scheduled only while banners is non-empty, so itemCount is not zero; with 3
                // banners, page 2 goes to (2 + 1) % 3 = 0.
                viewPager.setCurrentItem(nextPage, true)

                // Schedule the next auto-scroll
                handler.postDelayed(this, intervalMillis)
            }
        }, intervalMillis)

        // Save the handler for later cancellation
        autoScrollHandler = handler
    }

    /* STOP AUTO SCROLL  ------------------------------------------ STOP CAROUSEL */
    private fun stopAutoScroll() {
        // Cancel the handler's scheduled updates
        autoScrollHandler?.removeCallbacksAndMessages(null)
        // Clearing the reference makes a second stop call a no-op.
        autoScrollHandler = null
    }

    /* SHARED PREFERENCE CHANGE LISTENER  ------------------------------------------ PREFERENCE CHANGE LISTENER */
    private fun registerSharedPreferenceChangeListener() {
        // Watches only REWARDS_STATUS_DATA; a new observer is created on each resume after onPause
        // unregistered the last one.
        preferenceChangeObserver = PreferenceChangeObserver(
            context = mainActivity,
            keysToObserve = setOf(
                "REWARDS_STATUS_DATA",
            ),
            listener = this
        )
    }

    /* UNREGISTER SHARED PREFERENCE CHANGE LISTENER  ------------------------------------------ UNREGISTER PREFERENCE CHANGE LISTENER */
    private fun unregisterSharedPreferenceChangeListener() {
        // Stop
        preferenceChangeObserver?.unregisterListener()
    }

    /* SHARED PREFERENCE CHANGE  ------------------------------------------ SHARED PREFERENCE CHANGED */
    override fun onPreferenceChanged(key: String, newValue: String) {
        // Keys other than REWARDS_STATUS_DATA are ignored.
        when (key) {
            "REWARDS_STATUS_DATA" -> {
                // Refresh banners based on updated rewards data
                initializeBanners()
            }
        }
    }

    /* LIFECYCLE METHODS  ------------------------------------------ LIFECYCLE */
    override fun onResume(owner: LifecycleOwner) {
        // Resume auto-scrolling if banners exist
        if (banners.isNotEmpty()) {
            // Restarts from the current page with a full 15-second delay; time elapsed before the
            // pause is not carried over.
            setupAutoScroll(scrollIntervalMillis)
        }

        // Register Listeners
        registerSharedPreferenceChangeListener()
    }

    /**
     * Scrolling and the preference listener run only while the activity is resumed.
     */
    override fun onPause(owner: LifecycleOwner) {
        // Stop auto-scrolling when the view is paused
        stopAutoScroll()

        // Unregister Listeners
        unregisterSharedPreferenceChangeListener()
    }
}
