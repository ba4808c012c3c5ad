/*
 * Handles the first sign-up step: it collects an email and password, checks them locally, copies
 * them into the host activity's userInfo, then asks the shared SignUpViewModel whether the email
 * is free. When the reply carries the "does not exist" code, the host is told to show step 2. The
 * pendingContinueAfterEmailCheck field links the button tap to the later LiveData result. Between
 * request and reply, the loading dialog is shown and the create button is disabled. Several
 * methods cast the host to SignUpActivity, so the fragment only works inside that activity.
 */
package com.miravo.cfr.newUI.user

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.authentication.SignInActivity
import com.miravo.cfr.databinding.FragmentSignupStep1Binding
import com.miravo.cfr.utility.NetworkUtils
import com.miravo.cfr.utility.constants.ApiConstants

class SignUpStep1Fragment : Fragment() {

    private var _binding: FragmentSignupStep1Binding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Starts false, is flipped by togglePasswordVisibility and is set back to false by
     * resetFields.
     */
    private var isPasswordVisible = false
    /**
     * Scoped to the host activity, so the LiveData may already hold a result from an earlier
     * request when the observers attach.
     */
    private val signUpViewModel: SignUpViewModel by activityViewModels()

    /**
     * Set only once a request has been sent, and cleared by whichever observer fires first. While
     * it is null, a replayed or late emission neither navigates nor shows a dialog.
     */
    private var pendingContinueAfterEmailCheck: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before the setup calls below, because they all touch its views.
        _binding = FragmentSignupStep1Binding.inflate(inflater, container, false)
        setupListeners()
        setupSignInText()
        // Refills the fields from userInfo, so returning from a later step shows what was typed
        // before.
        restoreData()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the observers stop at onDestroyView, before the binding
        // is nulled.
        observeSignUpViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun observeSignUpViewModel() {
        // The dialog is dismissed even without a pending callback. The callback is read and
        // cleared before use, so a second emission cannot run it twice.
        signUpViewModel.checkEmailExistsResult.observe(viewLifecycleOwner) { response ->
            dismissLoadingDialog()
            val callback = pendingContinueAfterEmailCheck
            pendingContinueAfterEmailCheck = null
            if (callback == null) return@observe

            val code = response.code
            // Only the "does not exist" code continues. Any other code shows the server message,
            // or empty text if the message is null.
            if (code == ApiConstants.CHECK_EMAIL_DOES_NOT_EXISITS) {
                callback.invoke()
            } else {
                AppAlertDialog.show(requireActivity(), response.message ?: "")
            }
        }

        signUpViewModel.checkEmailExistsError.observe(viewLifecycleOwner) {
            dismissLoadingDialog()
            // Same guard as the result observer: with no request pending, the error is ignored.
            val wasPending = pendingContinueAfterEmailCheck != null
            pendingContinueAfterEmailCheck = null
            if (!wasPending) return@observe
            AppAlertDialog.show(requireActivity(), "Unable to check the email right now. Please try again.")
        }
    }

