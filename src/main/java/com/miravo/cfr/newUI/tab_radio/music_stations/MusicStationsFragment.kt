/*
 * Shows three lists of music stations and plays a station when one is tapped. The first list holds
 * stations played within the last 30 days, read from the database. The second holds bookmarked
 * stations, also from the database. The third is the view model's station list with the bookmarked
 * ones removed. onCreateView builds the binding and adapters, onViewCreated wires them up and
 * starts the database loads, and each result is stored back on the view model so the See All
 * buttons and the bookmark filter read the same lists. While the fragment is started, a WebSocket
 * feed of live "what's on" messages is pushed into all three adapters; its subscription lives in
 * its own container, separate from the database loads.
 */
package com.miravo.cfr.newUI.tab_radio.music_stations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentRadioMusicStationsBinding
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.newUI.tab_home.adapters.JumpBackInAdapter
import com.miravo.cfr.newUI.tab_radio.music_stations.adapters.MusicStationsAdapter
import com.miravo.cfr.newUI.tab_radio.music_stations.adapters.MusicStationsBookmarkedAdapter
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.network.WebSocketManager
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.miravo.cfr.utility.network.responses.WhatsOnLive
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

class MusicStationsFragment : Fragment() {
    lateinit var binding: FragmentRadioMusicStationsBinding

    private lateinit var musicStationsViewModel: MusicStationsViewModel
    private lateinit var musicStationsJumpBackInAdapter: JumpBackInAdapter
    private lateinit var musicStationsBookmarkedAdapter: MusicStationsBookmarkedAdapter
    private lateinit var musicStationsAdapter: MusicStationsAdapter

    private var webSocketManager: WebSocketManager? = null
    /**
     * Holds the database load subscriptions. It is cleared in onDestroyView so a new view can
     * subscribe again, and disposed for good in onDestroy.
     */
    private val disposable = CompositeDisposable()
    /**
     * Kept apart from the load subscriptions so onStop can drop the socket without cancelling
     * loads. It is cleared rather than disposed so the next onStart can add to it again.
     */
    private val webSocketDisposable = CompositeDisposable()

    companion object {
        // A See All button is shown only when its list has more than this many items: 5 items
        // hides it, 6 shows it.
        const val maxSeeAll = 5
    }

