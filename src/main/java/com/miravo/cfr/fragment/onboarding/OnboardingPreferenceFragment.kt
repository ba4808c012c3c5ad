/*
 * Lets the user pick preferred station formats during onboarding and saves them on leaving.
 * getListOfFormats builds the list and marks an entry selected if its format id is already saved.
 * Adapter taps update this in-memory list through updateItem, and only the final button writes
 * every entry's state to AppPreferences before launching the app.
 */
package com.miravo.cfr.fragment.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.miravo.cfr.databinding.FragmentOnboardingPreferencesBinding
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.newUI.menu.PreferencesAdapter
import com.miravo.cfr.newUI.onboarding.OnboardingActivity
import com.miravo.cfr.utility.AppPreferences
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class OnboardingPreferenceFragment : Fragment() {
    lateinit var binding : FragmentOnboardingPreferencesBinding
    lateinit var prefAdapter : PreferencesAdapter
    var stationFormatList = emptyList<StationFormatListUtil.StationFormat>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The adapter is created here so it exists before onViewCreated attaches and fills it.
        prefAdapter = PreferencesAdapter()
        binding = FragmentOnboardingPreferencesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.onboardingPreferencesSelectableRecyclerview.apply {
            adapter = prefAdapter
            // A flexbox manager wraps the format items into rows packed toward the start edge.
            val manager =FlexboxLayoutManager(requireActivity())
            manager.justifyContent = JustifyContent.FLEX_START
            layoutManager = manager
        }

        prefAdapter.apply {
            initAdapter(getListOfFormats())
            onClick = { format -> updateItem(format) }
        }

        binding.onboardingPreferencesSelectableLetsgo.setOnClickListener {
            // Saves before launching, so the choices are stored before the screen is left; the
            // host must be an OnboardingActivity or the cast fails.
            updateList()
            (requireActivity() as OnboardingActivity).launchApp()
        }
    }

    private fun getListOfFormats(): List<StationFormatListUtil.StationFormat> {
        stationFormatList = StationFormatListUtil().getSelectableGenreList()

        stationFormatList.forEach {
            it.selected = AppPreferences.GetPreferencesPreferredFormatsSelected().contains(it.formatId)
        }

        return stationFormatList
    }

    private fun updateItem(format: StationFormatListUtil.StationFormat) {
        // Only the side effect matters: the entry whose format id matches gets the tapped item's
        // selected flag.
        stationFormatList.map {
            if (it.formatId == format.formatId) {
                it.selected = format.selected
            }
        }
    }

    private fun updateList() {
        stationFormatList.forEach {
            AppPreferences.SetPreferencesPreferredFormatsSelected(it.formatId, it.selected)
        }
    }
}
