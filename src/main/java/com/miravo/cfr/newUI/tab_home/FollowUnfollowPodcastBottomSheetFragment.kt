/*
 * Bottom sheet that lets the user follow or unfollow one podcast by setting its bookmarked flag in
 * the local database. The constructor fixes which action is offered and how the button looks. The
 * confirm button writes on the IO dispatcher, then calls the supplied callback and closes the
 * sheet, while cancel only closes it.
 */
package com.miravo.cfr.newUI.tab_home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.miravo.cfr.R
import com.miravo.cfr.databinding.BottomSheetPodcastFollowUnfollowBinding
import com.miravo.cfr.fragment.search.SearchDynamicModel
import com.miravo.cfr.fragment.search.SearchModelConverter
import com.miravo.cfr.utility.database.AppDatabase
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Arguments arrive through the constructor rather than a Bundle, so they are held only by this
 * instance; isFollowing defaults to false, which offers the follow action.
 */
class FollowUnfollowPodcastBottomSheetFragment(private val podcast: SearchDynamicModel, private val isFollowing: Boolean = false, private val onActionConfirmed: () -> Unit): BottomSheetDialogFragment() {

    private var _binding: BottomSheetPodcastFollowUnfollowBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BottomSheetPodcastFollowUnfollowBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvPodcastName.text = podcast.title
        if (isFollowing) {
            binding.btnFollowUnfollow.text =  requireContext().getString(R.string.unfollow_podcast)
            binding.btnFollowUnfollow.setTextColor(requireContext().getColor(R.color.color_faidr_red))

        } else {
            binding.btnFollowUnfollow.text =  requireContext().getString(R.string.follow_podcast)
            binding.btnFollowUnfollow.setTextColor(requireContext().getColor(R.color.color_vivid_blue))
        }
        binding.btnFollowUnfollow.setOnClickListener {
            // Launched in the fragment's lifecycleScope, so the callback and dismiss run on the
            // main thread only after the IO write has finished.
            lifecycleScope.launch {
                val database = AppDatabase.getDatabase(requireActivity().applicationContext)
                if (isFollowing) {
                    withContext(Dispatchers.IO){
                        // Unfollow edits the stored row: if no podcast with this id exists,
                        // nothing is written.
                        database.podcastDao().maybeGetPodcastById(podcast.id).blockingGet()
                            ?.also {
                                it.bookmarked = false
                                database.podcastDao().upsertPodcast(it).blockingAwait()
                            }
                        }
                } else {
                    withContext(Dispatchers.IO) {
                        // Follow converts the search result into a full podcast model and upserts
                        // it, so a podcast not yet stored is inserted.
                        val model = SearchModelConverter.convertToPodcastModel(podcast)
                        model.bookmarked = true
                        database.podcastDao().upsertPodcast(model).blockingAwait()
                    }
                }
                onActionConfirmed()
                dismiss()
            }
        }

        binding.btnCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed view hierarchy is not kept alive by this fragment.
        _binding = null
    }

    companion object {
        const val TAG = "FollowUnfollowPodcastBottomSheetFragment"
    }
}
