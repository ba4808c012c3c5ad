/*
 * Shows a full-screen, borderless modal with an image, a title and a body text, which closes on a
 * tap on the backdrop or on the close button. Callers build it through createInstance, which sets
 * the three fields directly. onSaveInstanceState and onCreate carry those fields across fragment
 * recreation, because a recreated fragment starts again from the field defaults. onCreateDialog
 * supplies a transparent, full-size window, and onViewCreated fills the inflated layout from the
 * fields.
 */
package com.miravo.cfr.newUI.hero_dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.miravo.cfr.databinding.DialogHeroBasicBinding

class HeroDialog : DialogFragment() {
    lateinit var binding: DialogHeroBasicBinding
    /**
     * Drawable resource id that onViewCreated resolves with ResourcesCompat.getDrawable, so by
     * then it must name an existing drawable; the default 0 is not a valid resource id.
     */
    var img:Int=0
    var title:String=""
    var message:String=""

    companion object {

        fun createInstance(_img:Int, _title:String, _message:String) : HeroDialog {
            return HeroDialog().apply {
                this.img=_img
                this.title=_title
                this.message=_message
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment gets a saved bundle; each getter falls back to the current
        // value when its key is missing, and the keys must match the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            img = savedInstanceState.getInt("hero_img", img)
            title = savedInstanceState.getString("hero_title") ?: title
            message = savedInstanceState.getString("hero_message") ?: message
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("hero_img", img)
        outState.putString("hero_title", title)
        outState.putString("hero_message", message)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogHeroBasicBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.rootView.setOnClickListener {
            dialog?.dismiss()
        }

        // Consumes taps inside the card so they don't fall through to rootView, whose listener
        // would close the dialog.
        binding.childView.setOnClickListener {
            // do nothing
        }

        binding.dialogModalCloseFab.setOnClickListener {
            dialog?.dismiss()
        }

        binding.dialogModalTitle.text = title
        binding.dialogModalBody.text = message
        Glide.with(binding.root)
            .load(ResourcesCompat.getDrawable(binding.root.context.resources, img, null))
            .into(binding.dialogModalImage)
    }

    //Set the Dialog Box to Full Screen
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //Set the windows width and height to full screen
        val root = RelativeLayout(activity)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A bare Dialog whose placeholder content the DialogFragment replaces with the view
        // returned from onCreateView.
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
