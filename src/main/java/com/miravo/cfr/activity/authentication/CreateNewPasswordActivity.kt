package com.miravo.cfr.activity.authentication

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ActivityCreateNewPasswordBinding
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.newUI.user.SignUpActivity
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.NetworkUtils
import com.miravo.cfr.utility.network.responses.ErrorResponse
import com.miravo.cfr.utility.network.responses.ResetPasswordRequest
import com.google.gson.Gson
import retrofit2.HttpException

/**
 * Screen for setting a new password after a reset link. The token comes from a faidr or https deep
 * link, or from an intent extra. The email comes from the link or from startActivity.
 */
class CreateNewPasswordActivity : BaseActivity() {
    private lateinit var binding: ActivityCreateNewPasswordBinding
    private val viewModel: CreateNewPasswordViewModel by viewModels()
    private var resetToken: String? = null
    private var email: String? = null

    companion object {
        private const val EXTRA_EMAIL = "extra_email"
        private const val EXTRA_TOKEN = "extra_token"
        private const val TAG = "CreateNewPasswordActivity"

        fun startActivity(context: Context, email: String) {
            val intent = Intent(context, CreateNewPasswordActivity::class.java)
            intent.putExtra(EXTRA_EMAIL, email)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateNewPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        observeViewModel()

        // Call handleDeepLink() FIRST to process deep link intent
        handleDeepLink()

        // Initialize email from intent if not set by deep link
        if (email == null) {
            email = intent.getStringExtra(EXTRA_EMAIL)
        }

        binding.btnBack.setOnClickListener {
            val intent = Intent(this@CreateNewPasswordActivity, SignUpActivity::class.java)
            // CLEAR_TASK with NEW_TASK, plus finishAffinity, leaves sign-up as the only screen.
            // With system back disabled, this button is the only exit.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finishAffinity()
        }
        setupPasswordTextChangeListeners()
        setupPasswordToggles()
        setupSaveNewPasswordButton()
    }

    // Keeps the reset token itself out of the log
    private fun maskForLog(value: String?): String = if (value == null) "null" else "<redacted>"

    /**
     * Deep link handling for both custom scheme and https links.
     * The custom scheme (faidr://) is tried first, then https://, then the intent extra.
     */
    private fun handleDeepLink() {
        val data = intent?.data
        
        Log.d(TAG, "handleDeepLink called with intent: $intent")
        Log.d(TAG, "Intent data: ${data?.let { "${it.scheme}://${it.host}" }}")
        Log.d(TAG, "Intent action: ${intent?.action}")
        
        if (data != null) {
            Log.d(TAG, "Deep link scheme=${data.scheme}, host=${data.host}")
            
            // Try to handle custom scheme first (faidr://reset-password/{token}?email={email} or ?emailId={email})
            if (handleCustomSchemeDeepLink(data)) {
                return
            }
            
            // Fallback to https deep link if custom scheme didn't work
            if (handleHttpsDeepLink(data)) {
                return
            }
        }
        
        // Check for intent extras as last fallback
        if (intent.hasExtra(EXTRA_TOKEN)) {
            // This is reached only when no deep link matched; the companion startActivity never
            // sets EXTRA_TOKEN, so the token stays null on that path.
            resetToken = intent.getStringExtra(EXTRA_TOKEN)
            Log.d(TAG, "Reset token from intent extra: ${maskForLog(resetToken)}")
        }
    }
    
    /**
     * Handles custom scheme deep link: faidr://reset-password/{token}?email={email} or ?emailId={email}
     */
    private fun handleCustomSchemeDeepLink(data: Uri): Boolean {
        val pathSegments = data.pathSegments
        val scheme = data.scheme
        
        if (scheme?.equals("faidr", ignoreCase = true) == true) {
            val host = data.host
            
            if (host?.equals("reset-password", ignoreCase = true) == true) {
                // Extract token from the first path segment
                resetToken = pathSegments.firstOrNull()
                
                // Extract email from query parameter: ?email={email} or ?emailId={email}
                email = data.getQueryParameter("email") ?: data.getQueryParameter("emailId")
                
                Log.d(TAG, "Deep link (faidr) received: ${data.scheme}://${data.host}")
                Log.d(TAG, "Reset Token: ${maskForLog(resetToken)}")
                Log.d(TAG, "Email: $email")

                // Redirect to MainActivity when the user is already logged in
                if (AppPreferences.isUserLoggedIn()) {
                    val mainIntent = Intent(this, MainActivity::class.java)
                    mainIntent.putExtra("from_verify_account", true)
                    startActivity(mainIntent)
                    finishAffinity()
                }
                // Returns true even when the token or email is missing, so a matching faidr link
                // never falls through to the https or extra checks.
                return true
            }
        }
        return false
    }

    /**
     * Handles https deep link: https://{domain}/reset-password/{token}?email={email}
     */
    private fun handleHttpsDeepLink(data: Uri): Boolean {
        val pathSegments = data.pathSegments
        
        // Expected: ["reset-password", "{token}"]
        if (pathSegments.size >= 2 && pathSegments[0] == "reset-password") {
            resetToken = pathSegments.getOrNull(1)
            // Extract email from query parameter: ?email={email} or ?emailId={email}
            email = data.getQueryParameter("email") ?: data.getQueryParameter("emailId")
            
            Log.d(TAG, "Deep link (https) received: ${data.scheme}://${data.host}")
            Log.d(TAG, "Reset Token: ${maskForLog(resetToken)}")
            Log.d(TAG, "Email: $email")
            
            // Validate extracted data
            if (resetToken != null && email != null) {
                Log.d(TAG, "Deep link data extracted successfully - Token: ${maskForLog(resetToken)}, Email: $email")
            }

            // Redirect to MainActivity when the user is already logged in
            if (AppPreferences.isUserLoggedIn()) {
                val mainIntent = Intent(this, MainActivity::class.java)
                mainIntent.putExtra("from_verify_account", true)
                startActivity(mainIntent)
                finishAffinity()
            }
            return true
        }
        return false
    }

    private fun setupPasswordToggles() {
        setupPasswordToggle(binding.ivPasswordToggle, binding.etPassword)
        setupPasswordToggle(binding.ivConfirmPasswordToggle, binding.etConfirmPassword)
    }

    private fun setupPasswordToggle(toggleImageView: View, passwordEditText: AppCompatEditText) {
        toggleImageView.setOnClickListener {
            // Equality holds only for the exact visible value set below, including TYPE_CLASS_TEXT.
            // Any other inputType, including the layout's starting one, makes the tap reveal the
            // text.
            if (passwordEditText.inputType == (android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                passwordEditText.inputType = (android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD)
                (toggleImageView as? ImageView)?.setImageResource(R.drawable.ic_show_password)
            } else {
                passwordEditText.inputType = (android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                (toggleImageView as? ImageView)?.setImageResource(R.drawable.ic_hide_password)
            }
            // Move cursor to end
            passwordEditText.setSelection(passwordEditText.text?.length ?: 0)
        }
    }

    private fun setupSaveNewPasswordButton() {
        binding.btnSaveNewPassword.setOnClickListener {
            // Both values are trimmed before validation, and the trimmed password is the one sent.
            val newPassword = binding.etPassword.text.toString().trim()
            val confirmPassword = binding.etConfirmPassword.text.toString().trim()
            if (validateInput(newPassword, confirmPassword)) {
                // With no email from the link or the intent, a valid tap shows a failure alert.
                email?.let {email->
                    callResetPasswordApi(email,newPassword, confirmPassword)
                } ?: AppAlertDialog.show(this@CreateNewPasswordActivity, getString(R.string.password_reset_failed))
            }
        }
    }

    private fun setupPasswordTextChangeListeners() {
        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Validation runs on every keystroke in either field, and only the first failing check
            // shows an error. While the confirmation is empty, typing a good password shows the
            // "required" error under the confirmation field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val password = s?.toString()?.trim()
                val confirmPassword = binding.etConfirmPassword.text.toString().trim()
                password?.let {
                    validateInput(it, confirmPassword)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        binding.etConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val confirmPassword = s?.toString()?.trim()
                val password = binding.etPassword.text.toString().trim()
                confirmPassword?.let {
                    validateInput(password, it)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Input validation for both password fields; errors are shown below the fields.
     * @return true if valid, false if invalid
     */
    private fun validateInput(newPassword: String, confirmPassword: String): Boolean {
        // Hide all errors by default
        binding.tvPasswordError.visibility = android.view.View.GONE
        binding.tvConfirmPasswordError.visibility = android.view.View.GONE

        // Password validation
        if (newPassword.isEmpty()) {
            binding.tvPasswordError.text = getString(R.string.password_is_required)
            binding.tvPasswordError.visibility = android.view.View.VISIBLE
            return false
        }
        // The length is counted after trimming, so "  Abcdef!  " is 8 characters and passes.
        if (newPassword.length < 8) {
            binding.tvPasswordError.text = getString(R.string.pwd_minimum_req_msg)
            binding.tvPasswordError.visibility = android.view.View.VISIBLE
            return false
        }
        // Like the other checks, this failure returns false. "abcdefgh" typed in both
        // fields shows this error and fails, so no request is sent.
        if (!isValidPassword(newPassword)) {
            binding.tvPasswordError.text = getString(R.string.password_validation_msg)
            binding.tvPasswordError.visibility = android.view.View.VISIBLE
            // The error is shown and validation stops here
            return false
        }

        // Confirm password validation
        if (confirmPassword.isEmpty()) {
            binding.tvConfirmPasswordError.text = getString(R.string.password_is_required)
            binding.tvConfirmPasswordError.visibility = android.view.View.VISIBLE
            return false
        }
        if (newPassword != confirmPassword) {
            binding.tvConfirmPasswordError.text = getString(R.string.passwords_do_not_match)
            binding.tvConfirmPasswordError.visibility = android.view.View.VISIBLE
            return false
        }

        // If all validations pass
        return true
    }

    private fun isValidPassword(password: String): Boolean {
        // At least 1 uppercase, 1 lowercase, 1 special character
        var hasUppercase = false
        var hasLowercase = false
        var hasSpecialChar = false
        for (char in password) {
            if (char.isUpperCase()) hasUppercase = true
            if (char.isLowerCase()) hasLowercase = true
            // Anything that is neither a letter nor a digit counts, including an inner space that
            // trim keeps. No digit is required: "Abcdefg!" passes.
            if (!char.isLetterOrDigit()) hasSpecialChar = true
        }
        return hasUppercase && hasLowercase && hasSpecialChar
    }



    private fun callResetPasswordApi(email: String, newPassword: String, confirmPassword: String) {
        // Returning before showLoadingDialog leaves no dialog to dismiss on this path.
        if (!NetworkUtils.isInternetAvailable(this)) {
            Toast.makeText(
                this@CreateNewPasswordActivity,
                resources.getString(R.string.internet_not_available),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Show centralized loading dialog
        val loadingMessage = resources.getString(R.string.please_wait)
        showLoadingDialog(loadingMessage)


        // The email is lowercased before sending. A missing token does not block the request; the
        // server's response decides the outcome.
        val request = ResetPasswordRequest(
            email = email.lowercase(),
            token = resetToken.orEmpty(),
            password = newPassword
        )
        viewModel.resetPassword(request)
    }

    private fun observeViewModel() {
        // finishAffinity clears this task, so back from the confirmation screen cannot return to
        // the reset form.
        viewModel.resetPasswordSuccess.observe(this) { response ->
            // Hide centralized dialog
            dismissLoadingDialog()
            PasswordChangedActivity.startActivity(this)
            finishAffinity()
        }
        viewModel.resetPasswordError.observe(this) { throwable ->
            // Hide centralized dialog
            dismissLoadingDialog()
            binding.tvPasswordError.visibility = android.view.View.GONE
            binding.tvConfirmPasswordError.visibility = android.view.View.GONE
            if (throwable is HttpException) {
                val response = throwable.response()
                // The error body is read once into a string, because an OkHttp ResponseBody can be
                // consumed only once.
                val errorJson = response?.errorBody()?.string()
                if (errorJson != null) {
                    try {
                        val gson = Gson()
                        val errorResponse = gson.fromJson(errorJson, ErrorResponse::class.java)
                        AppAlertDialog.show(this@CreateNewPasswordActivity, errorResponse.message ?: "")
                    } catch (e: Exception) {
                        AppAlertDialog.show(this@CreateNewPasswordActivity, getString(R.string.password_reset_failed))
                    }
                } else {
                    AppAlertDialog.show(this@CreateNewPasswordActivity, getString(R.string.password_reset_failed))
                }
            } else {
                    AppAlertDialog.show(this@CreateNewPasswordActivity, getString(R.string.password_reset_failed))
            }
        }
    }
    
    // Handle activity destruction to hide loading dialog
    override fun onDestroy() {
        super.onDestroy()
        // This also covers destruction while a request is pending, when neither observer has yet
        // dismissed the dialog.
        dismissLoadingDialog()
    }
    
    // Back navigation is disabled on this screen
    override fun onBackPressed() {}
}
