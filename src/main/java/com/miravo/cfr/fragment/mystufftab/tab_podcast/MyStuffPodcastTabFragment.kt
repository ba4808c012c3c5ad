/*
 * Shows the user's bookmarked podcasts in a three-column grid and bookmarked episodes in a
 * vertical list, both read from the app database through the view model. onCreateView must run
 * first, because it creates the binding, view model and adapters that onViewCreated wires up
 * before loadBookmarked subscribes to both bookmark streams. Each emission refreshes both sections
 * and decides whether the empty layout shows. Episode taps and play taps first look up the
 * episode's podcast, then either navigate to the episode screen or start playback through
 * MainActivity. Both subscriptions are held in disposables that onDestroy releases.
 */
package com.miravo.cfr.fragment.mystufftab.tab_podcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentMyPodcastsBinding
import com.miravo.cfr.fragment.home.HomeBaseFragment
import com.miravo.cfr.fragment.mystufftab.tab_podcast.adapters.MyStuffPodcastEpisodeAdapter
import com.miravo.cfr.fragment.mystufftab.tab_podcast.adapters.MyStuffPodcastGridAdapter
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers

class MyStuffPodcastTabFragment: Fragment() {

    private lateinit var binding: FragmentMyPodcastsBinding
    private lateinit var podcastTabViewModel: MyStuffPodcastTabViewModel

    /**
     * Holds the current bookmark subscription; setting a new one disposes the previous one, so
     * calling loadBookmarked again never leaves two subscriptions updating the adapters.
     */
    private val bookmarksConnection by lazy { SerialDisposable() }
    private lateinit var podcastsBookmarkedAdapter: MyStuffPodcastGridAdapter
    private lateinit var episodesBookmarkAdapter: MyStuffPodcastEpisodeAdapter
    /**
     * Only the latest podcast lookup is kept; onPressed disposes the old one, so a quick second
     * tap cancels the pending handler from the first.
     */
    private var podcastConnection: Disposable? = null
    /**
     * Set by the explore button and read in onDetach, which clears it and switches the home screen
     * to its podcast tab.
     */
    var exploringPodcasts = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflate binding
        binding = FragmentMyPodcastsBinding.inflate(inflater, container, false)

        // Initialize view model
        podcastTabViewModel = ViewModelProvider(this).get(MyStuffPodcastTabViewModel::class.java)

        // Initialize adapters
        podcastsBookmarkedAdapter = MyStuffPodcastGridAdapter()
        episodesBookmarkAdapter = MyStuffPodcastEpisodeAdapter()

        // Return binding root
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show progress bar
        binding.progress.visibility = View.VISIBLE

        // Set click listeners
        binding.explorePodcasts.setOnClickListener {
            // The flag is set before the pop, so it is already true if the pop detaches this
            // fragment.
            exploringPodcasts = true
            (requireActivity() as MainActivity).popToTabRoot(R.id.homeBaseFragment)
        }

        // Setup podcasts bookmarked
        binding.podcastsBookmarkedRecyclerview.run{
            // Three columns per row, so five bookmarked podcasts fill one row and two cells of a
            // second.
            layoutManager = GridLayoutManager(requireActivity(), 3, GridLayoutManager.VERTICAL, false)
            adapter = podcastsBookmarkedAdapter
        }

        // Setup episodes bookmarked
        binding.episodesBookmarkedRecyclerview.run{
            layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            adapter = episodesBookmarkAdapter
        }

        // Episode pressed
        episodesBookmarkAdapter.setOnEpisodePressed { onPressed(it, ::onEpisodePressed) }

        // Play pressed
        episodesBookmarkAdapter.setOnPlayPressed {

            // Maximize player if it is playing the same episode, else play episode
            val activity = requireActivity() as MainActivity
            if (activity.isPlayingEpisode(it.url)) activity.maximizePlayer(true)
            else onPressed(it, ::onPlayPressed)
        }

