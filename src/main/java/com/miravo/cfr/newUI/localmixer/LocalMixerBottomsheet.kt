/*
 * Shows a full-height bottom sheet where the user picks audio sources for one station, using the
 * "key" string and "station" JSON from the fragment arguments. onViewCreated parses the arguments
 * and sets up three RecyclerViews that share one divider and all send clicks to
 * onAudioSourceClicked. onResume then fills them: fixed sources in the first list, then formats
 * split between a main list and a collapsible "more" list, depending on whether preferred formats
 * are saved. A click opens a child sheet for discover-artist or shortcasts, shows a subscription
 * prompt, or records the first format for this key when commercials are skipped. The child sheets
 * call back here, which either rebuilds every list or only redraws the first one.
 */
package com.miravo.cfr.newUI.localmixer

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentLocalMixerBinding
import com.miravo.cfr.fragment.ShortcastsCategoryFragmentCallback
import com.miravo.cfr.fragment.SubscriptionRequiredModalFragment
import com.miravo.cfr.fragment.mixer.MixerViewModel
import com.miravo.cfr.fragment.mixer.discovery.DiscoverArtistBottomSheet
import com.miravo.cfr.fragment.mixer.discovery.DiscoverArtistBottomSheetCallback
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.newUI.shortcasts.ShortcastsCategoryFragment
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.clip.audio.DiscoverArtistAudio
import com.miravo.clip.audio.SecureAudio
import com.miravo.clip.utility.General
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both callback interfaces of the child sheets that onAudioSourceClicked opens, passing
 * itself to their constructors.
 */