    private fun setupSignInText() {
        val fullText = getString(R.string.already_have_an_account_sign_in)
        val spannableString = SpannableString(fullText)
        val signInText = getString(R.string.sign_in)
        // The span covers only the sign_in substring. For example, if it starts at index 25 and is
        // 7 characters long, the span covers 25 to 32.
        val startIndex = fullText.indexOf(signInText)
        val endIndex = startIndex + getString(R.string.sign_in).length

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                activity?.let {
                    SignInActivity.startActivity(it, true)
                }
            }
        }

        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.color_white)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvAccountSignin.text = spannableString
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        binding.tvAccountSignin.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupListeners() {
        binding.btnCreateAccount.setOnClickListener {
            if (validateStep1()) {
                // Values are saved before the network check, so userInfo holds them even if the
                // check fails or the email is taken.
                saveData()
                // ✅ Proceed to Step 2 after a live email availability check.
                checkEmailExists(binding.etEmail.text.toString().trim()) {
                    (activity as SignUpActivity).showStep2()
                }
            }
        }

        binding.ivPasswordToggle.setOnClickListener {
            togglePasswordVisibility()
        }

        // Focusing a field clears its error; the text watchers below do the same on each edit.
        binding.etEmail.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                hideEmailError()
            }
        }

        binding.etPassword.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                hidePasswordError()
            }
        }

        // Clear errors when user starts typing
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                hideEmailError()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                hidePasswordError()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun restoreData() {
        // Only non-empty saved values are written, so an empty userInfo leaves the fields as
        // inflated.
        val userInfo = (activity as SignUpActivity).userInfo

        if (userInfo.email.isNotEmpty()) {
            binding.etEmail.setText(userInfo.email)
        }
        if (userInfo.password.isNotEmpty()) {
            binding.etPassword.setText(userInfo.password)
        }
    }

    private fun saveData() {
        val userInfo = (activity as SignUpActivity).userInfo
        userInfo.email = binding.etEmail.text.toString().trim()
        // The password is trimmed here, just as in validation, so leading and trailing spaces are
        // never stored.
        userInfo.password = binding.etPassword.text.toString().trim()
    }

    private fun togglePasswordVisibility() {
        if (isPasswordVisible) {
            binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            binding.ivPasswordToggle.setImageResource(R.drawable.ic_show_password)
        } else {
            binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            binding.ivPasswordToggle.setImageResource(R.drawable.ic_hide_password)
        }
        isPasswordVisible = !isPasswordVisible
        // Changing inputType can move the cursor, so it is put back at the end of the text.
        binding.etPassword.text?.let { binding.etPassword.setSelection(it.length) }
    }

    /**
     * Both fields are always checked, so both errors can show at once. The result is false if
     * either check fails.
     */
    private fun validateStep1(): Boolean {
        val email = binding.etEmail.text.toString().trim()
        val password = binding.etPassword.text.toString().trim()
        var isValid = true

        // Email Validation
        if (TextUtils.isEmpty(email)) {
            showEmailError(getString(R.string.email_is_required_validation))
            isValid = false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showEmailError(getString(R.string.enter_valid_email_address))
            isValid = false
        } else {
            hideEmailError()
        }

        // Password Validation
        if (TextUtils.isEmpty(password)) {
            showPasswordError(getString(R.string.password_is_required_validation))
            isValid = false
        } else if (password.length < 8) {
            showPasswordError(getString(R.string.password_minimum_8_characters))
            isValid = false
        } else if (!isValidPassword(password)) {
            showPasswordError(getString(R.string.password_validation_msg))
            isValid = false
        } else {
            hidePasswordError()
        }

        return isValid
    }

    private fun showEmailError(message: String) {
        binding.tvEmailError.text = message
        binding.tvEmailError.visibility = View.VISIBLE
        binding.etEmail.setBackgroundResource(R.drawable.round_7_white_red_background)
    }

    private fun hideEmailError() {
        binding.tvEmailError.visibility = View.GONE
        binding.etEmail.setBackgroundResource(R.drawable.round_7_white_background)
    }

    private fun showPasswordError(message: String) {
        binding.tvPasswordError.text = message
        binding.tvPasswordError.visibility = View.VISIBLE
        binding.etPassword.setBackgroundResource(R.drawable.round_7_white_red_background)
    }

    private fun hidePasswordError() {
        binding.tvPasswordError.visibility = View.GONE
        binding.etPassword.setBackgroundResource(R.drawable.round_7_white_background)
    }

    /**
     * Digits are not required. "Abcdefg!" passes, while "Abcdefg1" fails because every character
     * is a letter or digit. An inner space counts as the special character.
     */
    private fun isValidPassword(password: String): Boolean {
        val hasUpperCase = password.any { it.isUpperCase() }
        val hasLowerCase = password.any { it.isLowerCase() }
        val hasSpecialChar = password.any { !it.isLetterOrDigit() }

        return hasUpperCase && hasLowerCase && hasSpecialChar
    }

    private fun checkEmailExists(email: String, callback: () -> Unit) {
        // When offline, only a toast is shown. No callback is stored and the button stays enabled.
        if (!NetworkUtils.isInternetAvailable(requireActivity())) {
            Toast.makeText(
                activity,
                resources.getString(R.string.internet_not_available),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        showLoadingDialog()
        // The callback is stored before the request, so the observer finds it even if the result
        // is delivered at once.
        pendingContinueAfterEmailCheck = callback
        // The server check uses the lowercased email, but userInfo keeps the casing as typed.
        signUpViewModel.checkEmailExists(email.lowercase())
    }

    private fun showLoadingDialog() {
        getBaseActivity()?.showLoadingDialog(resources.getString(R.string.please_wait))
        // The button stays disabled until the result or error observer calls dismissLoadingDialog,
        // which blocks a second request meanwhile.
        binding.btnCreateAccount.isEnabled = false
        binding.btnCreateAccount.alpha = 0.5f
    }

    private fun dismissLoadingDialog() {
        // If the host is not a BaseActivity, only the button state changes.
        getBaseActivity()?.dismissLoadingDialog()
        binding.btnCreateAccount.isEnabled = true
        binding.btnCreateAccount.alpha = 1.0f
    }

    /**
     * Public so the host can clear this step. It needs a live view, and it leaves userInfo and any
     * pending callback untouched.
     */
    fun resetFields() {
        binding.etEmail.setText("")
        binding.etPassword.setText("")
        hideEmailError()
        hidePasswordError()
        isPasswordVisible = false
        binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        binding.ivPasswordToggle.setImageResource(R.drawable.ic_show_password)
    }

    /**
     * Returns null when the fragment is detached or the host does not extend BaseActivity.
     */
    fun getBaseActivity(): BaseActivity? {
        return activity as? BaseActivity
    }
}
