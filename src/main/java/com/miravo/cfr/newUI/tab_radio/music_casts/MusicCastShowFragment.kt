package com.miravo.cfr.newUI.tab_radio.music_casts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentMusicCastShowBinding
import com.miravo.cfr.newUI.tab_radio.music_casts.adapters.MusicCastsEpisodeAdapter
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Detail screen for one music cast. It shows the cast's details and episode list, plays episodes
 * and toggles the bookmark stored in the database. It expects musicCastKey in its arguments, and
 * fromSearchKey is optional.
 */
class MusicCastShowFragment : Fragment() {
    companion object {
        const val musicCastKey = "music_cast_key"
        const val fromSearchKey = "from_search_key"
    }

    /**
     * The class's binding instance.
     */
    var _binding: FragmentMusicCastShowBinding? = null
    /**
     * This is only valid between onCreateView and onDestroyView. Reading it outside that window
     * throws a NullPointerException.
     */
    val binding get() = _binding!!

    // Custom view models
    lateinit var viewModel: MusicCastShowViewModel

    // The shown music cast passed from previous fragment
    lateinit var musicCast: ChannelOnDemandModel

    lateinit var musicCastEpisodes: List<ChannelODEpisodeModel>

    lateinit var episodeAdapter: MusicCastsEpisodeAdapter

    /**
     * Determine whether or not the fragment has been navigated to by radio search, used for events.
     */
    private var fromSearch = false

    /**
     * The class's Rx disposable for call management.
     */
    private val disposable = CompositeDisposable()

    /**
     * Rx disposable for subscriptions tied to the current view.
     */
    private val viewDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Setup the binding
        _binding = FragmentMusicCastShowBinding.inflate(layoutInflater, container, false)

        // Setup the view model
        viewModel = ViewModelProvider(this).get(MusicCastShowViewModel::class.java)

        // Retrieve the music cast
        val receivedMusicCast = arguments?.getParcelable<ChannelOnDemandModel>(musicCastKey)
        // Missing arguments and a missing flag both count as not opened from search, so no search
        // event is logged.
        fromSearch = arguments?.getBoolean(fromSearchKey, false) ?: false
        // Without a cast the screen has nothing to show, so it pops itself and tells the user.
        if (receivedMusicCast == null) {
            // If the cast could not be retrieved, assume something has gone wrong and don't let the user use this screen.
            findNavController().popBackStack()
            Toast.makeText(requireActivity(), "Something has gone wrong", Toast.LENGTH_SHORT).show()
        } else {
            // Episodes come from the cached catalogue. If the catalogue or this cast is missing
            // there, the list is empty instead of failing.
            musicCast = receivedMusicCast

            // Build the episode list from the cached catalogue's shows for this music cast
            musicCastEpisodes = viewModel.getOnDemandShows(musicCast.channelId)
                ?.map { ModelConverter().convertChannelOnDemandShowResponseToModel(it) }
                ?: emptyList()
        }

        // Setup the adapter
        episodeAdapter = MusicCastsEpisodeAdapter()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::musicCast.isInitialized) return
        binding.apply {
            backChevron.setOnClickListener {
                findNavController().popBackStack()
            }

            // Populate the fragment with the music cast's details
            Glide.with(root)
                .load(musicCast.imageUrl)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(musicCastImageview)
            musicCastTitle.text = musicCast.title
            musicCastAuthor.text = musicCast.subtitle
            musicCastDescription.text = musicCast.description

            musicCastEpisodesRecyclerview.apply {
                layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
                adapter = episodeAdapter
            }

            episodeAdapter.setOnEpisodePressed {
                // Episodes without a url are ignored by taps.
                if (it.url != null) {
                    // An episode that is already playing only expands the player instead of
                    // restarting. The search-result event is logged only when a new play starts.
                    if ((requireActivity() as MainActivity).isPlayingMusicCastEpisode(it.url!!)) {
                        (musicCastEpisodesRecyclerview.context as MainActivity).maximizePlayer(true)
                    } else {
                        (musicCastEpisodesRecyclerview.context as MainActivity).play(
                            musicCast,
                            it
                        )

                        // Check if calling function flagged from search result to log event
                        if (fromSearch) {
                            // Log search played event
                            EventManager.eventModel.eventSearchResultPlayed(
                                musicCast.channelId,
                                it.id,
                                null
                            )
                        }
                    }
                }
            }

            musicCastSortList.setOnClickListener {
                episodeAdapter.sortAdapter()
            }

            // Setup the bookmark button
            musicCastBookmarkImg.setOnClickListener {
                // Change the bookmarked value of the shown music cast and push to db
                musicCast.bookmarked = !musicCast.bookmarked
                // The flipped value is written to the database with no error handler. The
                // getMusicCastById subscription then delivers the stored row, which updates
                // musicCast and the icon.
                viewModel.addMusicCast(
                    AppDatabase.getDatabase(requireActivity().applicationContext),
                    musicCast
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
                    .addTo(disposable)

                // Bookmark event
                if (musicCast.bookmarked) {
                    // Only the switch to bookmarked is logged. Removing a bookmark logs nothing.
                    EventManager.eventModel.eventMusicCastSubscribed(musicCast.channelId)
                }
            }

            // Listen for changes in the bookmark value on the shown music cast
            viewModel.getMusicCastById(
                AppDatabase.getDatabase(requireActivity().applicationContext),
                musicCast.channelId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The stored row replaces the copy from the arguments, so later toggles start
                    // from the database value.
                    musicCast = it
                    setBookmark()
                }, {
                    Timber.wtf("JL_ $it")
                }).addTo(viewDisposable)

            episodeAdapter.initAdapter(musicCast.title, musicCastEpisodes)

            // AppArea event
            EventManager.eventModel.setEventAppAreaViewedOnDemand(musicCast.channelId)
        }
    }

    /**
     * Set the bookmark icon to reflect whether or not the music cast has been bookmarked.
     */
    private fun setBookmark() {
        // The filled icon means bookmarked, and the outline icon means not bookmarked.
        if (musicCast.bookmarked) {
            binding.musicCastBookmarkImg.setImageDrawable(
                ContextCompat.getDrawable(requireActivity(), R.drawable.favorite_enabled)
            )
        } else {
            binding.musicCastBookmarkImg.setImageDrawable(
                ContextCompat.getDrawable(requireActivity(), R.drawable.favorite)
            )
        }
    }

    /**
     * The adapter field outlives the view, so it is detached from the RecyclerView before the
     * binding is dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Stop the view's subscriptions
        viewDisposable.clear()

        // Reset the recycler view adapter
        binding.musicCastEpisodesRecyclerview.adapter = null

        // Clear binding
        _binding = null
    }

    /**
     * Bookmark writes from onViewCreated live until here. A disposed CompositeDisposable disposes
     * anything added later at once.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Clear disposable
        disposable.dispose()
    }
}
