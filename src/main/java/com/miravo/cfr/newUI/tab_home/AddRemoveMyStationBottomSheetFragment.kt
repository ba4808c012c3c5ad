/*
 * Shows a bottom sheet asking whether to add a station to the user's stations or remove it, and
 * records the choice in the local database. The isFavorite flag sets the question text, the
 * confirm button's label and colour, and the bookmarked value written for the station's feed code.
 * Confirming writes the value, then runs the caller's callback and closes the sheet. Cancel only
 * closes it.
 */
package com.miravo.cfr.newUI.tab_home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.miravo.cfr.R
import com.miravo.cfr.databinding.BottomSheetRemoveFavoriteBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.utility.database.AppDatabase
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddRemoveMyStationBottomSheetFragment : BottomSheetDialogFragment {

    private val station: SearchDynamicModel
    /**
     * True means the station is already bookmarked, so the sheet offers removal and confirming
     * writes false. The constructor defaults it to false.
     */
    private val isFavorite: Boolean
    /**
     * Called only after the upsert returns and before dismissal, so the caller sees the updated
     * database state.
     */
    private val onActionConfirmed: () -> Unit

    companion object {
        const val TAG = "AddRemoveMyStationBottomSheetFragment"
    }

    constructor(
        station: SearchDynamicModel,
        isFavorite: Boolean = false,
        onActionConfirmed: () -> Unit
    ) {
        this.station = station
        this.isFavorite = isFavorite
        this.onActionConfirmed = onActionConfirmed
    }

    private var _binding: BottomSheetRemoveFavoriteBinding? = null
    /**
     * Throws if read outside the window from onCreateView to onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = BottomSheetRemoveFavoriteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isFavorite) {
            binding.tvRemoveQuestion.text =
                requireContext().getString(R.string.remove_station_question, station.title)

            binding.btnRemoveFromStations.text =
                requireContext().getString(R.string.remove_from_my_stations)

            binding.btnRemoveFromStations.setTextColor(requireContext().getColor(R.color.color_faidr_red))
        } else {
            binding.tvRemoveQuestion.text =
                requireContext().getString(R.string.add_station_question, station.title)

            binding.btnRemoveFromStations.text =
                requireContext().getString(R.string.add_to_my_stations)

            binding.btnRemoveFromStations.setTextColor(requireContext().getColor(R.color.color_vivid_blue))
        }

        binding.btnRemoveFromStations.setOnClickListener {
            // The coroutine belongs to the fragment's lifecycleScope, so it is cancelled when the
            // fragment is destroyed.
            lifecycleScope.launch {
                // Removal writes false on the IO dispatcher. The add branch calls the same upsert
                // with true directly in the launched coroutine's context.
                if (isFavorite) {
                    withContext(Dispatchers.IO) {
                        val db = AppDatabase.getDatabase(requireActivity().applicationContext)
                        db.stationStateDao()
                            .upsertStationStateBookmarked(station.feedCode, false)
                    }
                } else {
                    val db = AppDatabase.getDatabase(requireActivity().applicationContext)
                    db.stationStateDao()
                        .upsertStationStateBookmarked(station.feedCode, true)
                }
                onActionConfirmed()
                dismiss()
            }
        }

        binding.btnCancel.setOnClickListener { dismiss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }
}
