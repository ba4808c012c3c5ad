/*
 * Builds the mixer's main screen. It shows three audio-source cards (discover artists, Twitter and
 * shortcasts), each marked checked or unchecked, and a list of favorite stations read from
 * preferences as a JSON array. Once the view exists, onEnable refreshes every card and the list,
 * then asks MixerViewModel whether it holds artist data. Only when it does not does the screen
 * fetch artists over the network; onDiscoveredResult stores the reply in the view model and
 * reveals the discover card if the reply is marked live. While the fragment is resumed, a
 * preference observer watches the favorite-stations key and rebuilds just the station list.
 */
package com.miravo.cfr.fragment.mixer

import android.os.Bundle
import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.adapter.GlobalCoverContentRecyclerViewAdapter
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.fragment.mixer.discovery.DiscoverArtistBottomSheet
import com.miravo.cfr.fragment.mixer.discovery.DiscoverArtistBottomSheetCallback
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkDiscoverArtistInterface
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.clip.audio.DiscoverArtistAudio
import com.miravo.clip.audio.ShortcastAudio
import com.miravo.clip.audio.TwitterAudio
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences

import org.json.JSONArray

/**
 * The fragment is its own callback for the bottom sheet, the artist request and preference
 * changes, so each of them routes back into the views assigned in onCreateView.
 */
