/*
 * Shows a full-screen alert dialog that back press and outside taps cannot dismiss, with a title,
 * a description and an OK button. The companion helpers put the texts into the fragment's
 * arguments and set the callbacks as fields on the new instance before calling show. When the view
 * is created, the buttons are wired and the texts are read back from the arguments. The close and
 * OK buttons each run their own optional callback, then dismiss. The window gets a transparent
 * background when the dialog is created, and in onStart it is sized to fill the screen with a half
 * dim behind it.
 */
package com.miravo.cfr.newUI.user

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.miravo.cfr.R
import com.miravo.cfr.databinding.GradientCommonDlgBinding

class GradientCommonDlg : DialogFragment() {

    companion object {
        /**
         * GradientLocationSettingDlg uses the same tag string, so while either dialog is showing,
         * the other one's helper does nothing.
         */
        private const val TAG = "AppAlertDialog"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_OK_TEXT = "arg_ok_text"
        private const val ARG_CANCEL_TEXT = "arg_cancel_text"

        /**
         * Does nothing when activity is null or not a FragmentActivity, or when a fragment with
         * TAG is already added, so a second call while one is showing is dropped. It also does
         * nothing once the manager has saved its state or been destroyed, since committing the
         * show transaction then would fail. Default texts come from string resources and fall back
         * to empty strings when activity is null.
         */
        fun show(
            activity: Activity?,
            description: CharSequence,
            title: String = activity?.getString(R.string.app_name) ?: "",
            okButtonText: String = activity?.getString(R.string.action_ok) ?: "",
            cancelButtonText: String = activity?.getString(R.string.label_cancel) ?: "",
            onClick: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null
        ) {
            (activity as? FragmentActivity)?.supportFragmentManager?.let { fm ->
               if (fm.findFragmentByTag(TAG) == null && !fm.isStateSaved && !fm.isDestroyed) {
                    val dialog = GradientCommonDlg()
                    dialog.arguments = Bundle().apply {
                        putString(ARG_TITLE, title)
                        putCharSequence(ARG_DESCRIPTION, description)
                        putString(ARG_OK_TEXT, okButtonText)
                        putString(ARG_CANCEL_TEXT, cancelButtonText)
                    }
                    // Only the texts go into the arguments bundle; the callbacks are stored as
                    // plain fields on this instance.
                    dialog.onClickCallback = onClick
                    dialog.onCancelCallback = onCancel
                    // Turns off dismissal by back press and outside taps, so the user closes the
                    // dialog with btnClose or btnOk.
                    dialog.isCancelable = false
                    dialog.show(fm, TAG)
                }
            }
        }

        /**
         * Same as show, with the same guards. The title is stored as a
         * CharSequence, matching how populateContent reads it.
         */
        fun showWithSpannable(
            activity: Activity?,
            description: SpannableString,
            title: String = activity?.getString(R.string.app_name) ?: "",
            okButtonText: String = activity?.getString(R.string.action_ok) ?: "",
            cancelButtonText: String = activity?.getString(R.string.label_cancel) ?: "",
            onClick: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null
        ) {
            (activity as? FragmentActivity)?.supportFragmentManager?.let { fm ->
                if (fm.findFragmentByTag(TAG) == null && !fm.isStateSaved && !fm.isDestroyed) {
                    val dialog = GradientCommonDlg()
                    dialog.arguments = Bundle().apply {
                        putCharSequence(ARG_TITLE, title)
                        putCharSequence(ARG_DESCRIPTION, description)
                        putString(ARG_OK_TEXT, okButtonText)
                        putString(ARG_CANCEL_TEXT, cancelButtonText)
                    }
                    dialog.onClickCallback = onClick
                    dialog.onCancelCallback = onCancel
                    dialog.isCancelable = false
                    dialog.show(fm, TAG)
                }
            }
        }
    }

    private var _binding: GradientCommonDlgBinding? = null
    /**
     * Usable only between onCreateView and onDestroyView; outside that window the !! throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    
    private var onClickCallback: (() -> Unit)? = null
    private var onCancelCallback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = GradientCommonDlgBinding.inflate(inflater, container, false)
        setupListeners()
        populateContent()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view tree, which the fragment instance can outlive.
        _binding = null
    }

    private fun setupListeners() {
        // Runs the cancel callback before dismissing; when no callback was given, the button only
        // dismisses.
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
            val title = args.getCharSequence(ARG_TITLE)
            val description = args.getCharSequence(ARG_DESCRIPTION)
            val okText = args.getString(ARG_OK_TEXT)
            args.getString(ARG_CANCEL_TEXT)

            binding.tvTitle.text = title
            binding.tvDescription.text = description
            binding.btnOk.text = okText
        }
        // LinkMovementMethod lets ClickableSpans in a spannable description react to taps. It is
        // set even when there are no arguments.
        binding.tvTitle.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        binding.tvDescription.movementMethod = android.text.method.LinkMovementMethod.getInstance()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            val lp = attributes
            lp?.let {
                // dimAmount 0.5 darkens the activity behind the dialog by half. FLAG_DIM_BEHIND is
                // OR'd in so the existing flags stay, and reassigning attributes applies the
                // change to the window.
                it.dimAmount = 0.5f
                it.flags = it.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                attributes = it
            }
        }

        // Done after super.onStart, when the dialog's window exists, so the dialog fills the whole
        // screen in both directions.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the transparent background again with a ColorDrawable and requests a frameless
        // style based on the platform Theme.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }
}