class LocalMixerBottomsheet : BottomSheetDialogFragment(),
    DiscoverArtistBottomSheetCallback,
    ShortcastsCategoryFragmentCallback {
    private lateinit var binding: FragmentLocalMixerBinding
    /**
     * Key for this mixer. It is forwarded to each adapter and child sheet and used to read and
     * write the formats saved in AppPreferences, and it is assigned only when arguments exist.
     */
    private lateinit var mKey: String
    /**
     * Parsed station object. An empty "station" string gives an empty JSONObject, so every lookup
     * on it falls back to its default.
     */
    private lateinit var mStation: JSONObject
    /**
     * The station's format id, read only to forward it to the discover-artist sheet.
     */
    private lateinit var mFormatId: String
    private lateinit var mFormatsAdapter: LocalMixerAdapter
    private lateinit var mCategoriesAdapter: LocalMixerAdapter
    private lateinit var mCategoriesMoreAdapter: LocalMixerAdapter
    /**
     * When false, a subscriber's click on an ordinary format entry falls through every branch of
     * onAudioSourceClicked and does nothing.
     */
    private var skipCommercials = false
    /**
     * Scoped to this fragment and set in onCreate; its artists list is handed to the
     * discover-artist sheet.
     */
    private var viewModel: MixerViewModel? = null
    /**
     * Station name and logo URL from the arguments, empty strings when missing, used for the title
     * and header image.
     */
    private var currentStation = ""
    private var stationLogoUrl = ""

    override fun onStart() {
        super.onStart()
        // Sets the height in the parent's layout params to MATCH_PARENT; if the view's parent is
        // not a ViewGroup, nothing is changed.
        val parent = requireView().parent as? ViewGroup ?: return
        val params = parent.layoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onResume() {
        super.onResume()

        // Rebuilds every list on each resume, so subscription status, the cached discover response
        // and preferred formats are read again. The adapters already exist by then because
        // onViewCreated runs before onResume.
        setStationAudioSources()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(MixerViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The listener runs once the dialog is shown, when the internal sheet view can be found.
        // It opens the sheet fully expanded, and skipCollapsed makes a downward drag skip the
        // collapsed state.
        dialog?.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog

            val sheetInternal: FrameLayout? =
                d.findViewById(com.google.android.material.R.id.design_bottom_sheet)

            sheetInternal?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }

        // Inflate the layout for this fragment
        binding = FragmentLocalMixerBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.actionIconRight.setOnClickListener { dialog?.dismiss() }

        // loadPayload fills stationLogoUrl and currentStation, so it must run before the image
        // load and title below.
        loadPayload()
        initializeControls()

        // Cross-fades the logo in over 500 ms, showing the unavailable image while loading and on
        // failure.
        Glide.with(this)
            .load(stationLogoUrl)
            .placeholder(R.drawable.image_unavailable)
            .error(R.drawable.image_unavailable)
            .transition(DrawableTransitionOptions.withCrossFade(500))
            .into(binding.stationImage)

        binding.titleTop.text = getString(R.string.mixer_top_title, currentStation)
    }

    /**
     * Reads "key" and "station" from the arguments; with no arguments nothing is assigned. Any
     * exception, such as malformed station JSON, is swallowed, so assignment stops at the failing
     * step.
     */
    private fun loadPayload() {
        try {
            val arguments = this.arguments

            if (arguments != null) {
                mKey = arguments.getString("key") ?: ""
                val _station = arguments.getString("station") ?: ""

                if (TextUtils.isEmpty(_station)) {
                    mStation = JSONObject()
                } else {
                    mStation = JSONObject(_station)
                }

                currentStation = General.GetText(mStation, "name") ?: ""
                stationLogoUrl = General.GetText(mStation, "small_logo_url") ?: ""

                // Passes "false" as the fallback; only a value equal to "true", ignoring case,
                // turns skipping on, and any other text gives false.
                skipCommercials = (General.GetText(mStation, "skip_commercials", "false") ?: "false").toBoolean()
                mFormatId = General.GetText(mStation, "format_id") ?: ""
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Creates the three adapters and routes every click to onAudioSourceClicked. The show-more row
     * starts hidden until setStationAudioSources finds extra formats.
     */
    private fun initializeControls() {
        binding.categoriesShowMore.setVisibility(View.GONE)

        val divider =
            DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
        val dividerDrawable: Drawable? = ContextCompat.getDrawable(
            requireActivity(),
            R.drawable.my_stations_divider
        )

        // One divider instance decorates all three lists; the !! throws if the drawable cannot be
        // loaded.
        divider.setDrawable(dividerDrawable!!)

        mFormatsAdapter = LocalMixerAdapter()
        val formatsRecyclerview = binding.formatsRecyclerview

        formatsRecyclerview.addItemDecoration(divider)
        formatsRecyclerview.adapter = mFormatsAdapter

        mFormatsAdapter.audioSourceOnClick = { localMixerAudioSource ->
            onAudioSourceClicked(
                localMixerAudioSource
            )
        }

        val categoriesRecyclerview = binding.categoriesRecyclerview

        categoriesRecyclerview.addItemDecoration(divider)

        mCategoriesAdapter = LocalMixerAdapter()

        categoriesRecyclerview.adapter = mCategoriesAdapter

        mCategoriesAdapter.audioSourceOnClick = { localMixerAudioSource ->
            onAudioSourceClicked(
                localMixerAudioSource
            )
        }


        val categoriesMoreRecyclerview = binding.categoriesMoreRecyclerview
        categoriesMoreRecyclerview.addItemDecoration(divider)

        mCategoriesMoreAdapter = LocalMixerAdapter()

        categoriesMoreRecyclerview.adapter = mCategoriesMoreAdapter

        mCategoriesMoreAdapter.audioSourceOnClick = { localMixerAudioSource ->
            onAudioSourceClicked(
                localMixerAudioSource
            )
        }
    }

    /**
     * Builds formatsList for fixed sources, categoriesList for the main formats and
     * categoriesMoreList for the collapsible rest, then hands each list to its adapter. An
     * exception while building is swallowed, so entries added before it stay and later ones are
     * missing.
     */
    private fun setStationAudioSources() {
        val formatsList = ArrayList<StationFormatListUtil.StationFormat>()
        val categoriesList = ArrayList<StationFormatListUtil.StationFormat>()
        val categoriesMoreList = ArrayList<StationFormatListUtil.StationFormat>()

        try {
            val shortcastsTitle =
                resources.getString(R.string.mixer_shortcasts_audio_source_title)

            // The shortcasts entry comes first. Its id "_SHORTCASTS" is a sentinel that
            // onAudioSourceClicked matches.
            formatsList.add(
                StationFormatListUtil.StationFormat(
                    shortcastsTitle,
                    "_SHORTCASTS",
                    "shortcasts",
                    false
                )
            )

            // The discover entry is added only when the cached response parses to a non-null
            // object with live set. If the cache yields null, Gson returns null and the entry is
            // left out.
            val savedArtistResponse = DiscoverArtistAudio.GetCachedAudios()
            val gson = Gson()

            val response =
                gson.fromJson(savedArtistResponse, DiscoverArtistResponse.Response::class.java)

            if (response != null && response.live) {
                val discoverTitle =
                    resources.getString(R.string.mixer_discover_artist_source_title)
                val imgName = R.raw.discover_animated_icon

                formatsList.add(
                    StationFormatListUtil.StationFormat(
                        discoverTitle,
                        "_DISCOVER_ARTIST",
                        "new_artists",
                        false,
                        imgName,
                        true
                    )
                )
            }

            val sameAsMyStations =
                resources.getString(R.string.mixer_same_as_station_audio_source_title)

            // If the station has no "name" key, an empty name is used.
            formatsList.add(
                StationFormatListUtil.StationFormat(
                    String.format(sameAsMyStations, mStation.optString("name")),
                    "_STATION",
                    "same_as_playing_station",
                    false,
                    0,
                    true
                )
            )

            val allAudioFormats = SecureAudio.GetAllFormats()
            val formatsPreferred = AppPreferences.GetPreferencesPreferredFormatsSelected()
            val formatListUtil: StationFormatListUtil = StationFormatListUtil()
            val formatsList_ = formatListUtil.getSelectableGenreList()

            // With no preferred formats, every format goes to the main list and the more list
            // stays empty, which keeps the show-more row hidden. Otherwise the preferred formats
            // fill the main list in preference order, and the other formats go to the more list.
            if (formatsPreferred.size == 0) {
                setFormats(allAudioFormats, formatsPreferred, formatsList_, categoriesList)
            } else {
                setSelectedPreferredFormats(allAudioFormats, formatsPreferred, categoriesList)

                setFormats(allAudioFormats, formatsPreferred, formatsList_, categoriesMoreList)
            }
        } catch (e: Exception) {
        }

        // Each rebuild resets the row to its collapsed look: the more list is hidden, and the
        // "show more" text is shown with its arrow.
        if (categoriesMoreList.size > 0) {
            binding.categoriesShowMore.setVisibility(View.VISIBLE)
            binding.categoriesMoreRecyclerview.setVisibility(View.GONE)
            binding.categoriesShowHideMoreText.text =
                resources.getString(R.string.mixer_show_more_formats_title)
            binding.categoriesShowMoreArrow.visibility = View.VISIBLE
            binding.categoriesShowLessArrow.visibility = View.GONE

            // The more list's own visibility serves as the toggle state; each click swaps the
            // text, the arrows and that visibility.
            binding.categoriesShowMore.setOnClickListener { v ->
                if (binding.categoriesMoreRecyclerview.visibility == View.VISIBLE) {
                    binding.categoriesShowHideMoreText.text =
                        resources.getString(R.string.mixer_show_more_formats_title)
                    binding.categoriesShowMoreArrow.visibility = View.VISIBLE
                    binding.categoriesShowLessArrow.visibility = View.GONE

                    binding.categoriesMoreRecyclerview.setVisibility(View.GONE)
                } else {
                    binding.categoriesShowHideMoreText.text =
                        resources.getString(R.string.mixer_show_less_formats_title)
                    binding.categoriesShowMoreArrow.visibility = View.GONE
                    binding.categoriesShowLessArrow.visibility = View.VISIBLE

                    binding.categoriesMoreRecyclerview.setVisibility(View.VISIBLE)

                    // Posted so the scroll runs after the newly visible list is laid out; it then
                    // scrolls over 750 ms to the show-more row's y position.
                    binding.mixerScrollView.post(java.lang.Runnable {
                        binding.mixerScrollView.smoothScrollTo(
                            0, binding.categoriesShowMore.y.toInt(), 750
                        )
                    })
                }
            }
        }

        // Each adapter receives the key, the station as a JSON string, its list and the
        // subscription flag read now. The host activity must be MainActivity, or the cast throws.
        mFormatsAdapter.initAdapter(
            mKey,
            mStation.toString(),
            formatsList,
            SubscriptionStatus.subscribed(),
            requireActivity() as MainActivity
        )

        mCategoriesAdapter.initAdapter(
            mKey,
            mStation.toString(),
            categoriesList,
            SubscriptionStatus.subscribed(),
            requireActivity() as MainActivity
        )

        mCategoriesMoreAdapter.initAdapter(
            mKey,
            mStation.toString(),
            categoriesMoreList,
            SubscriptionStatus.subscribed(),
            requireActivity() as MainActivity
        )
    }

    /**
     * Adds one entry per preferred id, in preference order, taking the label from the first format
     * with that id. Ids missing from formats are skipped, and a repeated preferred id is added
     * twice.
     */
    private fun setSelectedPreferredFormats(
        formats: JSONArray,
        formatsPreferred: List<String>,
        categoriesList: ArrayList<StationFormatListUtil.StationFormat>
    ) {
        for (f in formatsPreferred) {
            for (i in 0 until formats.length())
                if (f == (General.GetText(formats.getJSONObject(i), "id") ?: "")) {
                    var label = General.GetText(formats.getJSONObject(i), "label") ?: ""

                    // The third value lowercases the label with the default locale and turns each
                    // space into an underscore; for example, "Classic Rock" becomes
                    // "classic_rock".
                    categoriesList.add(
                        StationFormatListUtil.StationFormat(
                            label,
                            f,
                            label.lowercase(Locale.getDefault()).replace(" ".toRegex(), "_"),
                            false
                        )
                    )
                    break
                }
        }
    }

    /**
     * Fills one list with the non-preferred formats: first those in the selectable genre list, in
     * that list's order, then the remaining formats in the array's order. Example: formats
     * a,b,c,d, genre list c,a and preferred b give c, a, then d.
     */
    private fun setFormats(
        formats: JSONArray,
        formatsPreferred: List<String>,
        formatsList: List<StationFormatListUtil.StationFormat>,
        categoriesList: ArrayList<StationFormatListUtil.StationFormat>
    ) {
        setPreferredFormats(formats, formatsPreferred, formatsList, categoriesList)
        setRemainingFormats(formats, formatsPreferred, formatsList, categoriesList)
    }

    private fun setPreferredFormats(
        formats: JSONArray,
        formatsPreferred: List<String>,
        formatsList: List<StationFormatListUtil.StationFormat>,
        categoriesList: ArrayList<StationFormatListUtil.StationFormat>
    ) {
        for (f in formatsList) {
            for (i in 0 until formats.length())
                // Matches by id and stops at the first matching format. Preferred formats are left
                // out here because setSelectedPreferredFormats handles them.
                if ((General.GetText(formats.getJSONObject(i), "id") ?: "") == f.formatId) {
                    var s = General.GetText(formats.getJSONObject(i), "id") ?: ""
                    if (!formatsPreferred.contains(s)) {
                        var label = General.GetText(formats.getJSONObject(i), "label") ?: ""

                        categoriesList.add(
                            StationFormatListUtil.StationFormat(
                                label,
                                s,
                                label.lowercase(Locale.getDefault()).replace(" ".toRegex(), "_"),
                                false
                            )
                        )
                    }
                    break
                }
        }
    }

    private fun setRemainingFormats(
        formats: JSONArray,
        formatsPreferred: List<String>,
        formatsList: List<StationFormatListUtil.StationFormat>,
        formatsMoreList: ArrayList<StationFormatListUtil.StationFormat>
    ) {
        for (i in 0 until formats.length()) {
            var s = General.GetText(formats.getJSONObject(i), "id") ?: ""
            // Keeps only formats whose id is neither in the genre list nor preferred, so
            // setPreferredFormats and this method do not add the same id twice.
            if (!formatsList.any { f -> s == f.formatId || formatsPreferred.contains(s) }) {
                var label = General.GetText(formats.getJSONObject(i), "label") ?: ""

                formatsMoreList.add(
                    StationFormatListUtil.StationFormat(
                        label,
                        s,
                        label.lowercase(Locale.getDefault()).replace(" ".toRegex(), "_"),
                        false
                    )
                )
            }
        }
    }

    /**
     * Dispatches on the entry's id. The two sentinel ids open child sheets for everyone, while any
     * other id, "_STATION" included, first requires a subscription and then acts only when
     * skipCommercials is set.
     */
    private fun onAudioSourceClicked(localMixerAudioSource: StationFormatListUtil.StationFormat) {
        if (localMixerAudioSource.formatId == "_DISCOVER_ARTIST") {
            val fragment = DiscoverArtistBottomSheet(this)
            val b = Bundle()
            b.putString("key", mKey)
            b.putString("format_id", mFormatId)
            // viewModel is assigned in onCreate, before the view and its click handlers exist.
            b.putParcelableArrayList("artists_list", viewModel!!.artists)

            fragment.arguments = b
            fragment.show(
                (requireActivity() as MainActivity).supportFragmentManager,
                fragment.tag
            )
        } else if (localMixerAudioSource.formatId == "_SHORTCASTS") {
            val fragment = ShortcastsCategoryFragment(this)
            val b = Bundle()
            b.putString("key", mKey)
            fragment.arguments = b

            fragment.show(
                (requireActivity() as MainActivity).supportFragmentManager,
                fragment.tag
            )
        } else if (!SubscriptionStatus.subscribed()) {
            // Non-subscribers get a prompt instead of any format change.
            val fragment = SubscriptionRequiredModalFragment()
            val title =
                resources.getString(R.string.subscription_required_want_more_control_title)
            val body =
                resources.getString(R.string.subscription_required_want_more_control_body)
            val button =
                resources.getString(R.string.subscribe_source_mixer)

            val dialog = fragment.newInstance(title, body, button)
            dialog.show(requireActivity().supportFragmentManager, dialog.tag)
        } else if (skipCommercials) {
            // Formats already saved for this key. Only when none are saved does a click show the
            // alert, store this entry's id as the first format and redraw the fixed-source list;
            // after that, further clicks change nothing.
            val formats = AppPreferences.GetAudioFormatsAdded(mKey)

            if (formats.size == 0) {
                (requireActivity() as MainActivity).showAlert(
                    resources.getString(R.string.mixer_pick_a_format)
                )

                formats.add(localMixerAudioSource.formatId)
                AppPreferences.SetAudioFormatsAdded(mKey, formats)

                mFormatsAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Rebuilds every list, which reads the cached discover response again and so adds or drops the
     * discover entry.
     */
    override fun onDiscoverArtistBottomSheetComplete() {
        setStationAudioSources()
    }

    /**
     * Only redraws the fixed-source list with its existing entries; no list is rebuilt.
     */
    override fun onShortcastsCategoryFragmentComplete() {
        mFormatsAdapter.notifyDataSetChanged()
    }
}
