/*
 * Inflates the explore layout as this fragment's view and obtains a view model scoped to the
 * fragment, which holds no state of its own.
 */
package com.miravo.cfr.fragment.home.tab_faidrradio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.miravo.cfr.databinding.FragmentExploreBinding

class fRadioFragment : Fragment() {
    lateinit var radioViewModel: fRadioViewModel
    lateinit var binding: FragmentExploreBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentExploreBinding.inflate(inflater, container, false)

        // Scoped to this fragment, so the same instance is returned after a configuration change.
        radioViewModel = ViewModelProvider(this).get(fRadioViewModel::class.java)

        return binding.root
    }
}
