/*
 * Builds the home tab screen: a horizontal hero banner list fed from the host activity's view
 * model, plus horizontal lists of stations and podcasts in progress that are loaded from the local
 * database. onCreateView inflates the binding and creates the three adapters, onViewCreated wires
 * the lists and "see all" buttons, and setupUI then filters the hero cards and starts two Rx
 * queries. The queries run on the IO scheduler and deliver their results on the main thread to the
 * setup methods, which store the lists in HomeTabViewModel and switch views between the list and
 * an empty-state button. A preference observer registered in onCreate reruns setupUI when
 * "automatic_latitude" changes, either at once while resumed or at the next onResume.
 */
package com.miravo.cfr.fragment.home.tab_home

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentExploreHomeBinding
import com.miravo.cfr.fragment.home.HomeBaseFragment
import com.miravo.cfr.fragment.home.home_hero_banner.HeroBannerAdapter
import com.miravo.cfr.fragment.home.home_hero_banner.HeroModalFragment
import com.miravo.cfr.fragment.home.tab_home.adapters.HomeStationHorAdapter
import com.miravo.cfr.fragment.home.tab_podcast.adapters.HomePodcastHorAdapter
import com.miravo.cfr.fragment.mixer.discovery.DiscoverArtistDialog
import com.miravo.cfr.newUI.LocationDialogFragment
import com.miravo.cfr.newUI.menu.PreferencesFragment
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.InAppBrowserDialogFragment
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.clip.audio.DiscoverArtistAudio
import com.miravo.clip.utility.PreferenceChangeObserver
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Implementing the listener lets the PreferenceChangeObserver created in onCreate call back into
 * onPreferenceChanged.
 */
class HomeTabFragment : Fragment(), PreferenceChangeObserver.OnPreferenceChangeListener {

    /**
     * Assigned in onCreateView, so any use before that point throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentExploreHomeBinding
    lateinit var homeTabViewModel: HomeTabViewModel
    lateinit var heroBannerAdapter: HeroBannerAdapter
    lateinit var stationsInProgressAdapter: HomeStationHorAdapter
    lateinit var podcastsInProgressAdapter: HomePodcastHorAdapter

    //stations in progress
    val stationsConnection by lazy { SerialDisposable() }

    //podcasts in progress
    val podcastsConnection by lazy { SerialDisposable() }

    /**
     * Created in onCreate and unregistered in onDestroy, so it outlives any single view of this
     * fragment.
     */
    lateinit var preferenceChangeObserver: PreferenceChangeObserver
    /**
     * True only between onResume and onPause, and decides whether a preference change refreshes
     * the UI at once or later.
     */
    var areWeLive: Boolean = false
    /**
     * Set when a watched preference changes while the fragment is not resumed, and cleared by
     * onResume when it runs the deferred setupUI.
     */
    var setupUIWhenWeAreLive: Boolean = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = FragmentExploreHomeBinding.inflate(inflater, container, false)
        // Scoping to this fragment keeps the stored in-progress lists in the same view model
        // instance across view recreation.
        homeTabViewModel = ViewModelProvider(this).get(HomeTabViewModel::class.java)

        heroBannerAdapter = HeroBannerAdapter()
        stationsInProgressAdapter = HomeStationHorAdapter()
        podcastsInProgressAdapter = HomePodcastHorAdapter()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //main header hero banner recyclerview
        binding.exploreHeroRecyclerview.apply {
            layoutManager =
                    LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            adapter = heroBannerAdapter
        }
        heroBannerAdapter.setOnClick {
            heroAdapterOnClick(it)
        }

        //my stations in progress
        binding.exploreStationsInProgressRecyclerview.apply {
            layoutManager =
                    LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            adapter = stationsInProgressAdapter
        }
        binding.stationsInProgressSeeallBtn.setOnClickListener {
            // The cast requires the host activity to be MainActivity and throws ClassCastException
            // otherwise.
            Navigation.findNavController(requireActivity() as MainActivity,
                R.id.nav_host_container
            ).apply {
                val bundle = Bundle()
                // Sends the list last stored by setupStationsInProgress, copied into an ArrayList
                // because putParcelableArrayList accepts only that type.
                bundle.putParcelableArrayList("key", ArrayList(homeTabViewModel.listOfInProgressStations))
                bundle.putString("title", resources.getString(R.string.explore_stations_in_progress_title))
                navigate(R.id.action_explore_to_viewall, bundle)
            }
        }