    /**
     * Lazy, so the cutoff is fixed at the first load and reused for the life of the fragment
     * instance, even when the view is created again.
     */
    private val last30Days: Long by lazy {
        System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRadioMusicStationsBinding.inflate(inflater, container, false)

        // Scoped to this fragment, so the lists stored on the view model outlive view recreation.
        musicStationsViewModel = ViewModelProvider(this).get(MusicStationsViewModel::class.java)
        musicStationsJumpBackInAdapter = JumpBackInAdapter()
        musicStationsBookmarkedAdapter = MusicStationsBookmarkedAdapter()
        musicStationsAdapter = MusicStationsAdapter()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Toolbar
        val toolbarInclude = binding.toolbar
        toolbarInclude.toolbarMenu.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.chevron_back, null))
        toolbarInclude.toolbarMenu.setOnClickListener {
            findNavController().popBackStack()
        }
        toolbarInclude.toolbarTitle.text = resources.getString(R.string.broadcast_channels_title)
        toolbarInclude.toolbarSearch.visibility = View.GONE

        // Jump Back In
        binding.musicStationsJumpBackInSeeAll.setOnClickListener {
            val bundle = bundleOf(
                "title" to resources.getString(R.string.broadcast_channels_jump_back_in_title),
                "items_key" to "MUSIC STATIONS"
            )
            // Both See All buttons write under the same "MUSIC STATIONS" key that the bundle
            // passes as items_key, so the last button pressed decides what the see-all screen
            // reads. The list comes from the view model, filled by setupMusicStationsInProgress.
            ViewAllRepository.setItems(
                "MUSIC STATIONS",
                SearchModelConverter.convertMusicStationsToSearchDynamicModel(musicStationsViewModel.musicStationsJumpBackIn)
            )
            findNavController().navigate(R.id.action_music_stations_to_seeall, bundle)
        }
        with(binding.musicStationsJumpBackInRecyclerview) {
            layoutManager = GridLayoutManager(requireActivity(),2)
            adapter = musicStationsJumpBackInAdapter
            disableChangeAnimations(this)
        }
        musicStationsJumpBackInAdapter.setOnItemClicked {
            // Every click handler requires the host activity to be MainActivity; the cast throws
            // otherwise. A station whose URL is already playing only maximizes the player instead
            // of starting it again.
            val isAlreadyPlaying = (requireActivity() as MainActivity).isPlayingMusicStation(it.url)

            if (isAlreadyPlaying) {
                (context as MainActivity).maximizePlayer(true)
            } else {
                // This adapter hands out its own item type, so it is converted into a playable
                // model first.
                val model = SearchModelConverter.convertToMusicStation(it)
                (context as MainActivity).play(model)
            }
        }

        // Bookmarked
        binding.musicStationsBookmarkedSeeAll.setOnClickListener {
            val bundle = bundleOf(
                "title" to resources.getString(R.string.broadcast_channels_favorite_title),
                "items_key" to "MUSIC STATIONS"
            )
            ViewAllRepository.setItems(
                "MUSIC STATIONS",
                SearchModelConverter.convertMusicStationsToSearchDynamicModel(musicStationsViewModel.musicStationsBookmarked)
            )
            findNavController().navigate(R.id.action_music_stations_to_seeall, bundle)
        }
        with(binding.musicStationsBookmarkedRecyclerview) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = musicStationsBookmarkedAdapter
            disableChangeAnimations(this)
        }
        musicStationsBookmarkedAdapter.setOnPressed {
            val isAlreadyPlaying = (requireActivity() as MainActivity).isPlayingMusicStation(it.url)

            if (isAlreadyPlaying) {
                (context as MainActivity).maximizePlayer(true)
            } else {
                (context as MainActivity).play(it)
            }
        }

        // Music Stations
        with(binding.musicStationsRecyclerview) {
            // Cards flow left to right and wrap onto new rows, packed toward the start.
            layoutManager = FlexboxLayoutManager(requireContext()).apply {
                flexDirection = FlexDirection.ROW
                flexWrap = FlexWrap.WRAP
                justifyContent = JustifyContent.FLEX_START
            }
            adapter = musicStationsAdapter
            disableChangeAnimations(this)
        }
        musicStationsAdapter.setOnPressed {
            val isAlreadyPlaying = (requireActivity() as MainActivity).isPlayingMusicStation(it.url)

            if (isAlreadyPlaying) {
                (context as MainActivity).maximizePlayer(true)
            } else {
                // The main list holds network response objects, so they are converted to database
                // models before playing.
                val model = ModelConverter().convertChannelBroadcastResponseToModel(it)
                (context as MainActivity).play(model)
            }
        }

        binding.playerSpacer.visibility = View.VISIBLE

        // The two loads run independently; either may finish first.
        loadMusicStationsInProgress()
        loadMusicStations()
    }

    override fun onStart() {
        super.onStart()
        // Start WebSocket connection
        if(resources.getBoolean(R.bool.is_whats_on_websocket_enabled)) {
            this.startWhatsOnWebSocketConnection()
        }
    }

    override fun onStop() {
        super.onStop()

        // Stop WebSocket connection
        this.stopWhatsOnWebSocketConnection()
    }

    /**
     * With change animations off, the frequent item changes from live updates redraw in place
     * instead of cross-fading.
     */
    private fun disableChangeAnimations(recyclerView: RecyclerView) {
        val animator = DefaultItemAnimator()
        animator.supportsChangeAnimations = false
        recyclerView.itemAnimator = animator
    }

    /*****
     * DATA
     *****/

    private fun loadMusicStationsInProgress() {
        // The query runs on the IO scheduler and the result is delivered on the main thread, where
        // views may be touched.
        musicStationsViewModel.getMusicStationsInProgress(
            appDatabase = AppDatabase.getDatabase(requireActivity().applicationContext),
            newerThanMillis = last30Days
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Every item in this section is shown as not bookmarked, whatever was stored.
                it.forEach { it.bookmarked = false }

                setupMusicStationsInProgress(it)
            }, {
                Timber.d("Error: ${it.localizedMessage}")
            })
            .addTo(disposable)
    }

    private fun loadMusicStations() {
        // The station list is shown at once, filtered against whatever bookmarked list the view
        // model holds now. It is filtered again after the bookmark query returns.
        val musicStationsFallback = musicStationsViewModel.musicStations
        setupMusicStations(musicStationsFallback)

        musicStationsViewModel.getMusicStationsBookmarked(appDatabase = AppDatabase.getDatabase(requireActivity().applicationContext))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Bookmarks must be stored on the view model before setupMusicStations runs,
                // because its filter reads them from there.
                setupMusicStationsBookmarked(it)
                setupMusicStations(musicStationsViewModel.musicStations)
            }, {
                Timber.d("Error: ${it.localizedMessage}")
            })
            .addTo(disposable)
    }
    /*****
     * UI
     *****/
    private fun setupMusicStationsInProgress(musicStationsJumpBackIn: List<ChannelBroadcastModel>) {
        // Stored so the See All click sends this exact list.
        musicStationsViewModel.musicStationsJumpBackIn = musicStationsJumpBackIn
        binding.musicStationsJumpBackInLayout.visibility = if (musicStationsJumpBackIn.isEmpty()) View.GONE else View.VISIBLE
        binding.musicStationsJumpBackInSeeAll.visibility = if (musicStationsJumpBackIn.size > maxSeeAll) View.VISIBLE else View.GONE
        // Posting defers the adapter update until the RecyclerView's pending layout work has run.
        binding.musicStationsJumpBackInRecyclerview.post {
            musicStationsJumpBackInAdapter.updateAdapter(SearchModelConverter.convertMusicStationsToSearchDynamicModel(musicStationsJumpBackIn))
        }
    }

    private fun setupMusicStationsBookmarked(musicStationsBookmarked: List<ChannelBroadcastModel>) {
        musicStationsViewModel.musicStationsBookmarked = musicStationsBookmarked
        binding.musicStationsBookmarkedLayout.visibility = if (musicStationsBookmarked.isEmpty()) View.GONE else View.VISIBLE
        binding.musicStationsBookmarkedSeeAll.visibility = if (musicStationsBookmarked.size > maxSeeAll) View.VISIBLE else View.GONE
        binding.musicStationsBookmarkedRecyclerview.post {
            musicStationsBookmarkedAdapter.initAdapter(musicStationsBookmarked)
        }
    }

    private fun setupMusicStations(musicStations: List<ChannelsResponse.BroadcastShow>) {
        // Bookmarked models are converted to the response type only to compare ids. For example,
        // stations 1, 2 and 3 with station 2 bookmarked leave 1 and 3. Each station is checked
        // against every bookmark.
        val musicStationsFallbackBookmarked = musicStationsViewModel.musicStationsBookmarked.map { ModelConverter().convertChannelBroadcastModelToResponse(it) }

        // filter bookmarked from fallback
        val filteredMusicStations = musicStations.filter { musicStation ->
            !musicStationsFallbackBookmarked.any { bookmarked -> musicStation.id == bookmarked.id }
        }
        // The section hides when the filter leaves nothing, for example when every station is
        // bookmarked.
        binding.musicStationsLayout.visibility = if (filteredMusicStations.isEmpty()) View.GONE else View.VISIBLE
        binding.musicStationsRecyclerview.post {
            musicStationsAdapter.initAdapter(filteredMusicStations)
        }
    }

    private fun startWhatsOnWebSocketConnection() {
        // A new manager is created on each onStart; onStop disconnects the previous one.
        webSocketManager = WebSocketManager("ws://stream.radio.example/whatson/live")
        webSocketManager?.let {
            it.connect()
            // This subscription is held apart from the database loads. It is released in onStop
            // and created again on the next onStart.
            it.getWebSocketObservable()
                .subscribe(
                    { message ->
                        try {
                            // A new Gson parses each message. A message that fails to parse is
                            // logged and dropped, and the subscription stays open.
                            val whatsOnLive = Gson().fromJson(message, WhatsOnLive::class.java)
                            handleWhatsOnWebSocketMessage(whatsOnLive)
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to parse WebSocket message")
                        }
                    },
                    { error ->
                        Timber.e(error, "WebSocket error occurred")
                    }
                )
                .addTo(webSocketDisposable)
        }
    }

    /**
     * Records the message with WhatsOnLive, then passes it to each of the three adapters. onStop
     * runs before onDestroyView, so the binding is still set while messages arrive.
     */
    private fun handleWhatsOnWebSocketMessage(whatsOnLive: WhatsOnLive) {
        // Save or update WhatsOnLive
        WhatsOnLive.addOrUpdateWhatsOnLive(whatsOnLive)

        // Update the "Jump Back In" adapter with new data
        with(binding.musicStationsJumpBackInRecyclerview) {
            post {
                musicStationsJumpBackInAdapter.updateWhatsOnLive(whatsOnLive)
            }
        }

        // Update the "Bookmarked" adapter with new data
        with(binding.musicStationsBookmarkedRecyclerview) {
            post {
                musicStationsBookmarkedAdapter.updateWhatsOnLive(whatsOnLive)
            }
        }

        // Update the music stations adapter with new data
        with(binding.musicStationsRecyclerview) {
            post {
                musicStationsAdapter.updateWhatsOnLive(whatsOnLive)
            }
        }
    }

    private fun stopWhatsOnWebSocketConnection() {
        webSocketManager?.disconnect()
        // The manager is disconnected first, then the subscription is released.
        webSocketDisposable.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loads are tied to the view; onViewCreated subscribes again for a new view.
        disposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clear subscriptions
        disposable.dispose()
    }
}