class GlobalCoverContentFragment : BaseFragment(), DiscoverArtistBottomSheetCallback,
    NetworkDiscoverArtistInterface, PreferenceChangeObserver.OnPreferenceChangeListener {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so the artist response outlives
     * configuration changes.
     */
    private lateinit var viewModel: MixerViewModel
    private lateinit var mView: View
    private lateinit var mDiscoverArtistsSource: CardView
    private lateinit var mTwitterAudioSource: CardView
    private lateinit var mShortcastsAudioSource: CardView
    private lateinit var mStationContentTitle: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mGlobalCoverContentRecyclerViewAdapter: GlobalCoverContentRecyclerViewAdapter
    /**
     * Stays null until the first artist request and is kept so that onDestroy can close its
     * connection.
     */
    private var networkController: NetworkController? = null

    /**
     * Replaced on each onResume, after the previous observer has been unregistered.
     */
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null

    companion object {
        fun create(bundle: Bundle): GlobalCoverContentFragment {
            val fragment = GlobalCoverContentFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned in onCreate, before onCreateView and onEnable read it.
        viewModel = ViewModelProvider(this).get(MixerViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_global_cover_content, container, false)

        val settings: ImageView = mView.findViewById(R.id.action_icon_left)
        settings.setOnClickListener{ getMainActivity().displaySettingsNewFragment(Bundle()) }

        // The debug long-press is attached only if logging is enabled when the view is built;
        // changing that setting later has no effect until the view is recreated.
        if (AppPreferences.GetAppLoggingEnabled()) {
            settings.setOnLongClickListener {
                getMainActivity().displayDebugFragment(Bundle())
                true
            }
        }

        mDiscoverArtistsSource = mView.findViewById(R.id.global_artist_mixer_audio_source)
        mTwitterAudioSource = mView.findViewById(R.id.global_twiter_mixer_audio_source)
        mShortcastsAudioSource = mView.findViewById(R.id.global_shortcasts_audio_source)
        mStationContentTitle = mView.findViewById(R.id.station_content_title)
        mRecyclerView = mView.findViewById(R.id.favorites_list)
        // A span count of 1 lays the favorites out as a single vertical column.
        val layoutManager = GridLayoutManager(mView.context, 1)
        mRecyclerView.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
        // The !! makes a missing divider drawable fail here at once rather than later.
        dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(
                requireContext(),
                    R.drawable.my_stations_divider
                )!!
            )
        mRecyclerView.addItemDecoration(dividerItemDecoration)
        mGlobalCoverContentRecyclerViewAdapter = GlobalCoverContentRecyclerViewAdapter()
        mRecyclerView.setAdapter(mGlobalCoverContentRecyclerViewAdapter)

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onEnable must run after every lateinit view above has been assigned, because it reads
        // all of them.
        onEnable()
    }

    override fun onResume() {
        super.onResume()
        // The observer is registered here and released in onStop, so preference-driven refreshes
        // arrive only from resume until stop.
        registerSharedPreferenceChangeListener()
    }

    override fun onStop() {
        super.onStop()
        unregisterSharedPreferenceChangeListener()
    }

    override fun onEnable() {
        initializeState()
        getMainActivity().updateState()
        getMainActivity().showPlayer()

        // The network fetch happens only while the view model holds no response.
        if (viewModel.makeArtistNetworkCall()) discoverArtistsNetworkCall()
    }

    private fun discoverArtistsNetworkCall() {
        val appClipEndPoint = "https://storage.googleapis.com/example-assets/"
        val apiClient = NetworkClient.create(
            appClipEndPoint,
            getMainActivity(),
            null,
            null,
            resources.getString(R.string.app_api_version),
            true
        )
        // Each call creates a new controller and replaces the reference, so onDestroy closes only
        // the latest one.
        networkController = NetworkController(apiClient)
        // The result arrives through onDiscoveredResult or onDiscoverException on this fragment.
        networkController?.getDiscoveredArtists(this, resources.getString(R.string.app_city))
    }

    /**
     * Shows exactly one of the checked and unchecked markers. INVISIBLE, unlike GONE, keeps the
     * hidden marker's space, so the card does not shift when its state flips.
     */
    private fun initializeState(audioSource: CardView, isSelected: Boolean, title: String?) {
        audioSource.findViewById<View>(R.id.mixer_unchecked).setVisibility(
            if (isSelected) View.INVISIBLE else View.VISIBLE
        )
        audioSource.findViewById<View>(R.id.mixer_checked).setVisibility(if (isSelected) View.VISIBLE else View.INVISIBLE)
        val title2 = audioSource.findViewById<TextView>(R.id.mixer_title)
        title2.text = title
    }

    private fun initializeDiscoveryState() {
        // A card counts as selected when the list is not empty: a size of 2 gives the checked
        // marker, and a size of 0 gives the unchecked one.
        val isSelected = DiscoverArtistAudio.GetSelected("").size > 0
        val title: String? = resources.getString(R.string.mixer_discover_artist_source_title)
        initializeState(mDiscoverArtistsSource, isSelected, title)
        mDiscoverArtistsSource.setOnClickListener {
                mDiscoverArtistsSource.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // The sheet gets this fragment as its callback; when it completes,
                // onDiscoverArtistBottomSheetComplete runs this method again to refresh the
                // checked state.
                val discoverArtistBottomSheet = DiscoverArtistBottomSheet(this@GlobalCoverContentFragment)
                val passBundle = Bundle()
                // The card can be tapped only while it is visible. The check at the end of this
                // method hides it unless artistIsLive, and that needs a stored response, so the !!
                // inside viewModel.artists has a value here.
                passBundle.putParcelableArrayList("KEY", viewModel.artists)
                discoverArtistBottomSheet.arguments = passBundle
                discoverArtistBottomSheet.show(getMainActivity().supportFragmentManager, discoverArtistBottomSheet.tag)
        }
        mDiscoverArtistsSource.setCardBackgroundColor(ContextCompat.getColor(Preferences.GetContext(),
            R.color.color_dark_blue
        ))
        val animationView = mDiscoverArtistsSource.findViewById<LottieAnimationView>(R.id.mixer_icon)
        animationView.setAnimation(R.raw.discover_animated_icon)
        animationView.playAnimation()
        animationView.visibility = View.VISIBLE

        // This only ever hides the card; onDiscoveredResult is the one place that shows it again.
        if (!viewModel.artistIsLive()) mDiscoverArtistsSource.visibility = View.GONE
    }

    private fun initializeTwitterState() {
        // Selected when at least one existing handle is returned.
        val isSelected = TwitterAudio.GetExistingUserHandles(true).size > 0
        val title: String? = resources.getString(R.string.mixer_twitter_audio_source_title)
        initializeState(mTwitterAudioSource, isSelected, title)

        mTwitterAudioSource.setOnClickListener {
            mTwitterAudioSource.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            (requireActivity() as MainActivity).displayTwitterFragment(Bundle())
        }
    }

    private fun initializeShortcastsState() {
        // Selected when at least one enabled shortcast is returned.
        val isSelected = ShortcastAudio.GetEnabledShortcasts("").size > 0
        val title: String? = resources.getString(R.string.mixer_shortcasts_audio_source_title)
        initializeState(mShortcastsAudioSource, isSelected, title)

        mShortcastsAudioSource.setOnClickListener {
            mShortcastsAudioSource.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            val lMainActivity = requireActivity() as MainActivity
            lMainActivity.displayShortcastsCategoryFragment(Bundle())
        }
    }

    private fun initializeStationState() {
        // Any exception from parsing or from the adapter is swallowed, so the title and list stay
        // as they were.
        try {
            val favoriteStationsString = AppPreferences.GetFavoriteStations()
            // A null or empty stored string becomes an empty array instead of a parse error, which
            // then hides the title.
            val favoriteStations: JSONArray = if (TextUtils.isEmpty(favoriteStationsString)) {
                JSONArray()
            } else {
                JSONArray(favoriteStationsString)
            }
            // The title appears only when at least one favorite exists, but the adapter receives
            // the array in both cases, including when it is empty.
            if (favoriteStations.length() == 0) {
                mStationContentTitle.visibility = View.GONE
            } else {
                mStationContentTitle.visibility = View.VISIBLE
            }
            mGlobalCoverContentRecyclerViewAdapter.setFavoriteStations(favoriteStations, getMainActivity())
        } catch (e: Exception) {

        }
    }

    /**
     * The four steps are independent of each other; each one reads its own stored state and
     * updates its own view.
     */
    private fun initializeState() {
        initializeDiscoveryState()
        initializeTwitterState()
        initializeShortcastsState()
        initializeStationState()
    }

    private fun registerSharedPreferenceChangeListener() {
        // Only this one key is watched, and it matches the single branch in onPreferenceChanged.
        val favoritesListPreferenceKey = hashSetOf<String>()
        favoritesListPreferenceKey.add("favorite_stations")
        // Unregistering first keeps at most one observer from this fragment active.
        unregisterSharedPreferenceChangeListener()
        mPreferenceChangeObserver = PreferenceChangeObserver(requireContext(), favoritesListPreferenceKey, this)
    }

    private fun unregisterSharedPreferenceChangeListener() {
        mPreferenceChangeObserver?.unregisterListener()
    }

    override fun onPreferenceChanged(key: String, newValue: String) {
        // Other keys are ignored, and a favorites change rebuilds only the station list, not the
        // source cards.
        when(key) {
            "favorite_stations" -> initializeStationState()
        }
    }

    override fun onDiscoveredResult(response: DiscoverArtistResponse.Response) {
        // This can show the card but never hides it, so a non-live reply leaves the card's
        // visibility as it was.
        viewModel.setArtists(response)
        if (viewModel.artistIsLive()) mDiscoverArtistsSource.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        networkController?.destroyConnection()
    }

    override fun onDiscoverArtistBottomSheetComplete() {
        // Refreshes the discover card after the sheet closes, and any exception is dropped.
        try { initializeDiscoveryState() } catch (e: java.lang.Exception) { }
    }

    override fun onDiscoverException(error: Throwable) {
    }
}