        //my podcasts in progress
        binding.explorePodcastsInProgressRecyclerview.apply {
            layoutManager =
                    LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            adapter = podcastsInProgressAdapter
        }
        binding.podcastsInProgressSeeallBtn.setOnClickListener {
            Navigation.findNavController(requireActivity() as MainActivity,
                R.id.nav_host_container
            ).apply {
                val bundle = Bundle()
                // Podcasts are converted to PodcastShow response objects and sent under
                // "podcast_key", while stations go under "key", so the shared view-all destination
                // can tell the two cases apart.
                val tempList = arrayListOf<PodcastResponse.PodcastShow>()
                homeTabViewModel.listOfInProgressPodcasts.forEach {
                    tempList.add(
                        ModelConverter().convertPodcastModelToResponse(
                            it
                        )
                    )
                }
                bundle.putParcelableArrayList("podcast_key", ArrayList(tempList))
                bundle.putString("title", resources.getString(R.string.explore_podcasts_in_progress_title))
                navigate(R.id.action_explore_to_viewall, bundle)
            }
        }

        binding.playerSpacer.visibility = View.VISIBLE

        setupUI()
    }

    /**
     * Called from onViewCreated and on preference changes, and each call starts fresh queries;
     * SerialDisposable.set disposes the previous subscription, so only the newest result is
     * delivered.
     */
    fun setupUI() {
        ((requireActivity() as MainActivity).viewModel.heroCards).prepList().let { cards ->
            //main header hero banner recyclerview
            if (cards.isNotEmpty()) {
                // An empty card list does not hide the banner, so its visibility stays as the
                // layout or an earlier call left it.
                binding.exploreHeroRecyclerview.visibility = View.VISIBLE
            }
            heroBannerAdapter.initAdapter(
                cards,
                binding.exploreHeroRecyclerview,
                homeTabViewModel.animateList
            )
        }

        loadStationsInProgress()
        loadPodcastsInProgress()
    }

    /**
     * The location card should only show up until the user has saved their location.
     */
    private fun List<DynamicHomeScreenResponse.HeroItemModel>.prepList( ) : List<DynamicHomeScreenResponse.HeroItemModel>{
        // The "location" card is kept only when coarse location permission is missing and no zip
        // code is stored; permission granted, or a zip such as "10001" saved, removes every card
        // with that action type.
        return if (ActivityCompat.checkSelfPermission(requireActivity(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && !isZipStored()){
            this
        } else {
            // Filtering works on a mutable copy, so the list held by the activity's view model is
            // not changed.
            this.toMutableList().apply {
                removeIf { it.actionType == "location"}
            }.toList()
        }
    }

    /**
     * Dispatches on actionType; "link" and "modal" use !! on their payload fields, so a card of
     * those types with a null URL or modal throws NullPointerException.
     */
    private fun heroAdapterOnClick(model: DynamicHomeScreenResponse.HeroItemModel){
        when(model.actionType){
            "link" -> {
                // Open Link in app modal
                InAppBrowserDialogFragment().newInstance(model.linkUrl!!).apply {
                    show(
                        requireActivity().supportFragmentManager,
                        this.tag
                    )
                }
            }
            "modal" -> {
                // Open hero modal
                HeroModalFragment().newInstance(model.onClickModalToBeShown!!).apply {
                    show(
                        requireActivity().supportFragmentManager,
                        this.tag
                    )
                }
            }
            "preferences" -> {
                PreferencesFragment().apply {
                    show(requireActivity().supportFragmentManager, tag)
                }
            }
            "location" -> {
                // Open location Dialog
                LocationDialogFragment().apply {
                    show(requireActivity().supportFragmentManager, LocationDialogFragment.TAG)
                }
            }
            "onboard" -> {
                (context as MainActivity).relaunchOnboarding()
            }
            "artist" -> {
                // Parses the cached discovery JSON and opens the dialog for the first artist whose
                // id equals the card's artistId; if none matches, a toast is shown instead.
                val response = Gson().fromJson(DiscoverArtistAudio.GetCachedAudios(), DiscoverArtistResponse.Response::class.java)
                response.artists.firstOrNull() { m -> m.id == model.artistId }?.let{ artist ->
                    val dialog = DiscoverArtistDialog.createInstance(artist)
                    dialog.show(requireActivity().supportFragmentManager, dialog.tag)
                } ?: run {
                    Toast.makeText(requireActivity(), "Artist not available", Toast.LENGTH_SHORT).show()
                }
            }
            else -> Toast.makeText(requireActivity(), "Not yet implemented", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * A zip code counts as stored when the saved preference string is non-empty.
     */
    private fun isZipStored() : Boolean{
        return AppPreferences.GetPreferencesZipCode().isNotEmpty()
    }

    /**
     * The list is stored before any view change so the "see all" button always bundles the latest
     * query result.
     */
    private fun setupStationsInProgress(stationModels: List<StationModel>) {
        homeTabViewModel.listOfInProgressStations = stationModels

        // With no stations in progress the section stays visible but shows an explore button that
        // switches the home base to the AM/FM tab.
        if (stationModels.isEmpty()) {
            binding.exploreStationsInProgressLayout.visibility = View.VISIBLE
            binding.stationsInProgressSeeallBtn.visibility = View.GONE
            binding.exploreStations.visibility = View.VISIBLE

            binding.exploreStations.setOnClickListener {
                (requireActivity() as MainActivity).selectHomeBaseTab(HomeBaseFragment.Tabs.AM_FM)
            }
        } else {
            binding.exploreStationsInProgressLayout.visibility = View.VISIBLE
            // "See all" appears only above five items: 5 stations hide it, 6 show it.
            binding.stationsInProgressSeeallBtn.visibility =
                if (stationModels.size <= 5) View.GONE else View.VISIBLE
            binding.exploreStations.visibility = View.GONE
            // Clearing the listener keeps the hidden explore button from still acting on clicks.
            binding.exploreStations.setOnClickListener(null)


            stationsInProgressAdapter.initAdapter(stationModels)
        }
    }

    private fun loadStationsInProgress() {
        // The progress bar is shown only for the stations query and is hidden in its success
        // callback.
        binding.progressBar.visibility = View.VISIBLE
        //load stations in progress
        stationsConnection.set(
            homeTabViewModel.getStationsInProgress(
                AppDatabase.getDatabase(
                    requireActivity().applicationContext
                ),
                homeTabViewModel.last30Days
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    binding.progressBar.visibility = View.GONE
                    setupStationsInProgress(it)
                }) {
                    Timber.d("Error: ${it.localizedMessage}")
                }
        )
    }

    /**
     * Mirrors setupStationsInProgress for podcasts, with the empty state switching to the PODCAST
     * tab and the same five-item threshold for "see all".
     */
    private fun setupPodcastsInProgress(podcastModels: List<PodcastModel>) {
        homeTabViewModel.listOfInProgressPodcasts = podcastModels

        if (homeTabViewModel.listOfInProgressPodcasts.isEmpty()) {
            binding.explorePodcastsInProgressLayout.visibility = View.VISIBLE
            binding.podcastsInProgressSeeallBtn.visibility = View.GONE
            binding.explorePodcasts.visibility = View.VISIBLE

            binding.explorePodcasts.setOnClickListener {
                (requireActivity() as MainActivity).selectHomeBaseTab(HomeBaseFragment.Tabs.PODCAST)
            }
        } else {
            binding.explorePodcastsInProgressLayout.visibility = View.VISIBLE
            binding.podcastsInProgressSeeallBtn.visibility =
                if (homeTabViewModel.listOfInProgressPodcasts.size <= 5) View.GONE else View.VISIBLE
            binding.explorePodcasts.visibility = View.GONE
            binding.explorePodcasts.setOnClickListener(null)


            // The adapter takes PodcastShow response objects, so each stored PodcastModel is
            // converted before being handed over.
            ArrayList<PodcastResponse.PodcastShow>().let { tempList ->
                homeTabViewModel.listOfInProgressPodcasts.forEach {
                    tempList.add(
                        ModelConverter().convertPodcastModelToResponse(
                            it
                        )
                    )
                }
                podcastsInProgressAdapter.initAdapter(tempList)
            }
        }
    }


    /**
     * Runs alongside the stations query with its own SerialDisposable, so the two results may
     * arrive in either order.
     */
    private fun loadPodcastsInProgress() {
        //load podcasts in progress
        podcastsConnection.set(
            homeTabViewModel.getPodcastsInProgress(
                AppDatabase.getDatabase(
                    requireActivity().applicationContext
                ),
                homeTabViewModel.last30Days
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setupPodcastsInProgress(it)
                }) {
                    Timber.d("Error: ${it.localizedMessage}")
                }
        )
    }

    private fun registerSharedPreferenceChangeListener(){
        // Only the "automatic_latitude" key is watched, with this fragment as the callback target.
        preferenceChangeObserver = PreferenceChangeObserver(requireContext(), setOf("automatic_latitude"), this)
    }

    private fun unregisterSharedPreferenceChangeListener(){
        preferenceChangeObserver.unregisterListener()
    }

    override fun onPreferenceChanged(key: String, newValue: String) {
        if (key == "automatic_latitude"){
            // While resumed, the UI refreshes at once; otherwise the refresh is deferred to
            // onResume through setupUIWhenWeAreLive.
            if (areWeLive) {
                setupUI()
            } else {
                setupUIWhenWeAreLive = true
            }
        }
    }

    /**
     * Registering here rather than with the view means changes made while the view is gone are
     * still noticed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerSharedPreferenceChangeListener()
    }

    override fun onResume() {
        super.onResume()
        areWeLive = true
        // The flag is cleared before setupUI runs, so a deferred refresh happens once however many
        // changes came in.
        if (setupUIWhenWeAreLive){
            setupUIWhenWeAreLive = false
            setupUI()
        }
    }

    override fun onPause() {
        super.onPause()
        // After this, preference changes are only recorded, not applied, until the next onResume.
        areWeLive = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the SerialDisposables ends any running query and also disposes any
        // subscription set on them afterwards.
        stationsConnection.dispose()
        podcastsConnection.dispose()
        // Pairs with the registration in onCreate, so the observer stops calling back into a
        // destroyed fragment.
        unregisterSharedPreferenceChangeListener()
    }
}
