/*
 * Runs a two-stage podcast search and shows the results in a three-column grid. Typed text of more
 * than three characters starts a 1.5 s countdown, and the keyboard's search action skips the
 * countdown; either one queries iTunes. The returned ids go to a second server, and the shows it
 * returns fill the grid. The network callbacks onComplete, onServerCallComplete and onError hide
 * the progress bar and update the display. All search state is kept in PodcastSearchViewModel, so
 * results survive view recreation. Every keystroke and onPause cancel the countdown.
 */
package com.miravo.cfr.newUI.tab_podcast.search

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentViewAllBinding
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.fragment.search.viewall.SearchPodcastViewAllAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastQueryInterface
import com.miravo.cfr.utility.network.responses.ItunesResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse.InitialResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse.PodcastShow
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.utility.Preferences
import com.google.gson.Gson
import timber.log.Timber

/**
 * The fragment is its own network callback and editor-action listener, so both NetworkController
 * calls report back to the overrides below.
 */
class PodcastSearchFragment : Fragment(), NetworkPodcastQueryInterface, TextView.OnEditorActionListener {
    lateinit var binding : FragmentViewAllBinding
    lateinit var catalog : List<PodcastShow>
    lateinit var viewModel : PodcastSearchViewModel
    lateinit var gridAdapter : SearchPodcastViewAllAdapter
    /**
     * Because this is lazy, requireActivity and resources are only read when the first query runs,
     * once the fragment is attached.
     */
    private val searchNetworkCall: NetworkClient by lazy {
        NetworkClient.create("https://itunes.apple.com/", requireActivity(), null, null, resources.getString(R.string.app_api_version), false)
    }
    /**
     * This client receives the ids from the iTunes response and returns the matching shows.
     */
    private val searchServerNetworkCall: NetworkClient by lazy {
        NetworkClient.create("https://discovery.podcasts.example/podcasts/", requireActivity(), null, null, resources.getString(R.string.app_api_version), false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentViewAllBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this)[PodcastSearchViewModel::class.java]
        catalog = parseCatalog()
        gridAdapter = SearchPodcastViewAllAdapter()
        return binding.root
    }

