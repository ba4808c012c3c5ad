/*
 * Shows the podcast catalog as a vertical list. The view model builds the catalog once from stored
 * JSON and keeps it, with an animate flag, across view recreation. The binding, view model and
 * adapter are created in onCreateView; onViewCreated then attaches the adapter to the RecyclerView
 * and hands it the catalog.
 */
package com.miravo.cfr.fragment.home.tab_podcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.databinding.FragmentExploreBinding
import com.miravo.cfr.fragment.home.tab_podcast.adapters.HomePodcastVertAdapter

class PodcastTabFragment : Fragment() {
    lateinit var binding: FragmentExploreBinding
    lateinit var exploreMainAdapter: HomePodcastVertAdapter
    lateinit var podcastTabViewModel: PodcastTabViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentExploreBinding.inflate(inflater, container, false)
        podcastTabViewModel = ViewModelProvider(this).get(PodcastTabViewModel::class.java)

        exploreMainAdapter = HomePodcastVertAdapter()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding.exploreRecyclerview) {
            layoutManager = LinearLayoutManager(
                    requireActivity(), RecyclerView.VERTICAL, false)
            adapter = exploreMainAdapter
        }

        setupAdapter()

    }
    /**
     * The adapter gets the catalog, the RecyclerView itself and the view model's animate flag; an
     * empty catalog is passed through unchanged when no stored JSON could be parsed.
     */
    private fun setupAdapter() {
        exploreMainAdapter.initAdapter(podcastTabViewModel.catalog,
                                       binding.exploreRecyclerview,
                                       podcastTabViewModel.animate)
    }
}
