/*
 * Shows a dialog with a spannable title and description, an OK button, a close button and an
 * optional sign-in line. Callers build it through newInstance, which copies the content and
 * callbacks into fields before the fragment is attached, and then show it themselves. onCreateView
 * binds the layout, wires the listeners and fills the views from those fields. When showSignInLink
 * is true, the sign-in line is styled in two parts around its first question mark. Tapping it
 * restarts the app at SignInActivity with the given email and password as extras, and onStart dims
 * and stretches the window.
 */
package com.miravo.cfr.newUI.user

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.miravo.cfr.R
import com.miravo.cfr.activity.authentication.SignInActivity
import com.miravo.cfr.databinding.DialogCommonAppBinding

class CommonAppDialog : DialogFragment() {

    private var _binding: DialogCommonAppBinding? = null
    private val binding get() = _binding!!

    /**
     * These defaults show only when the fragment is built without newInstance.
     */
    private var dialogTitle: SpannableString = SpannableString("Default Title")
    private var dialogDescription: SpannableString = SpannableString("Default Description")
    private var okButtonText: String = "OK"
    private var onClickCallback: (() -> Unit)? = null
    private var onCancelCallback: (() -> Unit)? = null
    private var showSignInLink: Boolean = false
    private var signInEmail: String? = null
    private var signInPassword: String? = null

    companion object {
        fun newInstance(
            title: SpannableString,
            description: SpannableString,
            okButtonText: String,
            onClick: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null,
            showSignInLink: Boolean = false,
            signInEmail: String? = null,
            signInPassword: String? = null
        ): CommonAppDialog {
            return CommonAppDialog().apply {
                dialogTitle = title
                dialogDescription = description
                // this@apply picks the fragment's field where the parameter has the same name;
                // title and description need no qualifier because their field names differ.
                this@apply.okButtonText = okButtonText
                onClickCallback = onClick
                onCancelCallback = onCancel
                this@apply.showSignInLink = showSignInLink
                this@apply.signInEmail = signInEmail
                this@apply.signInPassword = signInPassword
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogCommonAppBinding.inflate(inflater, container, false)
        // Content and callbacks are fields that no saved state holds, so a dialog that the system
        // recreates closes.
        if (savedInstanceState != null) dismiss()
        setupListeners()
        populateContent()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Close runs onCancel and then dismisses, and OK runs onClick with no delay and then
     * dismisses, so both callbacks run while the dialog is still showing.
     */
    private fun setupListeners() {
        binding.btnClose.setOnClickListener {
            onCancelCallback?.invoke()
            dismiss()
        }

        binding.btnOk.setOnClickListener {
            onClickCallback?.invoke()
            dismiss()
        }

        binding.tvSignInLink.setOnClickListener {
            navigateToSignInWithAutoLogin()
        }
    }

    /**
     * Dismisses first. Then, only if the fragment still has an activity, it finishes that activity
     * and the ones below it in its task and starts SignInActivity as the root of a fresh task, so
     * back cannot return to the old screens. The email and password travel as the extras
     * auto_sign_in_email and auto_sign_in_password; a null value is stored as a null extra.
     */
    private fun navigateToSignInWithAutoLogin() {
        dismiss()
        activity?.let {
            it.finishAffinity() // Clears all activities in task
            val intent = Intent(it, SignInActivity::class.java).apply {
                flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                putExtra("auto_sign_in_email", signInEmail)
                putExtra("auto_sign_in_password", signInPassword)
            }
            it.startActivity(intent)
        }
    }

    private fun populateContent() {
        binding.tvTitle.text = dialogTitle
        binding.tvDescription.text = dialogDescription
        binding.btnOk.text = okButtonText

        binding.tvTitle.movementMethod = LinkMovementMethod.getInstance()
        binding.tvDescription.movementMethod = LinkMovementMethod.getInstance()

        // The sign-in line gets its styled text only when it is shown.
        if (showSignInLink) {
            binding.tvSignInLink.visibility = View.VISIBLE
            setupSignInLinkText()
        } else {
            binding.tvSignInLink.visibility = View.GONE
        }
    }

    /**
     * Splits the resource text at its first question mark. For a 30-character text with '?' at
     * index 16, the black span covers indices 0 to 16, the space at 17 stays unstyled, and purple,
     * underline and bold cover 18 up to 30.
     */
    private fun setupSignInLinkText() {
        val fullText = getString(R.string.already_verified_sign_in)
        val spannableString = SpannableString(fullText)

        // Find position after the first "?"
        val questionMarkIndex = fullText.indexOf("?")
        val secondPartStart = questionMarkIndex + 2 // After "? "

        // Resolve colors
        val blackColor = ContextCompat.getColor(requireContext(), R.color.color_black)
        val purpleColor = ContextCompat.getColor(requireContext(), R.color.primary_purple2)

        // Apply black color to first part (including "?")
        spannableString.setSpan(
            ForegroundColorSpan(blackColor),
            0,
            questionMarkIndex + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Apply purple color to second part
        spannableString.setSpan(
            ForegroundColorSpan(purpleColor),
            secondPartStart,
            fullText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Add underline to purple part
        spannableString.setSpan(
            UnderlineSpan(),
            secondPartStart,
            fullText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Add bold to purple part
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            secondPartStart,
            fullText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.tvSignInLink.text = spannableString
        // Taps on this line reach the OnClickListener set in setupListeners, which handles the
        // navigation.
        binding.tvSignInLink.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Once the window exists, this dims what is behind it to half and reassigns the attributes
        // so they apply, then stretches the window to fill the screen.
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
        // Repeats the transparent background that onCreateDialog set.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }
}
