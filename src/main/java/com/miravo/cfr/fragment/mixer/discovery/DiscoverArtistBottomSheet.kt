/*
 * Shows a full-height, expanded bottom sheet that splits a passed-in artist list into artists
 * whose format id matches the one given and all the rest, each shown through its own
 * DiscoveryAdapter. Arguments are read in onViewCreated through loadPayload, and setArtists then
 * rebuilds the lists, the toggle and the click handlers on every onResume. Selection state is kept
 * in DiscoverArtistAudio under mKey. The mix-in toggle selects or clears all matching artists at
 * once, but only when SubscriptionStatus.subscribed() is true; otherwise a subscription dialog
 * opens. Dismissing the sheet notifies the optional callback.
 */
package com.miravo.cfr.fragment.mixer.discovery

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.miravo.cfr.R
import com.miravo.cfr.databinding.BottomsheetDiscoverArtistBinding
import com.miravo.cfr.fragment.SubscriptionRequiredModalFragment
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.clip.audio.DiscoverArtistAudio
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The callback is optional; when it is null, dismissing simply closes the sheet.
 */
class DiscoverArtistBottomSheet(val callback: DiscoverArtistBottomSheetCallback? = null): BottomSheetDialogFragment() {
    private lateinit var binding: BottomsheetDiscoverArtistBinding
    private lateinit var viewModel: DiscoverArtistsViewModel
    private lateinit var discoverAdapter: DiscoveryAdapter
    private lateinit var similarAdapter: DiscoveryAdapter
    /**
     * Names the selection set in DiscoverArtistAudio and is passed to both adapters; it stays
     * empty if the arguments lack "key".
     */
    private var mKey: String = ""
    private var mFormatId: String = ""
    private var mArtistList: List<DiscoverArtistResponse.ArtistModel> = emptyList()
    /**
     * This list and the next split mArtistList by format id in setArtists, and both stay empty
     * when mArtistList is empty.
     */
    private var mSimilarToStationList: List<DiscoverArtistResponse.ArtistModel> = emptyList()
    private var mDissimilarToStationList: List<DiscoverArtistResponse.ArtistModel> = emptyList()

    override fun onStart() {
        super.onStart()
        (requireView().parent as? ViewGroup)?.layoutParams?.height =
            ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so adapter contents and handlers are set again after returning
        // from an artist dialog or the subscription dialog.
        setArtists()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        // Expands the sheet as soon as it shows, and skipCollapsed makes a downward drag hide it
        // instead of stopping at the collapsed height.
        dialog?.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val sheetInternal: FrameLayout? = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<View>
            if (sheetInternal != null) {
                behavior = BottomSheetBehavior.from(sheetInternal)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
        viewModel = ViewModelProvider(this).get(DiscoverArtistsViewModel::class.java)
        similarAdapter = DiscoveryAdapter()
        discoverAdapter = DiscoveryAdapter()

        binding = BottomsheetDiscoverArtistBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing here goes through onDismiss, so the callback fires for the close button too.
        binding.discoverCloseFab.setOnClickListener { view.run { dialog?.dismiss() } }
        loadPayload()
    }

    private fun loadPayload() {
        // If the artists_list cast throws, for example on a missing entry, the exception is
        // swallowed: mKey and mFormatId keep what was already read and mArtistList stays empty.
        try {
            arguments?.apply {
                mKey = getString("key") ?: ""
                mFormatId = getString("format_id") ?: ""
                mArtistList = getParcelableArrayList<DiscoverArtistResponse.ArtistModel>("artists_list") as ArrayList<DiscoverArtistResponse.ArtistModel>
            }
        } catch (e: Exception) {
        }
    }

    private fun setArtists() {
        var hasSimilarToStation = false
        // With no artists, hasSimilarToStation stays false, which hides the toggle and the
        // separator, and neither adapter is initialised.
        if (!mArtistList.isNullOrEmpty()) {
            hasSimilarToStation = hasSimilarToStation(mFormatId, mArtistList.toList())
            mSimilarToStationList = getSimilarToStation(true, mArtistList.toList())
            mDissimilarToStationList = getSimilarToStation(false, mArtistList.toList())
        }

        binding.itemAutoMix.run {
            // Shows selected only when every matching artist is already selected in
            // DiscoverArtistAudio and the user is subscribed.
            var selectedDrawable = if(isSimilarToStation() && SubscriptionStatus.subscribed()) ResourcesCompat.getDrawable(resources, R.drawable.selected, null)
            else ResourcesCompat.getDrawable(resources, R.drawable.unselected, null)
            simpleButtonDrawable.setImageDrawable(selectedDrawable)
            simpleButtonDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.primary_purple))
            simpleButtonText.setAllCaps(true)
            simpleButtonText.setTextAppearance(R.style.FontLabel_Heavy)
            simpleButtonText.setTextColor(resources.getColor(R.color.text_color, null))
            simpleButtonText.text = resources.getString(R.string.discover_mixin_newartists)
            root.setOnClickListener {
                if(SubscriptionStatus.subscribed()) {
                    // The image is chosen from the state before flipping, so it matches the value
                    // then passed on. For example, if all are selected, isSimilarToStation() is
                    // true, so the unselected image is shown and setSimilarToStation(false) clears
                    // them all.
                    selectedDrawable = if(!isSimilarToStation()) ResourcesCompat.getDrawable(resources, R.drawable.selected, null)
                    else ResourcesCompat.getDrawable(resources, R.drawable.unselected, null)
                    simpleButtonDrawable.setImageDrawable(selectedDrawable)
                    setSimilarToStation(!isSimilarToStation())
                } else {
                    showSubscriptionRequiredDialog()
                }
            }
            // Hidden when no artist has the station's format id.
            root.visibility = if(!hasSimilarToStation) View.GONE else View.VISIBLE
        }
        binding.discoverySeparatorOne.visibility = if(!hasSimilarToStation) View.GONE else View.VISIBLE

