/*
 * Shows a full-window dialog whose card is filled from a CustomDialogModel, and tells an optional
 * CustomDialogCallback when it closes. onCreateView inflates the binding. onViewCreated makes the
 * window full-size and transparent, then sets the card's background, title, body, a close button
 * and up to two labelled buttons. The close and cancel buttons both run cancelRunnable and the
 * action button runs okRunnable; each then dismisses, which reaches onDismiss and the callback.
 */
package com.miravo.cfr.utility.CustomDialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.databinding.DialogCustomBinding
import com.miravo.cfr.utility.UtilityHelper

class CustomDialogFragment(
    val callback: CustomDialogCallback? = null,
    private val customDialogModel: CustomDialogModel? = null
) : DialogFragment() {

    /**
     * Set in onCreateView and read in onViewCreated; it is lateinit, so it must not be read before
     * inflation.
     */
    lateinit var binding: DialogCustomBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogCustomBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model and callback live only in this instance, so a copy that the system recreates
        // without them closes.
        val customDialogModel = customDialogModel ?: return dismiss()

        // Captured by the click listeners below, so they all dismiss this same dialog instance.
        val dialog = this.dialog

        dialog?.apply {
            // The dialog fills the whole window, and the window, status bar and navigation bar
            // colours are cleared, so only the layout's own views are visible.
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            window?.statusBarColor = Color.TRANSPARENT
            window?.navigationBarColor = Color.TRANSPARENT
        }

        // Passing false stops the back key from cancelling the dialog.
        dialog?.setCancelable(customDialogModel.cancelable)

        with(binding) {
            // When the model has no drawable, the card keeps the layout's background.
            if (customDialogModel.backgroundDrawable != null) {
                dialogCard.background = customDialogModel.backgroundDrawable!!
            }

            dialogTitle.text = customDialogModel.title

            // The message is parsed as HTML only when UtilityHelper.hasHtmlTags reports tags;
            // otherwise it is shown as it is, and the title is always plain text.
            if (UtilityHelper.hasHtmlTags(customDialogModel.message)) {
                dialogBody.text = Html.fromHtml(
                    customDialogModel.message,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                dialogBody.text = customDialogModel.message
            }

            // A tap on the root outside the card closes the dialog without running cancelRunnable;
            // the empty card listener takes taps on the card so they do not reach the root.
            rootView.setOnClickListener { dismiss() }
            dialogCard.setOnClickListener { }

            // The close button is always active and acts the same as the cancel button.
            dialogCloseBtn.setOnClickListener {
                customDialogModel.cancelRunnable?.run()
                dialog?.dismiss()
            }

            // A null or empty label hides the whole action button; a null colour keeps the
            // layout's colour.
            if (TextUtils.isEmpty(customDialogModel.actionBtn)) {
                dialogActionBtn.visibility = View.GONE
            } else {
                dialogActionText.text = customDialogModel.actionBtn

                customDialogModel.actionBtnBackgroundColor?.let {
                    dialogActionBtn.setCardBackgroundColor(it)
                }

                // Runs okRunnable before dismissing.
                dialogActionBtn.setOnClickListener {
                    customDialogModel.okRunnable?.run()
                    dialog?.dismiss()
                }
            }

            // The cancel button follows the same rules as the action button, but runs
            // cancelRunnable.
            if (TextUtils.isEmpty(customDialogModel.cancelBtn)) {
                dialogCancelBtn.visibility = View.GONE
            } else {
                dialogCancelText.text = customDialogModel.cancelBtn

                customDialogModel.cancelBtnBackgroundColor?.let {
                    dialogCancelBtn.setCardBackgroundColor(it)
                }

                dialogCancelBtn.setOnClickListener {
                    customDialogModel.cancelRunnable?.run()
                    dialog?.dismiss()
                }
            }
        }
    }

    /**
     * Every dismissal path above ends here, so the callback runs after buttons and root taps
     * alike.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDismissCustomDialog()
    }
}
