/*
 * Builds the radio tab screen by inflating its binding, then wiring the toolbar and two hero
 * tiles. The menu button opens settings through the hosting activity; search and each hero
 * navigate by nav action and then log an analytics event. The binding must be set in onCreateView
 * before onViewCreated reads it.
 */
package com.miravo.cfr.newUI.tab_radio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.FragmentTabRadioBinding
import com.miravo.cfr.utility.analytics.EventManager

class TabRadioFragment : Fragment() {

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentTabRadioBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false so the returned root is not attached here; the fragment manager adds it to
        // the container.
        binding = FragmentTabRadioBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            radioToolbar.run {
                toolbarTitle.text = resources.getString(R.string.nav_radio)
                // The cast throws ClassCastException if the host activity is not MainActivity.
                toolbarMenu.setOnClickListener {
                    (requireActivity() as MainActivity).displaySettingsNewFragment(null)
                }
                toolbarSearch.setOnClickListener {
                    // Navigation runs first, so the event is logged only if navigate does not
                    // throw.
                    findNavController().navigate(R.id.action_tabRadioFragment_to_radioSearchFragment)
                    EventManager.eventModel.eventSearchTappedExclusive()
                }
            }

            musicCastsHero.setOnClickListener {
                findNavController().navigate(R.id.action_tabRadioFragment_to_radioMusicCastsFragment)
                EventManager.eventModel.eventActionPerformedMusicCastHome()
            }

            musicStationsHero.setOnClickListener {
                findNavController().navigate(R.id.action_tabRadioFragment_to_radioMusicStationsFragment)
                EventManager.eventModel.eventActionPerformedMusicStationHome()
            }
        }
    }
}
