/*
 * Shows the detail screen for one podcast episode, passed in as a podcast and an episode argument,
 * and reports how long the screen was in view. onCreateView reads and converts the arguments and
 * sets a flag that every later lifecycle step checks first. onViewCreated fills the views, wires
 * the play, bookmark and back actions, and subscribes to the stored copy of the episode so the
 * played marker and bookmark icon follow the database. The play/pause icon follows the
 * activity-scoped playback state: once as a snapshot in onStart, and continuously while the view
 * is started. onStart and onStop pair a screen-view start and end event, skipping both while the
 * full player covers the screen.
 */
package com.miravo.cfr.newUI.tab_podcast

import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.activity.ScreenViewTrackable
import com.miravo.cfr.databinding.FragmentPodcastEpisodeBinding
import com.miravo.cfr.fragment.PlayerFullPageDialogFragment
import com.miravo.cfr.fragment.home.tab_podcast.PodcastEpisodeViewModel
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.CURRENT_POSITION_FINISHED_EPISODE
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

class PodcastEpisodeFragment : Fragment(), ScreenViewTrackable {
    lateinit var binding: FragmentPodcastEpisodeBinding
    lateinit var viewModel: PodcastEpisodeViewModel
    /**
     * Holds at most one pending database write. Setting a new disposable disposes the previous
     * one, so a quick second bookmark tap cancels an earlier save chain that is still running.
     */
    val databaseConnection: SerialDisposable by lazy { SerialDisposable() }
    /**
     * Starts as a conversion of the arguments and is replaced by the stored row each time the
     * database subscription emits, so bookmark toggles act on the latest stored state.
     */
    lateinit var podcastEpisodeModel: EpisodeModel
    lateinit var podcastShow: PodcastModel
    lateinit var podcastEpisode: EpisodeResponse.Episode
    /**
     * Start of the visible period, from elapsedRealtime in milliseconds. onStop subtracts it to
     * get the reported duration.
     */
    private var screenStartTimeMs: Long = 0L
    /**
     * Set when onStart finds the player maximized, so the matching onStop sends no end event for a
     * start that was never sent. Cleared when the screen is uncovered or started normally.
     */
    private var skipViewEndThisLifecycle = false
    /**
     * Stays false unless both arguments parse. The lateinit fields stay unset in that case, so
     * every callback that reads them returns early while this is false.
     */
    private var episodeArgsValid = false
    /**
     * Tied to the view's lifetime and disposed in onDestroyView.
     */
    private var episodeSubscription: Disposable? = null
    var TAG = "PodcastEpisodeFragment"

    /**
     * Scoped to the activity, so this screen reads the same playback state as the rest of the app.
     */
    internal val podcastPlaybackViewModel: PodcastPlaybackViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPodcastEpisodeBinding.inflate(inflater, container, false)

        viewModel = ViewModelProvider(this)[PodcastEpisodeViewModel::class.java]
        val podcast = arguments?.getParcelable<PodcastModel>(podcastKey)
        val ep = arguments?.getParcelable<EpisodeResponse.Episode>(episodeKey)
        // If either argument is missing, the user sees a toast and the screen is popped without
        // initialising the lateinit fields.
        if (ep == null || podcast == null) {
            Toast.makeText(requireActivity(), "Something has gone wrong", Toast.LENGTH_SHORT).show()
            findNavController().popBackStack()
        } else {
            episodeArgsValid = true
            podcastEpisode = ep
            podcastShow = podcast
            // The podcast id is passed so the converted episode is linked to its show.
            podcastEpisodeModel = ModelConverter().convertPodcastEpisodeResponseToModel(podcastShow.podcastId, podcastEpisode)
        }

        Timber.tag(TAG).d("onCreateView called")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing to show without valid podcast and episode arguments
        if (!episodeArgsValid) return

        binding.backChevron.setOnClickListener {
            findNavController().popBackStack()
        }
        // The more button is hidden. The click listener below stays attached but cannot be reached
        // while the view is GONE.
        binding.podcastEpisodeMore.visibility = View.GONE

        binding.podcastEpisodeMore.setOnClickListener {
            // Converts afresh from the arguments rather than using podcastEpisodeModel, so the
            // dialog gets the response data, not the stored bookmark or position.
            val modelEpisode = ModelConverter().convertPodcastEpisodeResponseToModel(podcastShow.podcastId, podcastEpisode)
            val dialog = PlayerFullPageDialogFragment.newInstance(modelEpisode, podcastShow)

            dialog.show(
                requireActivity().supportFragmentManager,
                dialog.tag
            )
        }

        // Episode artwork wins. The show's artwork is used only when the episode has no image
        // object at all; if the object exists but its url is null, an empty string is loaded.
        val imageUrl = if (podcastEpisode.imageUrl != null) podcastEpisode.imageUrl?.url
        else podcastShow.imageUrl

        Glide.with(binding.root)
            .load(imageUrl ?: "")
            .placeholder(R.drawable.image_unavailable)
            .error(R.drawable.image_unavailable)
            .into(binding.podcastEpisodeImageview)

