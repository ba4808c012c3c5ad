/*
 * Shows a full-screen dialog where the user picks preferred station formats, starting from the
 * ones already saved in AppPreferences. Toggles change the shared StationFormat objects in memory
 * through the adapter's click callback. They are written back to AppPreferences only when the
 * update button is pressed; the back chevron just dismisses. The adapter must be created in
 * onCreateView before onViewCreated attaches it.
 */
package com.miravo.cfr.newUI.menu

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentPreferencesBinding
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.utility.AppPreferences
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class PreferencesFragment : DialogFragment() {

    lateinit var binding: FragmentPreferencesBinding
    lateinit var prefAdapter: PreferencesAdapter


    /**
     * Holds the same objects the adapter shows, so toggles made in the adapter are already visible
     * here.
     */
    private var stationFormatList: List<StationFormatListUtil.StationFormat> = listOf()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        prefAdapter = PreferencesAdapter()
        binding = FragmentPreferencesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.prefBackChevron.setOnClickListener {
            dialog?.dismiss()
        }
        binding.preferencesSelectableRecyclerview.apply {
            adapter = prefAdapter
            // Flexbox wraps the tiles onto rows, packed from the start edge.
            layoutManager = FlexboxLayoutManager(requireActivity()).apply {
                justifyContent = JustifyContent.FLEX_START
            }
        }
        prefAdapter.initAdapter(getListOfFormats())
        prefAdapter.onClick = {
            updateItem(it)
        }

        binding.preferecesSelectableUpdate.setOnClickListener {
            updateList()
        }
    }

    private fun getListOfFormats(): List<StationFormatListUtil.StationFormat> {
        // A format is marked selected when its formatId is among the saved preferred IDs; an empty
        // saved set leaves every format unselected.
        stationFormatList = StationFormatListUtil().getSelectableGenreList().apply {
            this.forEach {
                it.selected = AppPreferences.GetPreferencesPreferredFormatsSelected().contains(it.formatId)
            }
        }
        return stationFormatList
    }

    private fun updateItem(item: StationFormatListUtil.StationFormat) {
        // map is used only for its side effect and its result is dropped; each entry whose
        // formatId matches copies the tapped item's flag.
        stationFormatList.map {
            if (it.formatId == item.formatId) {
                it.selected = item.selected
            }
        }
    }

    private fun updateList() {
        // Saves the flag of every format, selected or not, one call per format, and then closes.
        stationFormatList.forEach { item ->
        AppPreferences.SetPreferencesPreferredFormatsSelected(item.formatId, item.selected)
        }
        dialog?.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // An empty RelativeLayout serves as placeholder content. The window is made transparent
        // and sized to fill the screen, so the fragment's own layout appears edge to edge with the
        // slide-in animation.
        val linearLayout = RelativeLayout(activity)
        linearLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(linearLayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setWindowAnimations(R.style.DialogAnimationSlideIn)
        return dialog
    }

}
