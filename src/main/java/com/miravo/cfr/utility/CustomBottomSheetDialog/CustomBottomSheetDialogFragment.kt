/*
 * Shows a bottom sheet built from a CustomBottomSheetDialogModel and reports its closing to an
 * optional CustomBottomSheetDialogCallback. onCreateView inflates the binding. onViewCreated then
 * fills the title, body, image and buttons from the model and wires each shown button to run its
 * Runnable and then dismiss. Every dismissal passes through onDismiss, which notifies the
 * callback, whether it comes from a button or from the user.
 */
package com.miravo.cfr.utility.CustomBottomSheetDialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miravo.cfr.databinding.DialogCustomBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CustomBottomSheetDialogFragment(
    val callback: CustomBottomSheetDialogCallback? = null,
    private val customBottomSheetDialogModel: CustomBottomSheetDialogModel? = null
) : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and read in onViewCreated; it is lateinit, so reading it before
     * inflation throws.
     */
    lateinit var binding: DialogCustomBottomSheetBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogCustomBottomSheetBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model and callback live only in this instance, so a copy that the system recreates
        // without them closes.
        val customBottomSheetDialogModel = customBottomSheetDialogModel ?: return dismiss()

        // Passing false stops the back key from cancelling the dialog, so it can then be closed
        // only by the buttons or by code.
        dialog?.setCancelable(customBottomSheetDialogModel.cancelable)

        with(binding) {
            // A size of 0 or less keeps the layout's own title size, and 0 is the model's default;
            // for example, 18f sets the title to 18.
            if (customBottomSheetDialogModel.titleTextSize > 0f) {
                dialogTitle.textSize = customBottomSheetDialogModel.titleTextSize
            }

            // Title and message are both parsed as HTML, so any markup in them is rendered instead
            // of being shown as text.
            dialogTitle.text = Html.fromHtml(customBottomSheetDialogModel.title)
            dialogBody.text = Html.fromHtml(customBottomSheetDialogModel.message)

            // A value of -1 means no image and hides the view; any other value is loaded as a
            // resource id.
            if (customBottomSheetDialogModel.imageResource == -1) {
                dialogImage.visibility = View.GONE
            } else {
                dialogImage.visibility = View.VISIBLE
                dialogImage.setImageResource(customBottomSheetDialogModel.imageResource)
            }

            // A null or empty label hides the action text, and the click handler is attached only
            // when a label is set.
            if (TextUtils.isEmpty(customBottomSheetDialogModel.actionBtn)) {
                dialogActionText.visibility = View.GONE
            } else {
                dialogActionText.text = customBottomSheetDialogModel.actionBtn

                // The model's action runs first, then the dialog closes, which leads to onDismiss
                // and the callback.
                dialogActionBtn.setOnClickListener {
                    customBottomSheetDialogModel.okRunnable?.run()
                    dialog?.dismiss()
                }
            }

            // The cancel label follows the same rule, and here the label itself takes the click.
            if (TextUtils.isEmpty(customBottomSheetDialogModel.cancelBtn)) {
                dialogCancelText.visibility = View.GONE
            } else {
                dialogCancelText.text = customBottomSheetDialogModel.cancelBtn

                dialogCancelText.setOnClickListener {
                    customBottomSheetDialogModel.cancelRunnable?.run()
                    dialog?.dismiss()
                }
            }
        }
    }

    /**
     * This also runs for button dismissals, so the callback fires on every close, whatever its
     * cause.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDismissCustomBottomSheetDialog()
    }
}
