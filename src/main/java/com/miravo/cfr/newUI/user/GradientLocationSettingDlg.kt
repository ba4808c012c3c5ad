/*
 * Shows a full-screen dialog that back press and outside taps cannot dismiss. Two of its layout
 * texts each get one literal phrase set in a bold font. The companion helper attaches an empty
 * arguments bundle and the OK callback, then shows the dialog under the tag that GradientCommonDlg
 * also uses. View creation first wires the buttons, then rewrites the two texts through
 * getSpannableText. Window styling matches GradientCommonDlg: a transparent background at
 * creation, then full screen with a half dim in onStart.
 */
package com.miravo.cfr.newUI.user

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.miravo.cfr.R
import com.miravo.cfr.databinding.GradientLocationSettingDlgBinding
import com.miravo.cfr.utility.CustomTypefaceSpan

class GradientLocationSettingDlg : DialogFragment() {

    companion object {
        private const val TAG = "AppAlertDialog"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_OK_TEXT = "arg_ok_text"
        private const val ARG_CANCEL_TEXT = "arg_cancel_text"

        fun show(
            activity: Activity?,
            onClick: (() -> Unit)? = null,
        ) {
            (activity as? FragmentActivity)?.supportFragmentManager?.let { fm ->
                if (fm.findFragmentByTag(TAG) == null && !fm.isStateSaved) {
                    val dialog = GradientLocationSettingDlg()
                    // The bundle is empty but not null, so the let block in populateContent still
                    // runs.
                    dialog.arguments = Bundle().apply {
                    }
                    dialog.onClickCallback = onClick
                    dialog.isCancelable = false
                    dialog.show(fm, TAG)

                }
            }
        }
    }

    private var _binding: GradientLocationSettingDlgBinding? = null
    private val binding get() = _binding!!
    
    private var onClickCallback: (() -> Unit)? = null
    private var onCancelCallback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = GradientLocationSettingDlgBinding.inflate(inflater, container, false)
        setupListeners()
        populateContent()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupListeners() {
        binding.btnClose.setOnClickListener {
            onCancelCallback?.invoke()
            dismiss()
        }

        binding.btnOk.setOnClickListener {
            onClickCallback?.invoke()
            dismiss()
        }
    }

    private fun populateContent() {
        arguments?.let { args ->
            args.getCharSequence(ARG_TITLE)
            args.getCharSequence(ARG_DESCRIPTION)

            // Takes the text the layout already holds and re-sets it with a bold span. The phrase
            // is matched literally, so it has to appear in the layout text exactly as written
            // here.
            binding.tvSelectLoc.text =
                getSpannableText( binding.tvSelectLoc.text.toString(),"Location")
            binding.tvAllowLoc.text =
                getSpannableText( binding.tvAllowLoc.text.toString(),"Allow only while using the app")
        }
        binding.tvTitle.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        binding.tvDescription.movementMethod = android.text.method.LinkMovementMethod.getInstance()
    }


    /**
     * Spans the first occurrence of highlightedText, from its index up to that index plus its
     * length. For example, "Tap Location" with "Location" gives start 4 and end 12, so characters
     * 4 through 11 turn bold. If highlightedText does not occur, indexOf returns -1, and setSpan
     * throws IndexOutOfBoundsException because the start is negative.
     */
    fun getSpannableText(text: String, highlightedText: String): SpannableString {
        val spannable = SpannableString(text)
        val startIndex = text.indexOf(highlightedText)
        val endIndex = startIndex + highlightedText.length

        // Needs the fragment to be attached for requireContext. If getFont returns null, the !!
        // throws a NullPointerException.
        val apercuProBoldTypeface = ResourcesCompat.getFont(requireContext(), R.font.apercu_pro_bold)!!

        val apercuButtonTypeface = CustomTypefaceSpan(requireActivity(), apercuProBoldTypeface)
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the phrase does not pick
        // up the bold span.
        spannable.setSpan(apercuButtonTypeface, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val lp = attributes
            lp?.let {
                // Darkens the activity behind the dialog by half while keeping the window's
                // existing flags.
                it.dimAmount = 0.5f
                it.flags = it.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                attributes = it
            }
        }

        // Called after super.onStart, once the window exists, so the dialog covers the full
        // screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the transparent background again and requests a frameless platform Theme style.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }
}