        // Nothing happens without a content URL. If the activity reports this URL as already
        // playing, the full player is opened instead of restarting playback; otherwise the show is
        // played from this episode's guid.
        binding.podcastEpisodePlayButton.setOnClickListener {
            if (podcastEpisode.contentUrl?.url != null)
                if ((requireActivity() as MainActivity).isPlayingEpisode(podcastEpisode.contentUrl?.url))
                    (requireActivity() as MainActivity).maximizePlayer(true)
                else {
                    val episodeModel =
                        ModelConverter().convertPodcastEpisodeResponseToModel(
                            podcastShow.podcastId,
                            podcastEpisode
                        )
                    (requireActivity() as MainActivity).play(
                        podcastShow,
                        episodeModel.guid
                    )
                }
        }

        binding.podcastEpisodeTitle.text = UtilityHelper.stringFormatter(podcastEpisode.title)

        binding.podcastEpisodeAuthor.text = podcastShow.author

        binding.podcastEpisodeDate.text = UtilityHelper.dateFormatter(podcastEpisode.pubDate)

        binding.podcastEpisodeTime.text = UtilityHelper.timeFormatter(podcastEpisode.duration)

        podcastEpisode.description?.let { originalDescription ->
            // Unescapes the description when it holds escaped HTML
            val description =
                if (UtilityHelper.hasEscapedHtmlTags(originalDescription))
                    // Turns escaped markup into real tags, for example "&lt;b&gt;Hi&lt;/b&gt;"
                    // becomes "<b>Hi</b>", which the check below then routes to the web view.
                    HtmlCompat.fromHtml(originalDescription, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        .toString()
                else
                    originalDescription

            // HTML descriptions go to the web view, plain text to the text view
            if (UtilityHelper.hasHtmlTags(description)) {
                binding.podcastEpisodeWebviewDescription.visibility = View.VISIBLE
                binding.podcastEpisodeWebviewDescription.settings.javaScriptEnabled = false
                binding.podcastEpisodeWebviewDescription.setBackgroundColor(Color.TRANSPARENT)


                // getDimension returns pixels, truncated to Int before halving: a 121.5px height
                // gives 121, then 60.
                val modifiedHTML = UtilityHelper.htmlStyleFormatter(
                    description,
                    (resources.getDimension(R.dimen.player_minimized_height).toInt()) / 2
                )
                // The HTML is supplied inline as UTF-8 with no base URL and no history URL.
                binding.podcastEpisodeWebviewDescription.loadDataWithBaseURL(
                    null,
                    modifiedHTML,
                    "text/html",
                    "utf-8",
                    null
                )
            } else {
                binding.podcastEpisodeWebviewDescription.visibility = View.GONE
                binding.podcastEpisodeDescription.text = UtilityHelper.stringFormatter(description)
            }
        } ?: run {
            // Without a description, the web view is hidden and the text view shows "NA".
            binding.podcastEpisodeWebviewDescription.visibility = View.GONE
            binding.podcastEpisodeDescription.text = "NA"
        }

        binding.podcastEpisodeBookmarkImg.setOnClickListener {
            // The flag is flipped on the current model and then persisted. setBookmark is not
            // called here, so the icon changes only when the episode subscription delivers a row.
            podcastEpisodeModel.bookmarked = !podcastEpisodeModel.bookmarked
            updateModel()
        }

        // The stored episode is queried by guid on the io scheduler and delivered on the main
        // thread. Errors are only logged, which leaves the model converted from the arguments in
        // place.
        episodeSubscription = viewModel.getEpisodeByGuid(
            AppDatabase.getDatabase(requireActivity().applicationContext),
            podcastEpisode.guid
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                podcastEpisodeModel = it
                // A position of -1 marks the episode as played
                binding.podcastEpisodePlayed.visibility = if (podcastEpisodeModel.currentPosition == CURRENT_POSITION_FINISHED_EPISODE) View.VISIBLE else View.GONE
                setBookmark()
            }, {
                Timber.d("JL_ An error has occurred")
            })

