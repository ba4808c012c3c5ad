/*
 * Sign-in screen that checks the typed email and password, sends them through SignInViewModel, and
 * reacts to the LiveData results that view model publishes. It also turns email-verification links
 * into a verify-email request. These links can arrive as a custom-scheme URI, an https path, an
 * API-style path or a pair of intent extras. Each deep-link handler writes the shared
 * verificationToken and verificationEmail fields. The expired-link resend action reads
 * verificationEmail later. Any success stores the login token, starts MainActivity and clears the
 * task with finishAffinity. Observers are attached in onCreate before any request can be sent, and
 * every request shows a loading dialog that only the matching result or error observer dismisses.
 */
package com.miravo.cfr.activity.authentication

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ActivitySignInBinding
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.NetworkUtils
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.constants.ApiConstants
import com.miravo.cfr.utility.network.responses.ErrorResponse
import com.google.gson.Gson
import java.util.Locale

/**
 * Needs the launching intent for its extras and data URI, so it is normally opened through the
 * companion startActivity or by a deep link.
 */
class SignInActivity : BaseActivity() {

    lateinit var binding: ActivitySignInBinding
    /**
     * Read once from the intent in onCreate. It decides both whether the back button is visible
     * and whether onBackPressed does anything.
     */
    private var isBackAllowed: Boolean = false
    private val viewModel: SignInViewModel by viewModels()
    /**
     * Set by whichever deep-link branch matches, so the last handled link wins. The email is
     * reused by the resend action shown when a link has expired.
     */
    private var verificationToken: String? = null
    private var verificationEmail: String? = null

