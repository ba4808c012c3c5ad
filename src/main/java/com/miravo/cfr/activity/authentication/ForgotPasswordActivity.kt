/*
 * Runs the forgot-password screen: it checks the typed email, asks ForgotPasswordViewModel to send
 * a reset request, and turns the reply into dialogs. A click on btnCreateAccount validates the
 * field and calls callForgotPasswordApi, which shows a loading dialog and starts the request.
 * observeViewModel then receives either forgotPasswordResult or forgotPasswordError. Two flags
 * shared by these steps decide the outcome: awaitingForgotPasswordResult lets only replies to a
 * request made here be handled, and pendingForgotPasswordFromResend picks a short alert for
 * replies to a resend. Both flags are saved in onSaveInstanceState and restored in onCreate, so a
 * request still in flight is handled after the activity is recreated.
 */
package com.miravo.cfr.activity.authentication

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.databinding.ActivityForgotPasswordBinding
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.NetworkUtils
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.network.responses.ErrorResponse
import com.google.gson.Gson
import retrofit2.HttpException

class ForgotPasswordActivity : BaseActivity() {

    /**
     * True when the request in flight came from the dialog's resend button. The result observer
     * then shows only the server message instead of opening the check-email dialog again.
     */
    private var pendingForgotPasswordFromResend: Boolean = false
    /**
     * Set just before each request and cleared by the first result or error. LiveData hands its
     * latest value to every new observer, so after recreation the observers would otherwise replay
     * an old reply; this flag makes them ignore it.
     */
    private var awaitingForgotPasswordResult: Boolean = false
    private val viewModel: ForgotPasswordViewModel by viewModels()

