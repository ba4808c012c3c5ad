/*
 * Shows one podcast's header and episode list for a PodcastModel passed in the arguments, and
 * reports how long the screen was viewed. onCreateView reads the argument and sets
 * podcastArgsValid, which onViewCreated, onStart and onStop check before using podcastShow.
 * Episodes come from the activity-scoped PodcastPlaybackViewModel when it already holds this
 * podcast. Otherwise NetworkController fetches them and answers through onComplete or onError, and
 * the filtered response is stored back in the view model before filling the adapter. Playback
 * state from the view model marks the playing episode, bookmark toggles are saved through the view
 * model into AppDatabase, and onStart/onStop post screen-view start and end events unless the
 * player covers the screen.
 */
package com.miravo.cfr.newUI.tab_podcast

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.ScreenViewTrackable
import com.miravo.cfr.databinding.FragmentPodcastBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastEpisodesInterface
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Displays the list of episodes of a particular podcast
 *
 */
class PodcastShowFragment : Fragment(), NetworkPodcastEpisodesInterface, ScreenViewTrackable {

    companion object {
        /**
         * Argument key that carries the podcast into this fragment, and the key under which it is
         * passed on to the episode fragment.
         */
        const val podcastKey = "podcast_key"
    }

    // shared viewmodel link between fragments
    internal val podcastPlaybackViewModel: PodcastPlaybackViewModel by activityViewModels()

    /**
     * A new XML client is created on each onCreateView.
     */
    lateinit var networkClient: NetworkClient
    /**
     * Holds the bookmark-save subscriptions and is disposed only in onDestroy, so a save started
     * from the view outlives onDestroyView.
     */
    private val disposable = CompositeDisposable()
    /**
     * Holds the database observation tied to the current view; it is cleared in onDestroyView so
     * the same composite can serve the next view.
     */
    private val viewDisposable = CompositeDisposable()

    /**
     * Stays false when the arguments lacked a podcast; podcastShow is then never initialised, so
     * the lifecycle methods that read it return early.
     */
    private var podcastArgsValid = false

    lateinit var podcastShow: PodcastModel
    lateinit var binding: FragmentPodcastBinding
    lateinit var episodeAdapter: PodcastFragmentEpisodeAdapter

    // Screen view analytics (ScreenViewTrackable)
    private var screenStartTimeMs: Long = 0L
    /**
     * Set when onStart found the player maximized and posted no start event; onStop reads it so
     * that it does not post an unmatched end event.
     */
    private var skipViewEndThisLifecycle = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPodcastBinding.inflate(layoutInflater, container, false)

        // Null both when there are no arguments and when the key is absent.
        val podcastArgs = arguments?.getParcelable<PodcastModel>(podcastKey)