    companion object {
        private const val TAG = "SignInActivity"
        /**
         * The default of false gives a screen with no visible back button that also ignores back
         * presses.
         */
        fun startActivity(context: Context, isBackAllowed: Boolean = false) {
            val intent = Intent(context, SignInActivity::class.java)
            intent.putExtra("is_back_allowed", isBackAllowed)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignInBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isBackAllowed = intent.getBooleanExtra("is_back_allowed", false)

        // Registered before handleDeepLink and handleAutoSignIn, because those can send a request
        // right away and its result must reach an observer here.
        observeViewModel()
        // Deep links and auto sign-in run only on first creation. After recreation the
        // viewModels() instance survives and re-observing LiveData hands back its latest value, so
        // running them again would send a duplicate request.
        if (savedInstanceState == null) {
            handleDeepLink()
        }
        setupBackButton()
        setupPasswordToggle()
        underlineResetText()
        setupSignInButton()
        setupForgotPassword()
        if (savedInstanceState == null) {
            handleAutoSignIn()
        }
    }

    /**
     * Handle deep links for email verification
     * URL format: .../api/auth/verify-email/{token}?emailId=...
     */
    private fun handleDeepLink() {
        // Checks run in a fixed order: the custom-scheme home link, then the custom-scheme
        // account-verify link, then the https account-verify path, then the api/auth/verify-email
        // path. Each of the first three returns as soon as it matches.
        val data: Uri? = intent?.data
        Log.d(TAG, "handleDeepLink called")
        Log.d(TAG, "Intent data: ${data?.let { "${it.scheme}://${it.host}" }}")
        Log.d(TAG, "Intent action: ${intent?.action}")
        Log.d(TAG, "Intent extras: ${intent?.extras}")
        
        if (data != null) {
            Log.d(TAG, "Deep link scheme=${data.scheme}, host=${data.host}")

            // Handle faidr://home deep links
            if (data.scheme?.equals("faidr", ignoreCase = true) == true &&
                data.host?.equals("home", ignoreCase = true) == true
            ) {
                // A logged-in user goes to MainActivity with from_verify_account set, and
                // finishAffinity removes this screen and the activities below it in the task.
                if (AppPreferences.isUserLoggedIn()) {
                    val mainIntent = Intent(this, MainActivity::class.java)
                    mainIntent.putExtra("from_verify_account", true)
                    startActivity(mainIntent)
                    finishAffinity()
                } else {
                    // A logged-out user stays on the sign-in form and only sees the
                    // password-changed dialog.
                    showPasswordChangedDialogIfRequired()
                }
                return
            }

            // Check if it's a custom scheme deep link first
            if (handleCustomSchemeDeepLink(data)) {
                return
            }

            // Check if it's an https deep link
            if (handleHttpsDeepLink(data)) {
                return
            }

            // Handle the /api/auth/verify-email/{token} format
            val pathSegments = data.pathSegments
            if (pathSegments.size >= 4 &&
                pathSegments[0] == "api" &&
                pathSegments[1] == "auth" &&
                pathSegments[2] == "verify-email"
            ) {
                verificationToken = pathSegments.getOrNull(3) // after "verify-email"
                verificationEmail = data.getQueryParameter("emailId")

                Log.d(TAG, "Deep link received: ${data.scheme}://${data.host}")
                Log.d(TAG, "Verification Token: ${verificationToken?.let { "<redacted>" }}")
                Log.d(TAG, "Verification Email: $verificationEmail")

                // Only a logged-out user gets a verify request. Unlike the custom-scheme branch,
                // this one checks for null only, so empty strings are still sent.
                if (!AppPreferences.isUserLoggedIn()) {
                    if (verificationToken != null && verificationEmail != null) {
                        callVerifyEmailApi(verificationToken!!, verificationEmail!!)
                    }
                } else {
                    val mainIntent = Intent(this, MainActivity::class.java)
                    mainIntent.putExtra("from_verify_account", true)
                    startActivity(mainIntent)
                    finishAffinity()
                }
            }
        }
        // Also support verification params passed as intent extras
        if (intent.hasExtra("verification_token") && intent.hasExtra("verification_email")) {
            verificationToken = intent.getStringExtra("verification_token")
            verificationEmail = intent.getStringExtra("verification_email")
            if (verificationToken != null && verificationEmail != null) {
                callVerifyEmailApi(verificationToken!!, verificationEmail!!)
            }
        }
    }

    /**
     * Shows a one-button dialog and does nothing else; the user stays on this screen.
     */
    private fun showPasswordChangedDialogIfRequired() {
        UtilityHelper.showCommonDialog(
            this,
            SpannableString(getString(R.string.password_changed_title)),
            SpannableString(getString(R.string.password_changed_desc)),
            getString(R.string.action_ok)
        )
    }

    /**
     * Handle custom scheme deep links (faidr://account-verify/...)
     */
    private fun handleCustomSchemeDeepLink(data: Uri): Boolean {
        val pathSegments = data.pathSegments
        if (data.scheme?.equals("faidr", ignoreCase = true) == true &&
            data.host?.equals("account-verify", ignoreCase = true) == true
        ) {
            verificationToken = pathSegments.firstOrNull()
            verificationEmail = data.getQueryParameter("emailId") ?: data.getQueryParameter("email")
            Log.d(TAG, "Deep link (faidr) received: ${data.scheme}://${data.host}")
            Log.d(TAG, "Verification Token: ${verificationToken?.let { "<redacted>" }}")
            Log.d(TAG, "Verification Email: $verificationEmail")

            if (!AppPreferences.isUserLoggedIn()) {
                // Null and empty values are both rejected here and only logged. The method still
                // returns true, so handleDeepLink stops trying other formats.
                if (!verificationToken.isNullOrEmpty() && !verificationEmail.isNullOrEmpty()) {
                    callVerifyEmailApi(verificationToken!!, verificationEmail!!)
                } else {
                    Log.w(TAG, "Missing token or email in deep link")
                }
            } else {
                val mainIntent = Intent(this, MainActivity::class.java)
                mainIntent.putExtra("from_verify_account", true)
                startActivity(mainIntent)
                finishAffinity()
            }
            return true
        }
        return false
    }

    /**
     * Handle https deep links (.../account-verify/{token})
     */
    private fun handleHttpsDeepLink(data: Uri): Boolean {
        val pathSegments = data.pathSegments
        if (pathSegments.size >= 2 && pathSegments[0] == "account-verify") {
            verificationToken = pathSegments.getOrNull(1)
            verificationEmail = data.getQueryParameter("emailId") ?: data.getQueryParameter("email")

            Log.d(TAG, "Deep link (https) received: ${data.scheme}://${data.host}")
            Log.d(TAG, "Verification Token: ${verificationToken?.let { "<redacted>" }}")
            Log.d(TAG, "Verification Email: $verificationEmail")

            if (!AppPreferences.isUserLoggedIn()) {
                if (verificationToken != null && verificationEmail != null) {
                    callVerifyEmailApi(verificationToken!!, verificationEmail!!)
                }
            } else {
                val mainIntent = Intent(this, MainActivity::class.java)
                mainIntent.putExtra("from_verify_account", true)
                startActivity(mainIntent)
                finishAffinity()
            }
            return true
        }
        return false
    }

    /**
     * Call verify email API using ViewModel
     */
    private fun callVerifyEmailApi(token: String, email: String) {
        // When offline, the method toasts and returns before showing the loading dialog, so no
        // dialog is left waiting for a result that will never arrive.
        if (!NetworkUtils.isInternetAvailable(this)) {
            Toast.makeText(this, resources.getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show()
            return
        }
        val updatedEmail = email.lowercase(Locale.ROOT)
        // The verifyEmailResult or verifyEmailError observer dismisses this dialog.
        showLoadingDialog(getString(R.string.please_wait))
        viewModel.verifyEmail(token, updatedEmail)
    }

    private fun setupBackButton() {
        binding.btnBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Hidden unless the caller allowed going back, which matches the onBackPressed override.
        binding.btnBack.visibility = if (isBackAllowed) android.view.View.VISIBLE else android.view.View.GONE
    }

    private fun setupForgotPassword() {
        binding.tvReset.setOnClickListener {
            ForgotPasswordActivity.startActivity(this)
        }
    }

    private fun setupPasswordToggle() {
        binding.ivPasswordToggle.setOnClickListener {
            // Switches between two input-type values. Any value other than 144 is treated as the
            // other state and switches to 144, and the icon changes to match.
            if (binding.etPassword.inputType == 144) {
                binding.etPassword.inputType = 129
                binding.ivPasswordToggle.setImageResource(R.drawable.ic_show_password)
            } else {
                binding.etPassword.inputType = 144
                binding.ivPasswordToggle.setImageResource(R.drawable.ic_hide_password)
            }
            // Puts the cursor back at the end of the text after the input type changes; an empty
            // field gives position 0.
            binding.etPassword.setSelection(binding.etPassword.text?.length ?: 0)
        }
    }

    private fun underlineResetText() {
        val resetText = getString(R.string.search_reset_button)
        // The string resource is wrapped in <u> tags and parsed as HTML, so the link text is shown
        // underlined.
        binding.tvReset.text = Html.fromHtml("<u>$resetText</u>", Html.FROM_HTML_MODE_LEGACY)
    }

    private fun setupSignInButton() {
        binding.btnCreateAccount.setOnClickListener {
            val email = binding.etEmail.text.toString().trim()
            // Both fields are trimmed, so leading and trailing spaces in the password are never
            // sent.
            val password = binding.etPassword.text.toString().trim()

            if (validateInput(email, password)) {
                callSignInApi(email, password)
            }
        }
    }

    /**
     * Validate user input
     */
    private fun validateInput(email: String, password: String): Boolean {
        // Clear previous errors
        binding.tvEmailError.visibility = android.view.View.GONE
        // Both error views are hidden first. The when then stops at the first failing rule, so at
        // most one message shows. Example: an empty email with an empty password shows only the
        // email-required error. A valid email with the 7-character password "abcdefg" shows the
        // minimum-length error.
        binding.tvPasswordError.visibility = android.view.View.GONE

        return when {
            email.isEmpty() -> {
                binding.tvEmailError.text = getString(R.string.email_is_required)
                binding.tvEmailError.visibility = android.view.View.VISIBLE
                false
            }
            !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                binding.tvEmailError.text = getString(R.string.invalid_email_address)
                binding.tvEmailError.visibility = android.view.View.VISIBLE
                false
            }
            password.isEmpty() -> {
                binding.tvPasswordError.text = getString(R.string.password_is_required)
                binding.tvPasswordError.visibility = android.view.View.VISIBLE
                false
            }
            password.length < 8 -> {
                binding.tvPasswordError.text = getString(R.string.pwd_minimum_req_msg)
                binding.tvPasswordError.visibility = android.view.View.VISIBLE
                false
            }
            else -> true
        }
    }

    /**
     * Fills both fields from the extras and signs in straight away, without going through
     * validateInput. Nothing happens unless both extras are non-empty.
     */
    private fun handleAutoSignIn() {
        val autoEmail = intent.getStringExtra("auto_sign_in_email")
        val autoPassword = intent.getStringExtra("auto_sign_in_password")

        if (!autoEmail.isNullOrEmpty() && !autoPassword.isNullOrEmpty()) {
            binding.etEmail.setText(autoEmail)
            binding.etPassword.setText(autoPassword)
            callSignInApi(autoEmail, autoPassword)
        }
    }

    /**
     * Call sign in API using ViewModel
     */
    private fun callSignInApi(email: String, password: String) {
        // Same offline guard as the verify call. The signInResult or signInError observer
        // dismisses the loading dialog.
        if (!NetworkUtils.isInternetAvailable(this)) {
            Toast.makeText(this, resources.getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show()
            return
        }

        showLoadingDialog(resources.getString(R.string.please_wait))
        val updatedEmail = email.lowercase(Locale.ROOT)
        viewModel.signIn(updatedEmail, password)
    }

    /**
     * Call resend verification API using ViewModel
     */
    private fun callResendVerificationApi(email: String) {
        // The resendVerificationResult or resendVerificationError observer dismisses this dialog.
        showLoadingDialog(getString(R.string.please_wait))
        val updatedEmail = email.lowercase(Locale.ROOT)
        viewModel.resendVerification(updatedEmail)
    }

    /**
     * Handle resend verification error
     */
    private fun handleResendVerificationError(error: Throwable) {
        // When the failure is an HTTP error with a body, the body is parsed as ErrorResponse and
        // the backend message is shown, or the fixed failure text if the message is null. A parse
        // exception, a missing body or a non-HTTP error also ends in the fixed text. OkHttp's
        // errorBody().string() consumes the body, so it can be read only once.
        if (error is retrofit2.HttpException) {
            val response = error.response()
            val errorBodyString = response?.errorBody()?.string()
            if (errorBodyString != null) {
                try {
                    val gson = Gson()
                    val backendError = gson.fromJson(errorBodyString, ErrorResponse::class.java)
                    val errorMessage = backendError.message ?: getString(R.string.failed_to_send_verification_email)
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
                    return
                } catch (e: Exception) {
                    Toast.makeText(this, getString(R.string.failed_to_send_verification_email), Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
        Toast.makeText(this, getString(R.string.failed_to_send_verification_email), Toast.LENGTH_SHORT).show()
    }

    /**
     * Back presses are dropped entirely unless isBackAllowed was set, which keeps the user on this
     * screen.
     */
    override fun onBackPressed() {
        if (isBackAllowed) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a loading dialog that may still be showing, for example when a request is still
        // running as the activity is destroyed.
        dismissLoadingDialog()
    }

    /**
     * Observe ViewModel LiveData for all results
     */
    private fun observeViewModel() {
        // Observe verify email results
        viewModel.verifyEmailResult.observe(this) { response ->
            dismissLoadingDialog()
            // A result with data stores the token and enters MainActivity with the task cleared. A
            // result without data shows the email-verified dialog and keeps the user here to sign
            // in.
            val data = response.data
            if (data != null) {
                dismissLoadingDialog()
                AppPreferences.setLoginToken(data.token)
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finishAffinity()
            } else {
                UtilityHelper.showCommonDialog(
                    this,
                    SpannableString(getString(R.string.email_verified)),
                    SpannableString(getString(R.string.your_account_is_ready)),
                    getString(R.string.label_continue)
                )
            }
        }

        viewModel.verifyEmailError.observe(this) { error ->
            dismissLoadingDialog()
            binding.tvEmailError.visibility = android.view.View.GONE
            binding.tvPasswordError.visibility = android.view.View.GONE

            // The ErrorResponse code picks the branch. The expired-link code offers a resend, and
            // any other parsed error shows the backend message, or an empty string if there is
            // none. A missing body, a parse failure or a non-HTTP error shows the generic
            // sign-in-failed text.
            if (error is retrofit2.HttpException) {
                val response = error.response()
                val errorBodyString = response?.errorBody()?.string()
                if (errorBodyString != null) {
                    try {
                        val gson = com.google.gson.Gson()
                        val backendError = gson.fromJson(errorBodyString, ErrorResponse::class.java)
                        
                        if (backendError.code == ApiConstants.USER_VERIFICATION_LINK_EXPIRED) {
                            UtilityHelper.showCommonDialog(
                                this,
                                SpannableString(getString(R.string.this_link_has_expired)),
                                SpannableString(getString(R.string.this_link_has_expired_resend_verification_email_to_verify)),
                                getString(R.string.resend_verification),
                                {
                                    // Uses the email stored by the deep-link handler, not the form
                                    // field. A null or blank value means the resend button does
                                    // nothing.
                                    val email = verificationEmail?.lowercase(Locale.ROOT)
                                    if (!email.isNullOrBlank()) {
                                        callResendVerificationApi(email)
                                    }
                                },
                                { }
                            )
                        } else {
                            val errorMessage = backendError.message ?: ""
                            AppAlertDialog.show(this, errorMessage)
                        }
                    } catch (e: Exception) {
                        AppAlertDialog.show(this, getString(R.string.sign_in_failed))
                    }
                } else {
                    AppAlertDialog.show(this, getString(R.string.sign_in_failed))
                }
            } else {
                AppAlertDialog.show(this, getString(R.string.sign_in_failed))
            }
        }

        // Observe sign in results
        viewModel.signInResult.observe(this) { response ->
            dismissLoadingDialog()
            // Stores the returned token and then opens MainActivity, removing the sign-in screen
            // and the activities below it from the task.
            AppPreferences.setLoginToken(response.data.token)
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finishAffinity()
        }

        viewModel.signInError.observe(this) { error ->
            dismissLoadingDialog()
            // Read when the error arrives, so the email shown in the dialog is whatever the field
            // holds at that moment.
            val currentEmail = binding.etEmail.text.toString().trim()
            binding.tvEmailError.visibility = android.view.View.GONE
            binding.tvPasswordError.visibility = android.view.View.GONE

            if (error is retrofit2.HttpException) {
                val response = error.response()
                val errorBodyString = response?.errorBody()?.string()
                if (errorBodyString != null) {
                    try {
                        val gson = com.google.gson.Gson()
                        val backendError = gson.fromJson(errorBodyString, ErrorResponse::class.java)
                        
                        // The not-verified code gets a dialog that highlights the email and offers
                        // to resend the verification mail. Every other parsed error falls through
                        // to the backend message.
                        val maybeVerificationBlock = backendError != null &&
                            backendError.code == ApiConstants.USER_REGISTERED_BUT_NOT_VERIEID

                        if (maybeVerificationBlock) {
                            val verifyEmailMessage = String.format(getString(R.string.verify_email_msg), currentEmail)
                            val spannable = SpannableString(verifyEmailMessage)
                            val startIndex = verifyEmailMessage.indexOf(currentEmail)
                            val endIndex = startIndex + currentEmail.length
                            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,R.color.primary_purple2)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            UtilityHelper.showCommonDialog(
                                this,
                                SpannableString(getString(R.string.user_already_exists)),
                                spannable,
                                getString(R.string.resend_verification_email),
                                {
                                    // Reads the field again when the button is tapped, so an edit
                                    // made after the dialog opened is the address that gets used.
                                    // Nothing is sent for an empty field.
                                    val email = binding.etEmail.text.toString().trim()
                                    if (email.isNotEmpty()) {
                                        callResendVerificationApi(email)
                                    }
                                },
                                { }
                            )
                            // Leaves only this observer lambda, so the generic message below is
                            // not shown as well.
                            return@observe
                        }
                        val errorMessage = backendError.message ?: ""
                        AppAlertDialog.show(this, errorMessage)
                    } catch (e: Exception) {
                        AppAlertDialog.show(this, getString(R.string.sign_in_failed))
                    }
                } else {
                    AppAlertDialog.show(this, getString(R.string.sign_in_failed))
                }
            } else {
                AppAlertDialog.show(this, getString(R.string.sign_in_failed))
            }
        }

        // Observe resend verification results
        viewModel.resendVerificationResult.observe(this) { response ->
            dismissLoadingDialog()
            // Prefers the server's message and uses the local success text when it is null.
            val successMessage = response.message ?: getString(R.string.verification_email_sent_successfully)
            Toast.makeText(this, successMessage, Toast.LENGTH_SHORT).show()
        }

        viewModel.resendVerificationError.observe(this) { error ->
            dismissLoadingDialog()
            // Parsing and the fallback messages are handled by handleResendVerificationError,
            // after the dialog is closed.
            handleResendVerificationError(error)
        }
    }
}
