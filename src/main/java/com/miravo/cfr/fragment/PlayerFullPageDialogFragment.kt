/*
 * Shows a full-screen, see-through dialog with a podcast's and an episode's title, the episode
 * length and date, and the artwork. Both models travel in the fragment arguments, so newInstance
 * must be used to create it; the getters read them back each time they are accessed.
 * onCreateDialog builds the bare window, onCreateView inflates the layout, and onViewCreated fills
 * the layout in and wires the close button.
 */
package com.miravo.cfr.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentDialogFullPagePlayerMenuBinding
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.models.EpisodeModel
import com.miravo.cfr.utility.database.models.PodcastModel

class PlayerFullPageDialogFragment : DialogFragment() {

    lateinit var binding: FragmentDialogFullPagePlayerMenuBinding

    // Read from the arguments, which a dialog that the system recreates gets back.
    val podcastModel: PodcastModel get() = requireArguments().getParcelable("podcast")!!
    val episodeModel: EpisodeModel get() = requireArguments().getParcelable("episode")!!

    companion object{
        /**
         * The keys "episode" and "podcast" must match the ones the two getters read, or those
         * getters throw on the non-null assertion.
         */
        fun newInstance(episode: EpisodeModel, podcast: PodcastModel) : PlayerFullPageDialogFragment {
            val frag = PlayerFullPageDialogFragment()
            frag.arguments = bundleOf("episode" to episode, "podcast" to podcast)
            return frag
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDialogFullPagePlayerMenuBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val containerLayout = RelativeLayout(activity)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        containerLayout.layoutParams = params

        // The RelativeLayout is only placeholder content; DialogFragment then sets the view
        // returned by onCreateView as the dialog's content, inside this untitled, transparent,
        // full-screen window.
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(containerLayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.run {

            fullPageDialogClose.setOnClickListener {
                // close the dialog
                dialog?.dismiss()
            }

            fullPageDialogPodcastTitle.text = podcastModel.title
            fullPageDialogEpisodeTitle.text = episodeModel.title
            // The episode's duration, a " | " separator and the formatted pubDate are joined, so a
            // duration of "32:10" shows as "32:10 | " followed by the date text.
            fullPageDialogEpisodeLengthDate.text = episodeModel.duration.plus(" | ").plus(UtilityHelper.dateFormatter(episodeModel.pubDate))

            val imagePlayer = podcastModel.imageUrl

            var imageUri = imagePlayer

            // Falls back to the thumbnail when imageUrl is null, empty or only whitespace.
            if (imagePlayer.isNullOrBlank())
                imageUri = podcastModel.thumbnailUrl

            // The image_unavailable drawable shows while the image loads and stays if the load
            // fails.
            Glide.with(root)
                .load(imageUri)
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(fullPageDialogImageview)


            // Actions without a handler stay hidden
            fullPageDialogShare.setOnClickListener {  }
            // These actions are hidden; Add to My Stuff and Mark as Played keep the visibility the
            // layout gives them.
            fullPageDialogShare.visibility = GONE

            fullPageDialogGotoshow.setOnClickListener {  }
            fullPageDialogGotoshow.visibility = GONE

            fullPageDialogAddtoMystuff.setOnClickListener { }

            fullPageDialogDownload.setOnClickListener {  }
            fullPageDialogDownload.visibility = GONE

            fullPageDialogMarkAsplayed.setOnClickListener { }

            fullPageDialogGotoEpisode.setOnClickListener {  }
            fullPageDialogGotoEpisode.visibility = GONE


        }



    }

}
