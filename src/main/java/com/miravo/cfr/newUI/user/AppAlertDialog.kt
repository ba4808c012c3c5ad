/*
 * Shows a single, non-cancelable alert dialog over a FragmentActivity, with a title, a
 * description, OK and cancel buttons and optional callbacks. The companion's show and
 * showWithSpannable create the fragment, copy plain or spannable texts and callbacks straight into
 * its fields, then add it under the tag "AppAlertDialog". A call does nothing while a fragment
 * with that tag exists, or once the activity is finishing, destroyed or has saved its state.
 * onCreateView then binds the layout, wires the buttons from those fields and fills the texts, and
 * onStart dims and sizes the window.
 */
package com.miravo.cfr.newUI.user

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.miravo.cfr.R
import com.miravo.cfr.databinding.DialogAppAlertBinding

class AppAlertDialog : DialogFragment() {

    private var _binding: DialogAppAlertBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which clears _binding; reading it outside
     * that span throws a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * When set, these win over the plain strings below in populateContent; only showWithSpannable
     * sets them, while show sets only the plain ones.
     */
    private var dialogTitleSpannable: SpannableString? = null
    private var dialogDescriptionSpannable: SpannableString? = null
    private var dialogTitle: String = ""
    private var dialogDescription: String = ""
    private var okButtonText: String = ""
    private var cancelButtonText: String = ""
    private var onClickCallback: (() -> Unit)? = null
    private var onCancelCallback: (() -> Unit)? = null


    companion object {
        /**
         * Points at the latest instance: it is set in show and showWithSpannable, and again in
         * onCreateView. Reading it before any of these runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var fragment: AppAlertDialog

        fun show(
            activity: Activity?,
            description: String,
            title: String = activity?.getString(R.string.app_name) ?: "",
            okButtonText: String = activity?.getString(R.string.action_ok) ?: "",
            cancelButtonText: String = activity?.getString(R.string.label_cancel) ?: "",
            onClick: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null,
        ) {
            // AppCompatActivity extends FragmentActivity, so only FragmentActivity instances pass;
            // a null or plain Activity makes the call return with nothing shown.
            if (activity is AppCompatActivity || activity is FragmentActivity) {
                val fragmentActivity = activity as FragmentActivity

                if (!fragmentActivity.isFinishing && !fragmentActivity.isDestroyed) {
                    val fragmentManager = fragmentActivity.supportFragmentManager

                    val alreadyRegistered =
                        fragmentManager.findFragmentByTag("AppAlertDialog")

                    // Committing the show after state is saved would throw IllegalStateException,
                    // so the call is dropped instead. A call made while a dialog is still
                    // registered under the tag is dropped too, and its callbacks never run.
                    if (!fragmentManager.isStateSaved && alreadyRegistered == null) {

                        val dialogFragment = fragmentManager.findFragmentByTag("AppAlertDialog")
                        if (dialogFragment == null) {
                            fragment = AppAlertDialog()
                            fragment.dialogTitle = title
                            fragment.dialogDescription = description
                            fragment.okButtonText = okButtonText
                            fragment.cancelButtonText = cancelButtonText
                            fragment.onClickCallback = onClick
                            // Back presses and taps outside the dialog do not close it; only the
                            // buttons and the close button dismiss it.
                            fragment.isCancelable = false
                            fragment.onCancelCallback = onCancel
                            fragment.show(fragmentManager, "AppAlertDialog")
                        }
                    }
                }
            }
        }

        /**
         * Like show(), it does nothing once the activity is finishing, destroyed or has saved its
         * state. The spannables set here take precedence in populateContent.
         */
        fun showWithSpannable(
            activity: Activity?,
            description: SpannableString,
            title: SpannableString = SpannableString(activity?.getString(R.string.app_name) ?: ""),
            okButtonText: String = activity?.getString(R.string.action_ok) ?: "",
            cancelButtonText: String = activity?.getString(R.string.label_cancel) ?: "",
            onClick: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null,
        ) {
            if (activity is AppCompatActivity || activity is FragmentActivity) {
                val fragmentManager = (activity as FragmentActivity).supportFragmentManager
                val dialogFragment = fragmentManager.findFragmentByTag("AppAlertDialog")
                if (dialogFragment == null && !activity.isFinishing && !activity.isDestroyed && !fragmentManager.isStateSaved) {
                    fragment = AppAlertDialog()
                    fragment.dialogTitleSpannable = title
                    fragment.dialogDescriptionSpannable = description
                    fragment.okButtonText = okButtonText
                    fragment.cancelButtonText = cancelButtonText
                    fragment.onClickCallback = onClick
                    fragment.isCancelable = false
                    fragment.onCancelCallback = onCancel
                    fragment.show(fragmentManager, "AppAlertDialog")
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogAppAlertBinding.inflate(inflater, container, false)
        // Texts and callbacks are fields that no saved state holds, so a dialog that the system
        // recreates closes.
        if (savedInstanceState != null) dismiss()

        // Re-points the shared reference at the instance whose view is being built.
        fragment = this

        setupListeners()
        populateContent()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupListeners() {
        binding.btnCancel.setOnClickListener {
            onCancelCallback?.invoke()
            dismiss()
        }

        // OK issues the dismiss first and runs onClick 500 ms later on the main thread, so the
        // callback runs after the dialog has started closing; the cancel button instead runs
        // onCancel before dismissing.
        binding.btnOk.setOnClickListener {
            dismiss()
            Handler(Looper.getMainLooper()).postDelayed({
                onClickCallback?.invoke()
            }, 500)
        }
    }

    private fun populateContent() {
        binding.tvTitle.text = dialogTitleSpannable ?: dialogTitle
        binding.tvDescription.text = dialogDescriptionSpannable ?: dialogDescription
        binding.btnOk.text = okButtonText
        binding.btnCancel.text = cancelButtonText

        // The close button shows only when an onCancel callback was given, yet its click only
        // dismisses and does not invoke that callback.
        onCancelCallback?.let {
            binding.dialogCloseFab.visibility = View.VISIBLE
            binding.dialogCloseFab.setOnClickListener {
                dismiss()
            }
        } ?: run {
            binding.dialogCloseFab.visibility = View.GONE
        }

        // Lets ClickableSpans inside spannable texts respond to taps.
        binding.tvTitle.movementMethod = LinkMovementMethod.getInstance()
        binding.tvDescription.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart. This dims what lies behind it to half, and the
        // reassignment applies the changed attributes; the window is then stretched to fill the
        // screen.
        dialog?.window?.attributes?.apply {
            dimAmount = 0.5f
            flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            dialog?.window?.attributes = this
        }
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }
}