    /**
     * Parses the stored catalog JSON and joins each section's shows in order: sections of 4 and 6
     * shows give one 10-item list. map is used only for its side effect on resultList.
     */
    private fun parseCatalog() : List<PodcastShow> {
        val gson = Gson()
        val mainModel: InitialResponse =
            gson.fromJson(
                 AppPreferences.GetPodcastCatalog(),
                 InitialResponse::class.java
            )
        val resultList : MutableList<PodcastShow> = mutableListOf()
        mainModel.items.map { resultList.addAll(it.sectionShows) }
        return resultList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val grid = binding.searchStationRecyclerview
        val layoutManager = GridLayoutManager(requireActivity(), 3, RecyclerView.VERTICAL, false)
        grid.layoutManager = layoutManager

        grid.adapter = gridAdapter
        val toolbar = binding.toolbar
        toolbar.toolbarMenu.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.chevron_back, null))
        toolbar.toolbarMenu.setOnClickListener {
            this.findNavController().popBackStack()
        }
        toolbar.toolbarSearch.visibility = View.GONE
        binding.toolbar.toolbarTitle.text = resources.getString(R.string.podcast_tab)
        val searchBar = binding.viewallSearchBar
        searchBar.searchInputField.hint = resources.getString(R.string.search_hint, resources.getString(R.string.podcast_tab))
        searchBar.searchInputField.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This records whether the field still held the stored phrase before the edit.
                // Cancelling here means each keystroke stops a pending countdown.
                viewModel.hasSearched = viewModel.searchPhrase == s.toString()
                timer.cancel()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The raw text is compared with the trimmed stored phrase, and the length check
                // also uses the raw text. So "abc " is stored as "abc" but still starts the timer,
                // because it has four characters.
                if(s.toString().toCharArray().isNotEmpty() && viewModel.searchPhrase != s.toString() ){
                    viewModel.searchPhrase = s.toString().trim()
                    if(s.toString().toCharArray().size > 3) {
                        timer.start()
                    }

                }else {
                    // Clearing the field empties the phrase. resetUI only runs if the field had
                    // held the searched phrase before the edit.
                    if(s.toString().toCharArray().isEmpty()) {
                        viewModel.searchPhrase = ""
                        if(viewModel.hasSearched) {
                            resetUI()
                        }
                    }
                }
            }

        })
        searchBar.searchInputField.setOnEditorActionListener(this)
        // After a 100 ms delay, showing the keyboard is queued on the search bar's view.
        Handler(Looper.getMainLooper()).postDelayed({
            searchBar.root.post() {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchBar.searchInputField, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 100)
        // Results already in the ViewModel are shown again when the view is recreated, for example
        // after coming back to this screen.
        if (viewModel.serverResults.isNotEmpty()) {
            displayResults()
        }else {
            resetUI()
        }

    }

    override fun onResume() {
        super.onResume()
        val searchBar = binding.viewallSearchBar
        // The field takes focus only while MainActivity reports a minimized player; otherwise
        // focus is cleared.
        val playerState = (requireActivity() as MainActivity).isPlayerMinimized
        if(!playerState){
            searchBar.searchInputField.clearFocus()
        }else{
            searchBar.searchInputField.requestFocus()
        }
    }
    private fun displayResults() {
        val mb = binding
        // Both branches give the adapter the converted list, so an empty result also clears the
        // grid. It then shows the no-results text with the phrase and logs an analytics event.
        if (viewModel.serverResults.isNotEmpty()) {
            mb.podcastNoResultsCopy.visibility = View.GONE
            gridAdapter.initAdapter(SearchModelConverter.convertPodcastToSearchDynamicModel(viewModel.serverResults))
        }else {
            gridAdapter.initAdapter(SearchModelConverter.convertPodcastToSearchDynamicModel(viewModel.serverResults))
            mb.podcastNoResultsCopy.visibility = View.VISIBLE
            mb.podcastNoResultsCopy.text = resources.getString(
                R.string.podcast_search_no_results,
                viewModel.searchPhrase
            )
            EventManager.eventModel.eventNoSearchResultsFoundPodcasts(viewModel.searchPhrase)
        }
    }
    /**
     * Only the flag is reset; the grid and the stored results stay as they are.
     */
    private fun resetUI() {
        viewModel.hasSearched = false
    }
    /**
     * Lasts 1500 ms; the 1000 ms ticks are ignored. Because it is restarted after each qualifying
     * edit and cancelled before each change, a query is only sent after a 1.5 s pause in typing.
     */
    val timer = object : CountDownTimer(1500, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            queryForPodcasts()
        }
    }
    /**
     * Starts stage one with the stored phrase. The progress bar stays visible until the empty
     * branch of onComplete, onServerCallComplete or onError hides it.
     */
    fun queryForPodcasts(){
        UtilityHelper.hideSoftKeyboard(
            requireActivity(),
            binding.viewallSearchBar.searchInputField
        )
        NetworkController(searchNetworkCall).searchForPodcasts(viewModel.searchPhrase,this)
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun onEditorAction(
        textView: TextView?,
        actionId: Int,
        keyEvent: KeyEvent?,
    ): Boolean {
        // Only the search action is consumed. When textView is null, true is still returned but no
        // query runs.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            textView?.let { _ ->
                queryForPodcasts()
                UtilityHelper.hideSoftKeyboard(
                    requireActivity(),
                    binding.root
                )
            }
            return true
        }
        return false
    }

    /**
     * Final stage: the shows are stored before displayResults, which reads them from the
     * ViewModel.
     */
    override fun onServerCallComplete(result: List<PodcastShow>) {
        binding.progressBar.visibility = View.GONE
        viewModel.serverResults = result
        displayResults()
    }

    override fun onComplete(result: ItunesResponse.ItunesPodcastResponse) {
        // Each iTunes result is turned into its podcastId string for the server lookup. With no
        // results the second call is skipped and the no-results state is shown straight away.
        if(result.results.isNotEmpty()) {
            viewModel.itunesIds = result.results.map { item ->
                item.podcastId.toString()
            }
            NetworkController(searchServerNetworkCall).searchServerForPodcasts(viewModel.itunesIds,this)
        }else {
            binding.progressBar.visibility = View.GONE
            viewModel.serverResults = listOf()
            displayResults()
        }
    }

    /**
     * Builds a mailto chooser with the subject "Podcast Request". The body is five blank lines
     * followed by the app name, the "v"-prefixed app version and the model version, marked
     * "(Android)".
     */
    private fun requestPodcastEmail() {
        val subject = Preferences.GetAppName()
        val version = String.format("v%s", Preferences.GetAppVersion())
        val modelVersion = PredictiveModelManager.getModelVersion(true)
        val message = String.format("\n\n\n\n\n%s %s %s (Android)", subject, version, modelVersion)
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.type = "message/rfc822"
        selectorIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@podcasts.example"))
        selectorIntent.putExtra(Intent.EXTRA_SUBJECT, "Podcast Request")
        selectorIntent.putExtra(Intent.EXTRA_TEXT, message)
        selectorIntent.putExtra(Intent.EXTRA_TITLE, "Select an email app to open")
        // only email apps should handle this
        selectorIntent.data = Uri.parse("mailto:")
        try {
            requireActivity().startActivity(
                Intent.createChooser(
                    selectorIntent,
                    "Choose app to send us an email"
                )
            )
        } catch (exception: ActivityNotFoundException) {
            // This runs when no activity can handle the chooser.
            Toast.makeText(requireActivity(), "No email app detected", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Errors are only logged and the spinner hidden, so whatever the grid showed before stays on
     * screen.
     */
    override fun onError(error: Throwable) {
        Timber.d("JL_ an error has occurred -> ${error.localizedMessage}")
        binding.progressBar.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // This stops a pending countdown from firing a query while the fragment is paused.
        timer.cancel()
    }
}
