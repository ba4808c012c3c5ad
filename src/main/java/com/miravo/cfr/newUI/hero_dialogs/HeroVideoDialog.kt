/*
 * Plays a bundled explainer video in a full-screen, transparent dialog and closes itself when the
 * clip ends or the close button is tapped. onCreateDialog provides the borderless window,
 * onCreateView inflates the layout, and onViewCreated wires the button and starts playback. No
 * playback position is saved, so a recreated dialog plays again from the start.
 */
package com.miravo.cfr.newUI.hero_dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.databinding.DialogHeroVideoBinding

class HeroVideoDialog : DialogFragment() {
    lateinit var binding: DialogHeroVideoBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogHeroVideoBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.dialogCloseBtn.setOnClickListener {
            dialog?.dismiss()
        }

        val mVideoView: VideoView = binding.dialogVideoView
        mVideoView.setVideoURI(Uri.parse("android.resource://" + binding.root.context.packageName + "/" + R.raw.video_explainer))
        mVideoView.start()
        // The completion callback fires when playback reaches the end, so the dialog closes once
        // the video has played through.
        mVideoView.setOnCompletionListener {
            dialog?.dismiss()
        }

    }

    //Set the Dialog Box to Full Screen
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //Set the windows width and height to full screen
        val root = RelativeLayout(activity)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)

        //Make the Dialog Box background transparent and remove border
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //Set height and width of Dialog Box
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

}
