/*
 * Shows three sections of on-demand channels: items played within the last 30 days (read from the
 * local database), bookmarked items streamed from the database, and catalog entries that are not
 * bookmarked. onCreateView creates the binding, the view model and the three adapters.
 * onViewCreated then wires the toolbar, layout managers and click navigation before starting both
 * loads. Rx subscriptions query on the io scheduler and deliver on the main thread, where the
 * setup methods store each list in the view model for the See All handlers, toggle section
 * visibility and fill the adapters.
 */
package com.miravo.cfr.newUI.tab_radio.music_casts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentRadioMusicCastsBinding
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.newUI.generic_viewall.ViewAllRepository
import com.miravo.cfr.newUI.tab_home.adapters.JumpBackInAdapter
import com.miravo.cfr.newUI.tab_radio.music_casts.adapters.MusicCastsAdapter
import com.miravo.cfr.newUI.tab_radio.music_casts.adapters.MusicCastsBookmarkedAdapter
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

class MusicCastsFragment : Fragment() {

    companion object {
        /**
         * A See All link appears only when a section has more than this many items: 6 items show
         * it, 5 hide it.
         */
        const val maxSeeAll = 5
    }

    /**
     * Lazy, so the cutoff is computed once, on first access, and then reused for this fragment
     * instance even when its view is recreated; first access at time T gives T minus 2,592,000,000
     * ms.
     */
    private val last30Days by lazy { System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30) }

    lateinit var musicCastsViewModel: MusicCastsViewModel
    lateinit var musicCastsJumpBackInAdapter: JumpBackInAdapter
    lateinit var musicCastsBookmarkedAdapter: MusicCastsBookmarkedAdapter
    lateinit var musicCastsAdapter: MusicCastsAdapter
    private val disposable = CompositeDisposable()
    lateinit var binding: FragmentRadioMusicCastsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRadioMusicCastsBinding.inflate(inflater, container, false)
        // Scoped to this fragment, so the stored lists and the parsed catalog survive a recreated
        // view, while the adapters below are new for each view.
        musicCastsViewModel = ViewModelProvider(this).get(MusicCastsViewModel::class.java)
        musicCastsJumpBackInAdapter = JumpBackInAdapter()
        musicCastsBookmarkedAdapter = MusicCastsBookmarkedAdapter()
        musicCastsAdapter = MusicCastsAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.run {
            val toolbarNav = this.toolbar
            toolbarNav.toolbarMenu.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.chevron_back,
                    null
                )
            )
            toolbarNav.toolbarMenu.setOnClickListener { findNavController().popBackStack() }
            toolbar.toolbarTitle.text = resources.getString(R.string.on_demand_channels_title)
            toolbarNav.toolbarSearch.visibility = View.GONE

            musicCastsJumpBackInSeeAll.setOnClickListener {
                val bundle = Bundle()
                bundle.putString(
                    "title",
                    resources.getString(R.string.on_demand_channels_jump_back_in_title)
                )
                // The See All screen reads its items from ViewAllRepository under this key, so it
                // must match the key given to setItems. Both See All handlers share it, and each
                // click overwrites the stored items just before navigating.
                bundle.putString("items_key", "MUSIC CASTS")

                // Reads the view model's list at click time, so it holds the latest emission from
                // loadMusicCastsInProgress, or an empty list before the first one.
                ViewAllRepository.setItems(
                    "MUSIC CASTS",
                    SearchModelConverter.convertMusicCastsToSearchDynamicModel(
                        musicCastsViewModel.musicCastsJumpBackIn
                    )
                )
                findNavController().navigate(
                    R.id.action_music_casts_to_seeall,
                    bundle
                )
            }

            binding.musicCastsJumpBackInRecyclerview.layoutManager =
                GridLayoutManager(requireActivity(), 2)
            binding.musicCastsJumpBackInRecyclerview.adapter = musicCastsJumpBackInAdapter
            // Jump-back-in items are held as search models, so each is converted back with
            // SearchModelConverter before being parcelled for the show screen.
            musicCastsJumpBackInAdapter.setOnItemClicked { item ->
                val bundle = Bundle().apply {
                    putParcelable("music_cast_key", SearchModelConverter.convertToMusicCast(item))
                }
                findNavController().navigate(R.id.action_music_casts_to_music_casts_show, bundle)
            }

            musicCastsBookmarkedSeeAll.setOnClickListener {
                val bundle = Bundle()
                bundle.putString(
                    "title",
                    resources.getString(R.string.on_demand_channels_followed_title)
                )
                bundle.putString("items_key", "MUSIC CASTS")

                // Uses the bookmarked list last stored by setupMusicCastsBookmarked.
                ViewAllRepository.setItems(
                    "MUSIC CASTS",
                    SearchModelConverter.convertMusicCastsToSearchDynamicModel(
                        musicCastsViewModel.musicCastsBookmarked
                    )
                )
                findNavController().navigate(
                    R.id.action_music_casts_to_seeall,
                    bundle
                )
            }
            musicCastsBookmarkedRecyclerview.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = musicCastsBookmarkedAdapter
                // Bookmarked items are already ChannelOnDemandModel and are parcelled as is. The
                // controller is looked up through the activity's nav_host_container view, so the
                // context must be a MainActivity.
                musicCastsBookmarkedAdapter.setOnPressed { item ->
                    val navController = Navigation.findNavController(
                        this@MusicCastsFragment.context as MainActivity,
                        R.id.nav_host_container
                    )
                    val bundle = Bundle().apply {
                        putParcelable("music_cast_key", item)
                    }
                    navController.navigate(R.id.action_music_casts_to_music_casts_show, bundle)
                }
            }

            musicCastsRecyclerview.apply {
                // Rows wrap onto new lines and items are packed toward the start of each line.
                val layoutManager = FlexboxLayoutManager(requireContext())
                layoutManager.flexDirection = FlexDirection.ROW
                layoutManager.flexWrap = FlexWrap.WRAP
                layoutManager.justifyContent = JustifyContent.FLEX_START
                this.layoutManager = layoutManager
                this.adapter = musicCastsAdapter
                // Catalog entries are network response objects, converted with ModelConverter
                // before being parcelled under the same key the other two lists use.
                musicCastsAdapter.setOnPressed { item ->
                    val bundle = Bundle().apply {
                        putParcelable(
                            "music_cast_key",
                            ModelConverter().convertChannelOnDemandResponseToModel(item)
                        )
                    }
                    findNavController().navigate(R.id.action_music_casts_to_music_casts_show, bundle)
                }
            }

            binding.playerSpacer.visibility = View.VISIBLE
        }
        // Both loads start only after the adapters are attached and the click handlers set,
        // because their callbacks write to the binding and adapters.
        loadMusicCastsInProgress()
        loadMusicCasts()
    }

    private fun loadMusicCastsInProgress() {
        // Each emission of the in-progress query sets bookmarked to false on every item in place,
        // before the list is stored and shown. Errors are only logged, which ends the subscription
        // and leaves the section as it was.
        musicCastsViewModel
            .getMusicCastsInProgress(
                AppDatabase.getDatabase(requireActivity().applicationContext),
                last30Days
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { musicCastsResponse ->
                    musicCastsResponse.forEach { it.bookmarked = false }
                    setupMusicCastsInProgress(musicCastsResponse)
                },
                { e ->
                    Timber.d("Error: " + e.localizedMessage)
                }
            ).addTo(disposable)
    }

    private fun loadMusicCasts() {
        // The bookmarked query is a Flowable, so every emission redraws the bookmarked section and
        // recomputes the remaining catalog section too.
        musicCastsViewModel
            .getMusicCastsBookmarked(AppDatabase.getDatabase(requireActivity().applicationContext))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { musicCastsResponse ->
                    setupMusicCastsBookmarked(musicCastsResponse)
                    // Bookmarks are converted to the response type and matched against catalog
                    // entries by id alone. For example, catalog ids 1, 2 and 3 with bookmark id 2
                    // leave 1 and 3 in the lower section.
                    val bookmarksResponse = musicCastsResponse.map {
                        ModelConverter().convertChannelOnDemandModelToResponse(it)
                    }
                    // Keep only the music casts that are not bookmarked
                    val remainingMusicCastsResponse = musicCastsViewModel.getMusicCasts().filter { onDemand ->
                        bookmarksResponse.none {
                            it.id == onDemand.id
                        }
                    }
                    setupMusicCasts(remainingMusicCastsResponse)
                },
                { e ->
                    Timber.d("Error: " + e.localizedMessage)
                }
            ).addTo(disposable)
    }

    private fun setupMusicCastsInProgress(musicCastsJumpBackIn: List<ChannelOnDemandModel>) {
        // Stored first so the See All click sends exactly what the adapter shows. An empty list
        // hides the whole section.
        musicCastsViewModel.musicCastsJumpBackIn = musicCastsJumpBackIn
        binding.musicCastsJumpBackInLayout.visibility =
            if (musicCastsJumpBackIn.isNotEmpty()) View.VISIBLE else View.GONE
        binding.musicCastsJumpBackInSeeAll.visibility =
            if (musicCastsJumpBackIn.size > maxSeeAll) View.VISIBLE else View.GONE
        musicCastsJumpBackInAdapter.updateAdapter(
            SearchModelConverter.convertMusicCastsToSearchDynamicModel(
                musicCastsJumpBackIn
            )
        )
    }

    private fun setupMusicCastsBookmarked(musicCastsBookmarked: List<ChannelOnDemandModel>) {
        // Same pattern as the in-progress section; here the adapter takes the database models
        // directly, without conversion.
        musicCastsViewModel.musicCastsBookmarked = musicCastsBookmarked
        binding.musicCastsBookmarkedLayout.visibility =
            if (musicCastsBookmarked.isNotEmpty()) View.VISIBLE else View.GONE
        binding.musicCastsBookmarkedSeeAll.visibility =
            if (musicCastsBookmarked.size > maxSeeAll) View.VISIBLE else View.GONE
        musicCastsBookmarkedAdapter.initAdapter(musicCastsBookmarked)
    }

    private fun setupMusicCasts(remainingMusicCastsResponse: List<ChannelsResponse.OnDemandChannel>) {
        // No See All link here; the section is hidden only when the filtered catalog is empty, for
        // example when no catalog is stored in preferences.
        binding.musicCastsLayout.visibility =
            if (remainingMusicCastsResponse.isNotEmpty()) View.VISIBLE else View.GONE
        musicCastsAdapter.initAdapter(remainingMusicCastsResponse)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions are tied to the view; onViewCreated subscribes again for a new view.
        disposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose, the composite cannot be reused, since anything added later is disposed at
        // once. That is acceptable here because no new view is created once the fragment is
        // destroyed.
        disposable.dispose()
    }

}
