/*
 * Shows the podcast tab: it inflates a toolbar and a vertical list, and after the first layout
 * pass it loads a catalog from the view model on an IO coroutine and hands it to the adapter on
 * the main thread. It also times how long the screen is seen. onStart records a start time and
 * posts a view-start event unless the player is maximized. onScreenUncoveredByPlayer restarts that
 * timer, and onStop posts a view-end with the elapsed seconds unless the activity reports the
 * screen as covered or the start was skipped. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.miravo.cfr.newUI.tab_podcast

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.ScreenViewTrackable
import com.miravo.cfr.databinding.FragmentTabPodcastBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TabPodcastFragment : Fragment(), ScreenViewTrackable {

    private var _binding: FragmentTabPodcastBinding? = null
    /**
     * Throws if read outside the view lifecycle, so the coroutine in setupAdapter reads _binding
     * instead.
     */
    private val binding get() = _binding!!

    private val podcastTabViewModel: PodcastFragmentViewModel by lazy {
        ViewModelProvider(this).get(PodcastFragmentViewModel::class.java)
    }

    private val mainAdapter: PodcastVertAdapter by lazy {
        PodcastVertAdapter()
    }

    /**
     * Set in onStart when the player is maximized, so onStop sends no view_end without a matching
     * view_start; onScreenUncoveredByPlayer clears it again.
     */
    private var skipViewEndThisLifecycle = false
    /**
     * Holds elapsedRealtime, a monotonic clock, so the measured duration is not affected by
     * wall-clock changes.
     */
    private var screenStartTimeMs = 0L

    // Cached activity reference and toolbar title
    private var cachedActivity: MainActivity? = null
    private var cachedNavPodcastSentence: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentTabPodcastBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cachedActivity = activity as? MainActivity
        cachedNavPodcastSentence = getString(R.string.nav_podcast_sentence)

        initViews()

        // Runs after the view's pending layout, once initViews has attached the layout manager and
        // adapter. setupAdapter reads animate before it is set to false here, so only this first
        // load uses the stored flag and later refreshes pass false.
        view.post {
            setupAdapter()
            podcastTabViewModel.animate = false
        }
    }

    private fun initViews() {

        val podcastToolbar = binding.podcastToolbar
        val podcastRecyclerview = binding.podcastRecyclerview

        podcastToolbar.toolbarTitle.text = cachedNavPodcastSentence ?: getString(R.string.nav_podcast_sentence)

        podcastToolbar.toolbarMenu.setOnClickListener {
            cachedActivity?.displaySettingsNewFragment(null)
        }

        podcastToolbar.toolbarSearch.setOnClickListener {
            findNavController().navigate(R.id.action_tabPodcastFragment_to_podcastSearchFragment)
            EventManager.eventModel.eventSearchTappedPodcasts()
        }

        podcastRecyclerview.apply {
            layoutManager = LinearLayoutManager(cachedActivity ?: requireActivity(), RecyclerView.VERTICAL, false)
            adapter = mainAdapter
        }
    }

    private fun setupAdapter() {
        // Captured before the coroutine starts, so the value stays fixed even though onViewCreated
        // sets it to false right after this call.
        val animate = podcastTabViewModel.animate
        lifecycleScope.launch(Dispatchers.IO) {

            val catalog = podcastTabViewModel.getCatalog()

            //All UI Interactions need to run on the main-thread which is what we're doing next.
            withContext(Dispatchers.Main) {
                // The view may be destroyed while the catalog loads; in that case the result is
                // dropped instead of touching a null binding.
                val recyclerView = _binding?.podcastRecyclerview ?: return@withContext
                mainAdapter.initAdapter(catalog, recyclerView, animate)
            }
        }
    }

    /**
     * Reloads the catalog and reinitializes the adapter, using the current animate flag.
     */
    fun refreshData() {
        setupAdapter()
    }

    override fun onStart() {
        super.onStart()
        // While the player is maximized, skip screen_view_start and screen registration.
        val mainActivity = activity as? MainActivity
        if (mainActivity != null && !mainActivity.isPlayerMinimized()) {
            Log.d("ScreenViewEvent", "[TabPodcastFragment.onStart] player maximized, skip view_start/register | screen_name=tab_podcast")
            skipViewEndThisLifecycle = true
        } else {
            skipViewEndThisLifecycle = false
            // Start of the visible period; onScreenUncoveredByPlayer resets it later so that time
            // spent behind the full-screen player is not counted.
            screenStartTimeMs = SystemClock.elapsedRealtime()
            Log.d("ScreenViewEvent", "[TabPodcastFragment.onStart] firing screen_view_start | screen_name=tab_podcast")

            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.ScreenViewStart(
                    ScreenNameValue.TAB_PODCAST,
                    !AppPreferences.isExistingUser()
                )
            )
            (activity as? MainActivity)?.registerCurrentScreen(ScreenNameValue.PODCAST_CATEGORY_LIST, screenStartTimeMs, this)
        }
    }

    override fun onScreenUncoveredByPlayer() {
        // Reset timer when screen becomes visible so it doesn't include full-screen player time
        screenStartTimeMs = SystemClock.elapsedRealtime()
        skipViewEndThisLifecycle = false
        Log.d("ScreenViewEvent", "[TabPodcastFragment.onScreenUncoveredByPlayer] reset timer | screen_name=tab_podcast")
    }

    override fun onStop() {
        super.onStop()
        val mainActivity = activity as? MainActivity
        // Unregistration happens on every stop, including the paths below that skip the view_end
        // event.
        mainActivity?.unregisterCurrentScreen(this)
        // View_end was already sent for this screen when the full-screen player was used; do not send a second one
        if (mainActivity?.isScreenCoveredByPlayer(this) == true) {
            Log.d("ScreenViewEvent", "[TabPodcastFragment.onStop] skip view_end (screen already ended when player maximized) | screen_name=tab_podcast")
            return
        }
        if (!skipViewEndThisLifecycle) {
            // Integer division truncates the result. For example, a start at 10000 ms and a stop
            // at 73500 ms give 63500 / 1000 = 63 seconds.
            val durationSeconds = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
            Log.d("ScreenViewEvent", "[TabPodcastFragment.onStop] firing screen_view_end | screen_name=tab_podcast | duration_seconds=$durationSeconds")

            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.ScreenViewEnd(
                    ScreenNameValue.TAB_PODCAST,
                    durationSeconds
                )
            )
        } else {
            Log.d("ScreenViewEvent", "[TabPodcastFragment.onStop] skip view_end (skipViewEndThisLifecycle) | screen_name=tab_podcast")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clear cached references
        cachedActivity = null

        // The fragment can outlive its view, so dropping the binding here stops it from holding
        // the destroyed view hierarchy.
        _binding = null
    }
}