        // Started last, after podcastEpisode has been set, because the collector reads its guid.
        setUpObservers()
    }

    override fun onStart() {
        super.onStart()
        if (!episodeArgsValid) return
        screenStartTimeMs = SystemClock.elapsedRealtime()
        val state = podcastPlaybackViewModel.currentPlaybackState
        // Sets the icon from the current snapshot so it is right before the flow collector
        // delivers anything. The icon shows pause only when the playing episode has the same guid.
        updatePlayingState(
            state != null && state.episodeGuid == podcastEpisode.guid && state.isPlaying
        )

        val mainActivity = activity as? MainActivity
        // While the player is maximized, no start event is sent and the screen is not registered.
        // The skip flag makes the matching onStop stay silent as well.
        if (mainActivity != null && !mainActivity.isPlayerMinimized) {
            Log.d("ScreenViewEvent", "[PodcastEpisodeFragment.onStart] player maximized, skip view_start/register | screen_name=podcast_episode_detail")
            skipViewEndThisLifecycle = true
            return
        }
        skipViewEndThisLifecycle = false
        screenStartTimeMs = SystemClock.elapsedRealtime()
        Log.d("ScreenViewEvent", "[PodcastEpisodeFragment.onStart] firing screen_view_start | screen_name=podcast_episode_detail")
        // The second argument is true when preferences do not mark the user as existing.
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(
                ScreenNameValue.PODCAST_EPISODE_DETAIL,
                !AppPreferences.isExistingUser
            )
        )
        // Registers this screen with its start time and passes itself as the ScreenViewTrackable
        // to call back.
        mainActivity?.registerCurrentScreen(ScreenNameValue.PODCAST_EPISODE_DETAIL, screenStartTimeMs, this)
    }

    /**
     * Restarts timing, so the reported duration counts only from the moment the player stops
     * covering the screen. Clearing the flag lets the next onStop send its end event.
     */
    override fun onScreenUncoveredByPlayer() {
        screenStartTimeMs = SystemClock.elapsedRealtime()
        skipViewEndThisLifecycle = false
        Log.d("ScreenViewEvent", "[PodcastEpisodeFragment.onScreenUncoveredByPlayer] reset timer | screen_name=podcast_episode_detail")
    }

    override fun onStop() {
        super.onStop()
        if (!episodeArgsValid) return
        val mainActivity = activity as? MainActivity
        // Unregistering comes before the checks, so it happens on every stop, whichever path
        // returns.
        mainActivity?.unregisterCurrentScreen(this)
        // No end event is sent here while the activity reports this screen as covered by the
        // player.
        if (mainActivity?.isScreenCoveredByPlayer(this) == true) {
            Log.d("ScreenViewEvent", "[PodcastEpisodeFragment.onStop] skip view_end (screen already ended when player maximized) | screen_name=podcast_episode_detail")
            return
        }
        if (skipViewEndThisLifecycle) {
            Log.d("ScreenViewEvent", "[PodcastEpisodeFragment.onStop] skip view_end (skipViewEndThisLifecycle) | screen_name=podcast_episode_detail")
            return
        }
        // Integer division truncates: 5,999 ms gives 5 seconds.
        val durationSeconds = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
        Log.d("ScreenViewEvent", "[PodcastEpisodeFragment.onStop] firing screen_view_end | screen_name=podcast_episode_detail | duration_seconds=$durationSeconds")
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewEnd(
                ScreenNameValue.PODCAST_EPISODE_DETAIL,
                durationSeconds
            )
        )
    }

    private fun setUpObservers() {
        lifecycleScope.launch {
            // Collection runs only while the view is STARTED and restarts on each start.
            // collectLatest drops handling of an older state when a newer one arrives.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                podcastPlaybackViewModel.playbackState.collectLatest { state ->
                    updatePlayingState(
                        state != null &&
                                state.episodeGuid == podcastEpisode.guid &&
                                state.isPlaying
                    )
                }
            }
        }
    }

    internal fun updatePlayingState(isPlaying: Boolean) {
        // A paused state for this same episode still shows the play icon, because only a true
        // isPlaying selects pause.
        val buttonImage = if (isPlaying) {
            R.drawable.ic_pause_artist
        } else {
            R.drawable.ic_play_artist
        }
        // dontAnimate switches between play and pause without a transition.
        Glide.with(binding.root)
            .load(buttonImage)
            .placeholder(ResourcesCompat.ID_NULL)
            .dontAnimate()
            .error(R.drawable.image_unavailable)
            .into(binding.podcastEpisodePlayButton)
    }

    private fun updateModel(){
        // Saves in two steps: the show first, whose returned key goes into podcastShow.dbKey, then
        // the episode, whose key goes into podcastEpisodeModel.dbKey. The episode is written only
        // if the show write succeeds. Each step replaces the serial disposable, and failures are
        // only logged.
        databaseConnection.set(
            viewModel.addPodcast(
                AppDatabase.getDatabase(
                    requireActivity().applicationContext
                ), podcastShow
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    podcastShow.dbKey = it
                    databaseConnection.set(
                        viewModel.addEpisode(
                            AppDatabase.getDatabase(requireActivity().applicationContext),
                            podcastEpisodeModel
                        )
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                podcastEpisodeModel.dbKey = it
                            }, { error ->
                                Timber.d("Error: ${error.localizedMessage}")
                            })
                    )
                }, { error ->
                    Timber.d("Error: ${error.localizedMessage}")
                })
        )
    }

    private fun setBookmark() {
        // Picks the filled or outline favourite drawable from the current model's flag.
        if (podcastEpisodeModel.bookmarked) {
            binding.podcastEpisodeBookmarkImg.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.favorite_enabled
                )
            )
        } else {
            binding.podcastEpisodeBookmarkImg.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.favorite
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed with the view because its callback writes into the binding.
        episodeSubscription?.dispose()
        episodeSubscription = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The save chain is disposed only when the fragment itself is destroyed, so a save started
        // just before leaving the view can still complete.
        databaseConnection.dispose()
    }

    companion object {
        /**
         * Bundle keys under which the caller must pass the PodcastModel and the
         * EpisodeResponse.Episode parcelables.
         */
        const val podcastKey = "podcast_key"
        const val episodeKey = "EPISODE"
    }
}