    lateinit var binding: ActivityForgotPasswordBinding

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, ForgotPasswordActivity::class.java)

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Restores both flags. With no saved state, as on a first launch, neither a request nor a
        // resend is pending.
        awaitingForgotPasswordResult = savedInstanceState?.getBoolean("awaiting_forgot_password_result") ?: false
        pendingForgotPasswordFromResend = savedInstanceState?.getBoolean("pending_forgot_password_from_resend") ?: false

        observeViewModel()
        setupBackButton()
        underlineResetText()
        setupSignInButton()
        setupSignInClick()
    }

    private fun setupBackButton() {
        binding.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupSignInClick() {
        // tvReset reads as a sign-in link, so it leaves this screen the same way the back button
        // does.
        binding.tvReset.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun underlineResetText() {
        val rawText = getString(R.string.sign_in)
        val underlined = "<u>$rawText</u>" // underline tag
        // FROM_HTML_MODE_LEGACY turns the u tag into an underline span, so tvReset shows the
        // sign-in text underlined.
        binding.tvReset.text = Html.fromHtml(underlined, Html.FROM_HTML_MODE_LEGACY)
    }

    private fun setupSignInButton() {
        binding.btnCreateAccount.setOnClickListener {
            val email = binding.etEmail.text.toString().trim()

            if(validateInput(email)) {
                callForgotPasswordApi()
            }
        }
    }

    /**
     * Shows at most one error. The error view is hidden first, then an empty address and then a
     * malformed one each show a message and return false. For example, "name@" fails the
     * EMAIL_ADDRESS pattern.
     */
    private fun validateInput(email: String): Boolean {
        binding.apply {
            tvEmailError.visibility = View.GONE

            if(email.isEmpty()) {
                tvEmailError.text = getString(R.string.email_is_required)
                tvEmailError.visibility = View.VISIBLE
                return false
            }

            if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                tvEmailError.text = getString(R.string.invalid_email_address)
                tvEmailError.visibility = View.VISIBLE
                return false
            }

            return true
        }
    }

    /**
     * The email is read from the field again instead of being passed in, because the resend path
     * from the dialog has no validated value; an empty field there stops the request silently.
     * Without a connection only a toast is shown, and neither flag changes.
     */
    private fun callForgotPasswordApi(fromResend: Boolean = false) {
        if (!NetworkUtils.isInternetAvailable(this)) {
            Toast.makeText(this, resources.getString(R.string.internet_not_available), Toast.LENGTH_SHORT)
                .show()
            return
        }

        val email = binding.etEmail.text.toString().trim()
        if(email.isEmpty()) {
            return
        }

        pendingForgotPasswordFromResend = fromResend
        awaitingForgotPasswordResult = true
        showLoadingDialog(resources.getString(R.string.please_wait))
        viewModel.forgotPassword(email.lowercase())
    }

    private fun observeViewModel() {
        viewModel.apply {
            forgotPasswordResult.observe(this@ForgotPasswordActivity) { response ->
                dismissLoadingDialog()
                // The loading dialog is dismissed first, even for an ignored replay, so it cannot
                // stay on screen.
                if (!awaitingForgotPasswordResult) return@observe
                awaitingForgotPasswordResult = false

                if (pendingForgotPasswordFromResend) {
                    AppAlertDialog.show(this@ForgotPasswordActivity, response.message ?: "")
                    return@observe
                }

                val email = binding.etEmail.text.toString().trim()
                // The message is built from the field's current text, with the email inserted into
                // the string resource's placeholder.
                val fullText = String.format(getString(R.string.check_your_email_user), email)
                val spannable = SpannableString(fullText).apply {
                    val start = fullText.indexOf(email)
                    val end = start + email.length

                    setSpan(ForegroundColorSpan(
                        ContextCompat.getColor(this@ForgotPasswordActivity, R.color.primary_purple2)),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )

                    setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }

                // The dialog's OK button resends by calling callForgotPasswordApi with fromResend
                // true, so that reply ends in a plain alert rather than this dialog.
                UtilityHelper.showCommonDialog(
                    activity = this@ForgotPasswordActivity,
                    title = SpannableString(getString(R.string.check_your_email)),
                    description = spannable,
                    okButtonText = getString(R.string.resend_link),
                    onClick = {
                        callForgotPasswordApi(fromResend = true)
                    },
                    onCancel = {}
                )
            }

            forgotPasswordError.observe(this@ForgotPasswordActivity) { throwable ->
                dismissLoadingDialog()
                // Same replay guard as the result observer; any inline email error is also hidden.
                if (!awaitingForgotPasswordResult) return@observe
                awaitingForgotPasswordResult = false
                binding.tvEmailError.visibility = View.GONE

                if (throwable is HttpException) {
                    // Only an HTTP failure carries a server body. It is parsed as ErrorResponse
                    // JSON and its message is shown, or the generic text is shown if parsing
                    // throws.
                    val body = throwable.response()?.errorBody()?.string()

                    if (body != null) {
                        try {
                            val errorResponse = Gson().fromJson(body, ErrorResponse::class.java)

                            AppAlertDialog.show(this@ForgotPasswordActivity, errorResponse.message ?: "")
                        } catch (ex: Exception) {
                            AppAlertDialog.show(this@ForgotPasswordActivity, getString(R.string.something_went_wrong))
                        }
                    } else {
                        // With no error body, the throwable's message goes into both a toast and
                        // an alert.
                        Toast.makeText(
                            this@ForgotPasswordActivity,
                            getString(R.string.sign_in_failed_with_message, throwable.message),
                            Toast.LENGTH_LONG
                        ).show()

                        AppAlertDialog.show(this@ForgotPasswordActivity, throwable.message ?: "")
                    }
                } else {
                    // Any non-HTTP failure shows the throwable's own message, or an empty alert
                    // when it has none.
                    AppAlertDialog.show(this@ForgotPasswordActivity, throwable.message ?: "")
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("awaiting_forgot_password_result", awaitingForgotPasswordResult)
        outState.putBoolean("pending_forgot_password_from_resend", pendingForgotPasswordFromResend)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissing here keeps the loading dialog from staying attached to a window that is being
        // destroyed.
        dismissLoadingDialog()
    }
}
