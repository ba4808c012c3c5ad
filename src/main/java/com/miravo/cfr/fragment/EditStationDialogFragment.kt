package com.miravo.cfr.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentEditStationDialogBinding
import com.miravo.clip.utility.General
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

/**
 * Long-press sheet of a favourite station (arguments "key": its feed code, "station": its JSON).
 * Change opens the station list to replace it under the same key; Remove drops it from favourites.
 */
class EditStationDialogFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentEditStationDialogBinding.inflate(inflater, container, false)
        val key = arguments?.getString("key") ?: ""
        val station = JSONObject(arguments?.getString("station") ?: "{}")
        binding.text.text = General.GetText(station, "name") ?: ""
        binding.change.setOnClickListener {
            (activity as? MainActivity)?.displayStationFragment(Bundle().apply { putString("key", key) })
            dismiss()
        }
        binding.remove.setOnClickListener {
            (activity as? MainActivity)?.onStationFragmentClickRemove(key)
            dismiss()
        }
        return binding.root
    }
}