        // Load bookmarked
        loadBookmarked()
    }
    private fun loadBookmarked(){

        // Get podcasts/episodes bookmarked
        val podcastsBookmarked = podcastTabViewModel.getPodcastsBookmarked(AppDatabase.getDatabase(requireActivity().applicationContext))
        val episodesBookmarked = podcastTabViewModel.getEpisodesBookmarked(AppDatabase.getDatabase(requireActivity().applicationContext))
        // CombineLatest pairs the latest lists, so the UI updates only once both queries have emitted,
        // and each later update follows a new emission from either. Setting the SerialDisposable
        // disposes any earlier subscription.
        bookmarksConnection.set(
            Observable.combineLatest(podcastsBookmarked, episodesBookmarked, { x, y -> Pair(x, y) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (podcastsBookmarked, episodesBookmarked) ->

                // Setup podcasts/episodes bookmarked, loaded bookmarks
                setupPodcastsBookmarked(podcastsBookmarked)
                setupEpisodesBookmarked(episodesBookmarked)
                // The empty layout shows only when both lists are empty, so one podcast and no
                // episodes gives GONE while the episode section hides itself; the error callback
                // also passes VISIBLE, so a failed query still hides the progress bar.
                loadedBookmarked(if (podcastsBookmarked.isEmpty() && episodesBookmarked.isEmpty()) View.VISIBLE else View.GONE)
            }, { loadedBookmarked(View.VISIBLE) }))
    }
    private fun setupPodcastsBookmarked(podcastsBookmarked: List<PodcastModel>){

        // Setup podcasts bookmarked
        binding.podcastsBookmarkedLayout.visibility = if (podcastsBookmarked.isEmpty()) View.GONE else View.VISIBLE
        // The adapter receives the whole latest list on every emission, not only the changes.
        podcastsBookmarkedAdapter.initAdapter(podcastsBookmarked)
    }
    private fun setupEpisodesBookmarked(episodesBookmarked: List<EpisodeModel>){

        // Setup episodes bookmarked
        binding.episodesBookmarkedLayout.visibility = if (episodesBookmarked.isEmpty()) View.GONE else View.VISIBLE
        episodesBookmarkAdapter.initAdapter(episodesBookmarked)
    }
    /**
     * Called from both the success and error paths, so the progress bar shown in onViewCreated is
     * hidden after the first result either way.
     */
    private fun loadedBookmarked(visibility: Int){

        // Done loading, hide progress and show/hide empty layout
        binding.progress.visibility = View.GONE
        binding.emptyLayout.visibility = visibility
    }
    /**
     * The podcast goes in as a parcelable under "podcast_key", and the episode, converted to its
     * response form, under "EPISODE"; the destination must read these same keys.
     */
    internal fun onEpisodePressed(podcastModel: PodcastModel, episodeModel: EpisodeModel){

        // Go to episode screen
        findNavController().navigate(R.id.action_my_podcast_to_episode, Bundle().apply { putParcelable("podcast_key", podcastModel); putParcelable("EPISODE", ModelConverter().convertEpisodeModelToResponse(episodeModel)) })
    }
    /**
     * Playback is identified by the episode's guid, while the play-pressed check in onViewCreated
     * compares the episode url.
     */
    internal fun onPlayPressed(podcastModel: PodcastModel, episodeModel: EpisodeModel) =
        (requireActivity() as MainActivity).play(podcastModel, episodeModel.guid)
    /**
     * The list only supplies the episode, so its podcastId is used to fetch the podcast before the
     * handler gets both models.
     */
    private fun onPressed(episodeModel: EpisodeModel, onPressedHandler: ((PodcastModel, EpisodeModel) -> Unit)){

        // Look up the episode's podcast, then pass both to the handler
        podcastConnection?.dispose()
        // take(1) ends the lookup after the first podcast, so the handler runs once per tap even
        // if the stream keeps emitting; the query runs on the io scheduler and the handler on the
        // main thread. If no podcast is emitted, the tap does nothing.
        podcastConnection = podcastTabViewModel.getPodcastById(AppDatabase.getDatabase(requireActivity().applicationContext), episodeModel.podcastId)
            .take(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { podcastModel ->
                onPressedHandler(podcastModel, episodeModel)
            }
    }
    override fun onDetach() {
        super.onDetach()
        // Clearing the flag first means a later detach not started by the explore button leaves
        // the selected home tab alone.
        if (exploringPodcasts){
            exploringPodcasts = false
            (requireActivity() as MainActivity).selectHomeBaseTab(HomeBaseFragment.Tabs.PODCAST)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops both database subscriptions when the fragment is destroyed, so no callback runs
        // against this fragment afterwards.
        bookmarksConnection.dispose()
        podcastConnection?.dispose()
    }
}