        if (podcastArgs == null) {
            // The back stack is popped, but the inflated view is still returned; onViewCreated
            // then returns at once because podcastArgsValid stayed false.
            findNavController().popBackStack()
            val errorMsg = "Something has gone wrong"
            Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_SHORT).show()
        } else {
            podcastArgsValid = true
            podcastShow = podcastArgs
        }

        // Created even when the arguments were invalid.
        networkClient = NetworkClient.createXmlClient(requireActivity())

        // Created here so the adapter exists before onStart calls setPlayingEpisode on it.
        episodeAdapter = PodcastFragmentEpisodeAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!podcastArgsValid) return

        binding.backChevron.setOnClickListener {
            findNavController().popBackStack()
        }

        Glide.with(binding.root)
            .load(podcastShow.imageUrl)
            .placeholder(R.drawable.image_unavailable)
            .error(R.drawable.image_unavailable)
            .into(binding.podcastImageview)

        binding.podcastTitle.text = podcastShow.title
        binding.podcastAuthor.text = podcastShow.author
        binding.podcastDescription.text = UtilityHelper.stringFormatter(podcastShow.description)

        val podcastRv = binding.podcastEpisodesRecyclerview
        podcastRv.layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )

        podcastRv.adapter = episodeAdapter

        // The bundle pairs the podcast under podcastKey with the tapped episode under "EPISODE".
        episodeAdapter.setOnEpisodePressed {
            val bundle = Bundle()
            bundle.putParcelable(podcastKey, podcastShow)
            bundle.putParcelable("EPISODE", it)
            try {
                findNavController().apply {
                    // Navigates only while this fragment is still the current destination and owns
                    // the action, so a repeated tap after navigation has happened is ignored.
                    if (this.currentDestination?.id == R.id.podcastShowFragment && this.currentDestination?.getAction(R.id.action_podcastShowFragment_to_podcastEpisodeFragment) != null) {
                        this.navigate(R.id.action_podcastShowFragment_to_podcastEpisodeFragment, bundle)
                    }
                }
            } catch (e: Exception) {
                // Navigation failures are only printed; the tap has no other effect.
                e.printStackTrace()
            }
        }

        episodeAdapter.setOnPlayPressed {
            // Episodes without a content URL do nothing when play is pressed.
            if (it.contentUrl?.url != null)
            {
                // If the activity already plays this URL, the player is maximized and playback is
                // not restarted.
                if ((activity as MainActivity).isPlayingEpisode(it.contentUrl.url)) {
                    // great, this is the same episode! Let's open the player!
                    (podcastRv.context as MainActivity).maximizePlayer(true)
                } else {
                    // The converted model is used only for its guid; the queue passed to play is
                    // the guid list of every adapter episode in its current order.
                    val episodeToPlay = ModelConverter().convertPodcastEpisodeResponseToModel(
                        podcastId = podcastShow.podcastId,
                        episode = it
                    )
                    (podcastRv.context as MainActivity).play(
                        podcast = podcastShow,
                        episodeGuid = episodeToPlay.guid,
                        episodesGuids = podcastEpisodeGuids
                    )
                }
            }
        }

        binding.podcastSortList.setOnClickListener {
            // Sorting works only once episodes are loaded; the reordered guid list is then pushed
            // to the view model so the playback queue follows the order on screen.
            if (podcastPlaybackViewModel.episodes != null) {
                episodeAdapter.sortAdapter()
                podcastPlaybackViewModel.updatePodcastEpisodeList(
                    podcast = podcastShow,
                    podcastEpisodesGuids = podcastEpisodeGuids
                )
            }
        }

        binding.podcastBookmarkImg.setOnClickListener {
            // The flag is flipped on the shared model first, and the whole model is then saved;
            // the subscriber ignores both success and error.
            podcastShow.bookmarked = !podcastShow.bookmarked
            activity?.let { activity ->
                podcastPlaybackViewModel.addPodcast(
                    appDatabase = AppDatabase.getDatabase(activity.applicationContext),
                    podcast = podcastShow
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {}).addTo(disposable)
                // The icon and snackbar follow the local flag at once, without waiting for the
                // save to finish.
                setBookmark(showSnackbar = true)
            }
        }

        // observe the bookmark state
        activity?.let { act ->
            podcastPlaybackViewModel.getPodcastById(
                AppDatabase.getDatabase(act.applicationContext),
                podcastShow.podcastId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each database emission replaces podcastShow, so later bookmark toggles and
                    // description updates act on the stored instance; the icon is refreshed with
                    // no snackbar.
                    podcastShow = it
                    setBookmark(false)
                }, { Timber.wtf("JL_ $it") })
                .addTo(viewDisposable)
        }

        // first, check if podcast episodes are already fetched
        if (podcastPlaybackViewModel.episodes != null && podcastPlaybackViewModel.currentPodcast?.podcastId == podcastShow.podcastId) {
            // Cached episodes are reused only when the view model's current podcast has this
            // podcast's id; otherwise they would belong to another show.
            episodeAdapter.initAdapter(
                podcastImg = podcastShow.imageUrl,
                podcastName = podcastShow.title,
                items = podcastPlaybackViewModel.episodes?.channel?.episodes
                    ?: emptyList()
            )
            // Observers are set up in both branches.
            setUpObservers()
            return
        }
        //else we need to fetch them first
        else {
            // The fetch is asynchronous and reports back to this fragment through onComplete or
            // onError.
            NetworkController(networkClient).getPodcastEpisodes(
                podcastShow.rssFeedUrl,
                this
            )
            // The spinner is hidden again in onComplete or onError.
            binding.podcastProgress.visibility = View.VISIBLE
            setUpObservers()
        }
    }

    /**
     * Observes the playback state while the view is started and marks the playing episode in the adapter.
     */
    private fun setUpObservers() {
        // Launched in the fragment's scope but repeated on the view lifecycle: collection stops
        // below STARTED, restarts on the next start, and ends when the view lifecycle is
        // destroyed.
        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null state clears the marker, and any other state marks its episode guid as
                // playing or paused.
                podcastPlaybackViewModel.playbackState.collectLatest { playbackState ->
                    if (playbackState == null) {
                        episodeAdapter.clearPlayingEpisode()
                    } else {
                        episodeAdapter.setPlayingEpisode(
                            guid = playbackState.episodeGuid,
                            playing = playbackState.isPlaying
                        )
                    }
                }
            }
        }
    }

    /**
     * get the guids of all the episodes currently shown in the adapter
     */
    val podcastEpisodeGuids: List<String>
        get() = podcastPlaybackViewModel.getPodcastEpisodeGuids(episodeAdapter.getAllEpisodes())

    /**
     * Chooses the filled or outlined icon from podcastShow.bookmarked; the snackbar appears only
     * when a user toggle asks for it.
     */
    private fun setBookmark(showSnackbar: Boolean = false) {
        if (podcastShow.bookmarked) {
            binding.podcastBookmarkImg.setImageDrawable(
                activity?.let { ContextCompat.getDrawable(it, R.drawable.favorite_enabled) }
            )
            if (showSnackbar)
                return showSnackbar(getString(R.string.added_to_my_stuff))
        } else {
            binding.podcastBookmarkImg.setImageDrawable(
                activity?.let { ContextCompat.getDrawable(it, R.drawable.favorite) }
            )
            if (showSnackbar)
                showSnackbar(getString(R.string.removed_from_my_stuff))
        }
    }

    /**
     * When the fragment is detached, the elvis return leaves before the toast and before the
     * progress bar is hidden.
     */
    override fun onError(error: Throwable) {
        Timber.d("JL_ an error has occurred :0-> ${error.localizedMessage}")
        Toast.makeText(
            activity ?: return,
            "Was not able to retrieve the episodes, please try again later.",
            Toast.LENGTH_LONG
        ).show()
        binding.podcastProgress.visibility = View.GONE
    }

    override fun onComplete(result: EpisodeResponse.InitialResponse) {
        // Results that arrive after the fragment is detached or its view is gone are dropped,
        // since binding would no longer belong to a live view.
        if (isAdded && view != null) {
            // Need to filter out episodes without URLs / with empty IDs because otherwise we can't play them anyway
            val filteredEpisodes = filterEpisodes(result)
            // Stores the filtered response, which the cache check in onViewCreated and
            // setupEpisodesUI read.
            podcastPlaybackViewModel.episodes = filteredEpisodes
            binding.podcastProgress.visibility = View.GONE
            // Saving is launched on the fragment's lifecycleScope, so it is cancelled if the
            // fragment is destroyed first.
            lifecycleScope.launch {
                activity?.let { act ->
                    podcastPlaybackViewModel.savePodcastEpisodes(
                        context = act,
                        podcast = podcastShow
                    )
                }
            }
            // The adapter is filled from the list just stored in the view model.
            setupEpisodesUI()

            // Take the show description from the feed
            podcastShow.description = result.channel.podcastDescription
            binding.podcastDescription.text =
                UtilityHelper.stringFormatter(podcastShow.description)
        }
    }

    /**
     * Keeps only episodes whose content URL, guid and title are all non-blank. For example, 10
     * episodes where 2 lack a URL and 1 has a blank title leave 7.
     */
    private fun filterEpisodes(unfilteredEpisodes: EpisodeResponse.InitialResponse): EpisodeResponse.InitialResponse {

        val availableEpisodes = unfilteredEpisodes.channel.episodes
            .filter {
                it.contentUrl?.url?.isNotBlank() == true &&
                it.guid.isNotBlank() &&
                it.title.isNotBlank()
            }

        // Returns copies with the filtered list, leaving the rest of the channel and the input
        // object unchanged.
        return unfilteredEpisodes.copy(
            channel = unfilteredEpisodes.channel.copy(
                episodes = availableEpisodes
            )
        )
    }

    /**
     * Initiate the Episodes UI.
     */
    fun setupEpisodesUI() {
        // Falls back to an empty list when the view model holds no episodes.
        episodeAdapter.initAdapter(
            podcastImg = podcastShow.imageUrl,
            podcastName = podcastShow.title,
            items = podcastPlaybackViewModel.episodes?.channel?.episodes
                ?: emptyList()
        )
    }

    private fun showSnackbar(message: String) {
        // Anchored to the activity's content view; nothing is shown while the fragment is
        // detached.
        val parentLayout = activity?.findViewById<View>(android.R.id.content) ?: return
        // Created with empty text; the styled spannable replaces it below.
        val snackbar = Snackbar.make(parentLayout, "", Snackbar.LENGTH_SHORT)
        val spannableString = SpannableString(message)
        // apply color span
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#5D5FEF")),
            0,
            message.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // apply font span
        try {
            // Null when the activity is detached, in which case the span sets a null typeface. A
            // font that cannot be loaded throws and falls through to the bold style.
            val typeface =
                activity?.assets?.let {
                    Typeface.createFromAsset(
                        it,
                        "font/apercu_pro_bold.otf"
                    )
                }
            spannableString.setSpan(
                object : TypefaceSpan("") {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.typeface = typeface
                    }

                    override fun updateMeasureState(paint: TextPaint) {
                        paint.typeface = typeface
                    }
                },
                0,
                message.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            // Fallback to bold if font not found
            spannableString.setSpan(
                StyleSpan(android.graphics.Typeface.BOLD),
                0,
                message.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        snackbar.setText(spannableString)
        // A white background.
        snackbar.setBackgroundTint(Color.WHITE)
        // get the text view and center it
        val snackbarView = snackbar.view
        // Looks up the Material library's own snackbar text view, and the null-safe apply skips
        // centring if it is missing.
        val textView =
            snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView?.apply {
            gravity = android.view.Gravity.CENTER_HORIZONTAL
            textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        snackbar.show()
    }

    // ── Screen view analytics (ScreenViewTrackable) ──────────────────────────

    override fun onStart() {
        super.onStart()
        // Set before the validity check as well, and set again below when a start event is posted.
        screenStartTimeMs = SystemClock.elapsedRealtime()
        // Re-marks the playing episode from the current state on each start, before the flow
        // collector resumes.
        podcastPlaybackViewModel.currentPlaybackState?.let { state ->
            episodeAdapter.setPlayingEpisode(state.episodeGuid, state.isPlaying)
        }
        if (podcastArgsValid) {
            val mainActivity = activity as? MainActivity
            // A player that is not minimized hides this screen, so no start event is posted. The
            // skip flag then keeps onStop from posting an end event.
            if (mainActivity != null && !mainActivity.isPlayerMinimized()) {
                skipViewEndThisLifecycle = true
                Log.d("ScreenViewEvent", "[PodcastShowFragment.onStart] player maximized, skip view_start/register | screen_name=podcast_episode_list")
                return
            }
            skipViewEndThisLifecycle = false
            screenStartTimeMs = SystemClock.elapsedRealtime()
            Log.d("ScreenViewEvent", "[PodcastShowFragment.onStart] firing screen_view_start | screen_name=podcast_episode_list")
            EventManager.eventModel.postFaidrEvent(FaidrEventPayload.ScreenViewStart(
                screenName = ScreenNameValue.PODCAST_EPISODE_LIST,
                isNewUser = !AppPreferences.isExistingUser()
            ))
            // Registers with the activity together with the start time and this listener, so the
            // activity can track this screen while the player covers it.
            mainActivity?.registerCurrentScreen(ScreenNameValue.PODCAST_EPISODE_LIST, screenStartTimeMs, this)
        }
    }

    /**
     * Resets the timer and clears the skip flag, so the next onStop posts an end event whose
     * duration is counted from this point.
     */
    override fun onScreenUncoveredByPlayer() {
        skipViewEndThisLifecycle = false
        screenStartTimeMs = SystemClock.elapsedRealtime()
        Log.d("ScreenViewEvent", "[PodcastShowFragment.onScreenUncoveredByPlayer] reset timer | screen_name=podcast_episode_list")
    }

    override fun onStop() {
        super.onStop()
        if (!podcastArgsValid) return
        val mainActivity = activity as? MainActivity
        // Unregisters first, then asks the activity whether the player covered this screen.
        mainActivity?.unregisterCurrentScreen(this)
        // When the player covered the screen, its end event has already been reported, so none is
        // posted here.
        if (mainActivity?.isScreenCoveredByPlayer(this) == true) {
            Log.d("ScreenViewEvent", "[PodcastShowFragment.onStop] skip view_end (screen already ended when player maximized) | screen_name=podcast_episode_list")
            return
        }
        if (!skipViewEndThisLifecycle) {
            // Integer division truncates: 12,900 ms elapsed gives 12 seconds.
            val durationSec = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1_000
            Log.d("ScreenViewEvent", "[PodcastShowFragment.onStop] firing screen_view_end | screen_name=podcast_episode_list | duration_seconds=$durationSec")
            EventManager.eventModel.postFaidrEvent(FaidrEventPayload.ScreenViewEnd(
                screenName = ScreenNameValue.PODCAST_EPISODE_LIST,
                durationSeconds = durationSec
            ))
        } else {
            Log.d("ScreenViewEvent", "[PodcastShowFragment.onStop] skip view_end (skipViewEndThisLifecycle) | screen_name=podcast_episode_list")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing instead of disposing keeps the composite usable for the next view's
        // subscriptions.
        viewDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the composite ends the bookmark save subscriptions. Anything added to it
        // afterwards is disposed immediately.
        disposable.dispose()
    }
}