        binding.discoverSimilarArtistRecyclerview.run {
            adapter = similarAdapter
        }
        similarAdapter.artistOnClick = {
            DiscoverArtistDialog.createInstance(it).run {
                show(this@DiscoverArtistBottomSheet.requireActivity().supportFragmentManager, tag)
            }
        }
        // Checking a single matching artist recomputes the toggle image from the stored selection,
        // so the toggle reads selected only while every matching artist is selected.
        similarAdapter.artistOnChecked = {
            if(SubscriptionStatus.subscribed()) {
                binding.itemAutoMix.run {
                    val selectedDrawable =
                        if (isSimilarToStation() && SubscriptionStatus.subscribed()) ResourcesCompat.getDrawable(binding.discoverSimilarArtistRecyclerview.resources, R.drawable.selected, null)
                        else ResourcesCompat.getDrawable( binding.discoverSimilarArtistRecyclerview.resources, R.drawable.unselected, null)
                    simpleButtonDrawable.setImageDrawable(selectedDrawable)
                }
            } else {
                showSubscriptionRequiredDialog()
            }
        }

        binding.discoverArtistRecyclerview.run {
            adapter = discoverAdapter
        }

        discoverAdapter.artistOnClick = {
            DiscoverArtistDialog.createInstance(it).run {
                show(this@DiscoverArtistBottomSheet.requireActivity().supportFragmentManager, tag)
            }
        }
        // Artists of other formats need only the subscription check and do not affect the toggle.
        discoverAdapter.artistOnChecked = {
            if(!SubscriptionStatus.subscribed()) {
                showSubscriptionRequiredDialog()
            }
        }
        // Each adapter receives items only when its list is non-empty, along with the key and the
        // current subscription flag.
        if(mSimilarToStationList.isNotEmpty()) similarAdapter.initAdapter(mKey, mSimilarToStationList, SubscriptionStatus.subscribed())
        if(mDissimilarToStationList.isNotEmpty()) discoverAdapter.initAdapter(mKey, mDissimilarToStationList,  SubscriptionStatus.subscribed())
    }

    private fun hasSimilarToStation(formatId: String, items: List<DiscoverArtistResponse.ArtistModel>): Boolean {
        // Returns true at the first artist whose format id equals formatId, and false for an empty
        // list.
        items.forEach { if (it.stationFormat.id == formatId) return true }
        return false
    }

    /**
     * Returns true if every matching id is in the stored selection. For example, selected {a,b}
     * with matches [a,b,c] gives false, and an empty match list gives true.
     */
    private fun isSimilarToStation(): Boolean {
        val list = DiscoverArtistAudio.GetSelected(mKey)
        mSimilarToStationList.forEach {
            if(!list.contains(it.id)) return false
        }
        return true
    }

    /**
     * Writes the same value for every matching id, then refreshes only similarAdapter, because the
     * other list's artists are not touched.
     */
    private fun setSimilarToStation(isSimilar: Boolean) {
        mSimilarToStationList.forEach {
            DiscoverArtistAudio.SetSelected(mKey, it.id, isSimilar)
        }
        similarAdapter.refreshAdapter(mKey, SubscriptionStatus.subscribed())
    }

    private fun getSimilarToStation(isSimilar: Boolean, items: List<DiscoverArtistResponse.ArtistModel>): List<DiscoverArtistResponse.ArtistModel> {
        return mutableListOf<DiscoverArtistResponse.ArtistModel>().apply {
            for (item in items) {
                // With isSimilar true this keeps items whose format id equals mFormatId; with
                // false it keeps all the others, so the two calls partition the input.
                if(isSimilar && item.stationFormat.id == mFormatId || !isSimilar && item.stationFormat.id != mFormatId) {
                    if(isSimilar) {
                        // This changes the label on the shared ArtistModel object itself, because
                        // toList() copies only the list and not its items.
                        item.stationFormat.label = resources.getString(R.string.discover_similar_artists)
                        this.add(item)
                    } else {
                        this.add(item)
                    }
                }
            }
        }
    }

    private fun showSubscriptionRequiredDialog() {
        // Show dialog with required subscription
        SubscriptionRequiredModalFragment().newInstance(
            resources.getString(R.string.subscription_required_want_more_control_title),
            resources.getString(R.string.subscription_required_want_more_control_body),
            resources.getString(R.string.subscribe_source_mixer)
        ).run { show(this@DiscoverArtistBottomSheet.requireActivity().supportFragmentManager, tag) }
    }

    /**
     * Notifies the callback on every dismissal, whatever caused it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDiscoverArtistBottomSheetComplete()
    }
}
