/*
 * Shows one podcast passed in the fragment arguments: a header with image, title, author,
 * description and bookmark toggle, plus an episode list loaded from the podcast's RSS feed. The
 * feed arrives through the onComplete/onError callbacks this fragment implements for
 * NetworkController, and the result is stored in PodcastViewModel.episodes so a recreated view
 * reuses it instead of fetching again. A database subscription keeps podcastShow in step with the
 * stored row and redraws the bookmark icon. Subscriptions go into a CompositeDisposable that is
 * cleared with the view and disposed with the fragment.
 */
package com.miravo.cfr.fragment.home.tab_podcast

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
import com.miravo.cfr.databinding.FragmentPodcastBinding
import com.miravo.cfr.newUI.tab_podcast.PodcastFragmentEpisodeAdapter
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastEpisodesInterface
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PodcastFragment : Fragment(), NetworkPodcastEpisodesInterface {
    lateinit var viewModel: PodcastViewModel

    // Data
    lateinit var podcastShow: PodcastModel

    lateinit var networkClient: NetworkClient

    lateinit var binding: FragmentPodcastBinding
    lateinit var episodeAdapter: PodcastFragmentEpisodeAdapter

    /**
     * Holds the database subscriptions; cleared in onDestroyView and disposed in onDestroy.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPodcastBinding.inflate(layoutInflater, container, false)
        viewModel = ViewModelProvider(this).get(PodcastViewModel::class.java)

        // vars
        val loadedPodcast: PodcastModel? = arguments?.getParcelable(podcastKey)

        // With no podcast argument the screen is popped and podcastShow stays uninitialised;
        // onViewCreated checks for that and returns before touching it.
        if (loadedPodcast == null) {
            findNavController().popBackStack()
            Toast.makeText(requireActivity(), "Something has gone wrong", Toast.LENGTH_SHORT).show()
        }
        else {
            podcastShow = loadedPodcast
        }

        // Setup network
        networkClient = NetworkClient.createXmlClient(requireActivity())

        // RecyclerView
        episodeAdapter = PodcastFragmentEpisodeAdapter()


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Guards every later use of the lateinit podcastShow when the argument was missing.
        if (!::podcastShow.isInitialized) return

        // on click
        binding.backChevron.setOnClickListener { findNavController().popBackStack() }

        // Top section
        Glide.with(binding.root)
             .load(podcastShow.imageUrl)
             .placeholder(R.drawable.image_unavailable)
             .error(R.drawable.image_unavailable)
             .into(binding.podcastImageview)
        
        binding.podcastTitle.text = podcastShow.title
        binding.podcastAuthor.text = podcastShow.author
        binding.podcastDescription.text = UtilityHelper.stringFormatter(podcastShow.description)

        // ui recyclerview setup
        val podcastEpisodesRecyclerview = binding.podcastEpisodesRecyclerview
        podcastEpisodesRecyclerview.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        podcastEpisodesRecyclerview.adapter = episodeAdapter

        // ui recyclerview callbacks
        episodeAdapter.setOnEpisodePressed { selectedEpisode ->
            val bundle = Bundle()
            // The episode screen receives the podcast under the same podcastKey, together with the
            // tapped episode under "EPISODE".
            bundle.putParcelable(podcastKey, podcastShow) // we need to pass the podcast as well
            bundle.putParcelable("EPISODE", selectedEpisode)

            findNavController().navigate(R.id.action_podcast_to_episode, bundle)
        }

        episodeAdapter.setOnPlayPressed { selectedEpisode ->
            if (selectedEpisode.contentUrl?.url == null)
                return@setOnPlayPressed

            // if we are already playing this episode just bring up the player.
           if ((requireActivity() as MainActivity).isPlayingEpisode(selectedEpisode.contentUrl.url)) {
               (podcastEpisodesRecyclerview.context as MainActivity).maximizePlayer(true)
           }
            // else start playing the episode.
            else { // Get the episode to play, and all the episodes of the current podcast.
                // Both the chosen episode and every episode the adapter holds are converted with
                // this podcast's id. The player gets the chosen guid plus all guids in the order
                // getAllEpisodes returns them.
                val podcastEpisodeModelToAdd = ModelConverter().convertPodcastEpisodeResponseToModel(podcastShow.podcastId, selectedEpisode)
                val allEpisodes = episodeAdapter.getAllEpisodes().map { ModelConverter().convertPodcastEpisodeResponseToModel(podcastShow.podcastId, it) }

                (podcastEpisodesRecyclerview.context as MainActivity).play(podcastShow, podcastEpisodeModelToAdd.guid, allEpisodes.map { it.guid })
            }
        }

        // Sorting does nothing until the feed has been loaded into the view model.
        binding.podcastSortList.setOnClickListener {
            if (viewModel.episodes != null) episodeAdapter.sortAdapter()
        }

        binding.podcastBookmarkImg.setOnClickListener {
            // Only the in-memory flag is flipped before the whole model is saved. The icon is not
            // changed here; setBookmark runs only when the getPodcastById subscription below
            // emits.
            podcastShow.bookmarked = !podcastShow.bookmarked
            viewModel.addPodcast(
                AppDatabase.getDatabase(requireActivity().applicationContext),
                podcastShow)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
                    .addTo(disposable)
        }

        // Getting the model from the database
        viewModel.getPodcastById(AppDatabase.getDatabase(requireActivity().applicationContext), podcastShow.podcastId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ podcastModel ->
                podcastShow = podcastModel
                // podcastShow is replaced by the stored object, so later bookmark toggles and play
                // requests use the database copy.
                setBookmark()
            },
                       { error ->
                           Timber.wtf("JL_ an error has occurred $error")
                       })
            .addTo(disposable)

        // The view model outlives the view, so a recreated view with cached episodes skips the
        // network request and fills the list directly.
        if (viewModel.episodes == null) {
            val podcastNetwork = NetworkController(networkClient)
            podcastNetwork.getPodcastEpisodes(podcastShow.rssFeedUrl, this)

            // show the loading bar
            binding.podcastProgress.visibility = View.VISIBLE
        }
        else {
            setupEpisodesUI()
        }

    }

    private fun setBookmark() {
        if (podcastShow.bookmarked)
            binding.podcastBookmarkImg.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.favorite_enabled))
        else
            binding.podcastBookmarkImg.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.favorite))
    }

    /**
     * On failure the progress bar is hidden and the episode list keeps whatever the adapter
     * already had.
     */
    override fun onError(error: Throwable) {
        Timber.d("JL_ an error has occurred :0-> ${error.localizedMessage}")
        Toast.makeText(requireActivity(), "Was not able to retrieve the episodes, please try again later.", Toast.LENGTH_LONG).show()
        binding.podcastProgress.visibility = View.GONE
    }

    override fun onComplete(result: EpisodeResponse.InitialResponse) {
        // Must be stored before setupEpisodesUI, which reads the episodes from the view model.
        viewModel.episodes = result

        // hide the loading bar
        binding.podcastProgress.visibility = View.GONE

        setupEpisodesUI()

        // refresh the description from the loaded feed
        podcastShow.description = result.channel.podcastDescription
        // The feed's description only replaces the in-memory model; it is not written to the
        // database here.
        binding.podcastDescription.text = UtilityHelper.stringFormatter(podcastShow.description)
    }

    /**
     * A feed that has not loaded, or that has no channel or episodes, yields an empty list in the
     * adapter.
     */
    private fun setupEpisodesUI() {
        episodeAdapter.initAdapter(podcastShow.imageUrl,
                                   podcastShow.title,
                                   viewModel.episodes?.channel?.episodes ?: emptyList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the current subscriptions but leaves the composite usable for the next
        // onViewCreated, whereas after dispose() any added subscription is disposed at once.
        disposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    companion object {
        /**
         * Argument key used both to receive the podcast and to pass it on to the episode screen.
         */
        const val podcastKey = "podcast_key"
    }
}
