/*
 * Shows a full-screen, transparent dialog telling the user a subscription is needed, with a title
 * and body parsed as HTML. newInstance copies the title, body and source into plain fields of a
 * new fragment. onStart stretches the dialog window and clears the system bar colors.
 * onViewCreated fills in the text and wires the buttons. Closing or choosing later logs a
 * dismissal event. Subscribing logs a tap and asks MainActivity to open the subscription screen
 * with the stored source.
 */
package com.miravo.cfr.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.DialogFragmentLocalMixerSubscriptionModalBinding
import com.miravo.cfr.utility.analytics.EventManager

class SubscriptionRequiredModalFragment : DialogFragment() {

    lateinit var binding: DialogFragmentLocalMixerSubscriptionModalBinding

    var title: String = ""
    var body: String = ""
    var source: String? = null

    /**
     * Declared on the instance rather than a companion, so the caller needs an existing object; it
     * returns a fresh fragment, not this one.
     */
    fun newInstance(title: String, body: String, source: String?): SubscriptionRequiredModalFragment {
        val fragment = SubscriptionRequiredModalFragment()
        fragment.title = title
        fragment.body = body
        fragment.source = source
        return fragment
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            // onStart runs after the dialog exists, so the window is available here. Matching the
            // parent in both directions, with a transparent background, lets the layout's own root
            // fill the screen.
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Set status bar and navigation bar colors to transparent
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT

            // Clear the light status bar appearance
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowInsetsController = window.insetsController
                // Passing 0 as the value with APPEARANCE_LIGHT_STATUS_BARS as the mask turns off
                // only that flag and leaves the other appearance flags as they are.
                windowInsetsController?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                // Before API 30 this clears every system UI visibility flag at once, the light
                // status bar flag among them.
                window.decorView.systemUiVisibility = 0
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // onViewCreated reads binding through run, so it has to be assigned here first.
        this.binding = DialogFragmentLocalMixerSubscriptionModalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.run {
            // Title and body are parsed as HTML, so markup tags render as styling; the empty
            // defaults give empty text.
            dialogModalTitle.text = Html.fromHtml(title)
            dialogModalBody.text = Html.fromHtml(body)

            dialogModalCloseFab.setOnClickListener {
                EventManager.eventModel.eventActionPerformedUpsellModelDismissed()
                dialog?.dismiss()
            }

            // A tap on the surrounding root view closes the dialog.
            rootView.setOnClickListener {
                this@SubscriptionRequiredModalFragment.dismiss()
            }

            // The empty listener makes the content view clickable, so taps on the content are
            // consumed there and do not reach the root's dismiss handler.
            childView.setOnClickListener {
            }

            dialogModalActionBtn.setOnClickListener {
                EventManager.eventModel.eventActionPerformedUpsellModelSubscribeTapped()
                // The dialog closes before navigation; the Bundle passed along is empty.
                dialog?.dismiss()

                val intent = Bundle()
                val activity = requireActivity() as MainActivity
                activity.displaySubscriptionFragment(intent, source)
            }

            dialogModalLaterLink.setOnClickListener {
                // Delegating to the close button means "later" also logs the dismissed event.
                dialogModalCloseFab.performClick()
            }
        }
    }
}
