/*
 * Runs a two-stage podcast search and shows the matches in a three-column grid. A phrase reaches
 * queryForPodcasts from the keyboard search action or, while typing, from a 1.5-second timer that
 * restarts on each edit. The iTunes reply arrives in onComplete, which forwards the returned ids
 * to the second client, and onServerCallComplete stores and displays the shows. Phrase, flags and
 * results live in PodcastSearchViewModel, so they outlast the view, and resetUI falls back to a
 * "popular" search whenever no results are held.
 */
package com.miravo.cfr.fragment.searchtab

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentSearchPodcastBinding
import com.miravo.cfr.newUI.generic_viewall.ExploreGridAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastQueryInterface
import com.miravo.cfr.utility.network.responses.ItunesResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.google.gson.Gson
import timber.log.Timber

class PodcastSearchFragment : Fragment(), NetworkPodcastQueryInterface, TextView.OnEditorActionListener {

    lateinit var binding: FragmentSearchPodcastBinding
    lateinit var viewModel: PodcastSearchViewModel
    lateinit var gridAdapter: ExploreGridAdapter
    lateinit var catalog: List<PodcastResponse.PodcastShow>

    /**
     * Lazy, so requireActivity and resources are first touched in queryForPodcasts, after the
     * fragment is attached; the same client is then reused for every search.
     */
    private val searchNetworkCall: NetworkClient by lazy {
        NetworkClient.create(
                "https://itunes.apple.com/",
                requireActivity(),
                null, null,
                resources.getString(R.string.app_api_version),
                false)
    }

    /**
     * Receives the iTunes ids in onComplete, and is built lazily for the same reason as
     * searchNetworkCall.
     */
    private val searchServerNetworkCall: NetworkClient by lazy {
        NetworkClient.create(
                "https://discovery.vodacast.auddia.services/podcasts/",
                requireActivity(),
                null, null,
                resources.getString(R.string.app_api_version),
                false)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        binding = FragmentSearchPodcastBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this).get(PodcastSearchViewModel::class.java)
        catalog = parseCatalog()
        gridAdapter = ExploreGridAdapter()

        return binding.root
    }

    private fun parseCatalog(): List<PodcastResponse.PodcastShow> {
        val podcastResponse = Gson().fromJson(AppPreferences.GetPodcastCatalog(), PodcastResponse.InitialResponse::class.java)
        // Flattens the catalog JSON kept in AppPreferences, and a null category list becomes an
        // empty list.
        return UtilityHelper.getAllCategories(podcastResponse!!) ?: listOf()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.podcastSearchInputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
                // p0 is the text before this edit, so hasSearched records whether that text was
                // the phrase last stored; cancelling the timer makes every keystroke restart the
                // debounce.
                viewModel.hasSearched = viewModel.searchPhrase == p0.toString()
                timer.cancel()
            }

            override fun afterTextChanged(phrase: Editable?) {
                // The raw text is compared with the trimmed stored phrase, so typing "jazz " after
                // "jazz" still enters the first branch and stores "jazz" again.
                when {
                    (phrase.toString().toCharArray().isNotEmpty() && viewModel.searchPhrase != phrase.toString()) -> {
                        viewModel.searchPhrase = phrase.toString().trim()

                        // Counts untrimmed characters: "jazz" (4) starts the 1.5 s timer, while
                        // "pod" (3) waits for more typing or the search key.
                        if (phrase.toString().toCharArray().size > 3)
                            timer.start()
                    }
                    (phrase.toString().toCharArray().isEmpty()) -> {
                        viewModel.searchPhrase = ""

                        // Clearing the field restores the default results only if the text before
                        // the edit matched the stored phrase.
                        if (viewModel.hasSearched)
                            resetUI()
                    }
                }
            }

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        binding.podcastSearchInputField.setOnEditorActionListener(this)

        with(binding.searchResultsRecyclerview) {
            layoutManager = GridLayoutManager(requireActivity(), 3, RecyclerView.VERTICAL, false)
            adapter = gridAdapter
        }

        binding.searchDefaultRecyclerview.layoutManager = GridLayoutManager(requireActivity(), 2, RecyclerView.VERTICAL, false)

        // Results held by the ViewModel survive view recreation, so returning here redisplays them
        // instead of querying again.
        if (viewModel.serverResults.isEmpty()) {
            resetUI()
        } else {
            displayResults()
        }
    }

    private fun displayResults() {
        binding.searchResultsRecyclerview.visibility = View.VISIBLE
        binding.searchResultsRecyclerview.layoutManager = GridLayoutManager(requireActivity(), 3, RecyclerView.VERTICAL, false)
        gridAdapter.initPodcastAdapter(viewModel.serverResults)
    }

    private fun resetUI() {
        //populate our grid
        viewModel.hasSearched = false

        binding.podcastSearchEmpty.visibility = View.GONE
        binding.searchLetUsKnowPhrase.visibility = View.GONE
        binding.searchResultsRecyclerview.visibility = View.GONE

        // Overwrites any typed phrase so the default grid comes from the "popular" search, and a
        // later empty-result message would name that phrase.
        viewModel.searchPhrase = "popular"
        queryForPodcasts()
    }

    fun queryForPodcasts() {
        // Only starts the iTunes request; the answer comes back through onComplete or onError on
        // this fragment.
        NetworkController(searchNetworkCall).searchForPodcasts(viewModel.searchPhrase, this)
        binding.searchProgress.visibility = View.VISIBLE
    }

    override fun onEditorAction(p0: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The action is consumed whenever it is IME_ACTION_SEARCH, even if p0 is null and
            // nothing is queried.
            p0?.let {
                queryForPodcasts()
                UtilityHelper.hideSoftKeyboard(requireActivity(), binding.root)
            }

            return true
        }

        return false
    }

    override fun onServerCallComplete(result: List<PodcastResponse.PodcastShow>) {
        binding.searchProgress.visibility = View.GONE
        binding.podcastSearchEmpty.visibility = View.GONE

        viewModel.serverResults = result
        displayResults()
    }

    override fun onComplete(result: ItunesResponse.ItunesPodcastResponse) {
        //Check if our search returned with no results
        if (result.results.isNotEmpty()) {
            // Keeps the ids as strings in the ViewModel and passes them to the second server
            // lookup.
            viewModel.itunesIds = result.results.map { it.podcastId.toString() }

            NetworkController(searchServerNetworkCall).searchServerForPodcasts(viewModel.itunesIds, this)
        } else {
            //display a no results found message
            binding.searchProgress.visibility = View.GONE
            binding.podcastSearchEmpty.visibility = View.VISIBLE
            binding.podcastSearchEmpty.text = resources.getString(R.string.search_podcast_no_results, viewModel.searchPhrase)

            // Clears any earlier grid, and displayResults still makes the empty list visible
            // beneath the message.
            viewModel.serverResults = listOf()
            displayResults()
        }
    }

    override fun onError(error: Throwable) {
        Timber.d("JL_ an error has occurred -> ${error.localizedMessage}")
        // Only hides the progress indicator; the previous grid and messages stay as they were.
        binding.searchProgress.visibility = View.GONE
    }

    /**
     * Runs 1500 ms with ignored 1000 ms ticks; start after cancel restarts the full 1500 ms, and
     * onFinish queries with whatever phrase is stored at that moment.
     */
    val timer = object : CountDownTimer(1500, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            queryForPodcasts()
        }

    }

    override fun onPause() {
        super.onPause()
        // Stops a pending debounce so no query starts while the fragment is paused.
        timer.cancel()
    }
}
