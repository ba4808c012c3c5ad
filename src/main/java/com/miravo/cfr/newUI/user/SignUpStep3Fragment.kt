/*
 * Final step of sign-up: it shows a read-only review of the details gathered earlier, submits
 * them, and handles what the server sends back. The data comes from the `userInfo` object held by
 * `SignUpActivity` and from stored location preferences. The request goes through a
 * `SignUpViewModel` that is shared with the activity, and results come back through four LiveData
 * streams observed here. A successful sign-up opens a verify-email dialog whose button asks for
 * another verification email. When that resend succeeds, the sign-up data is cleared and the user
 * is sent to sign-in. The button's enabled state stands in for a loading indicator between each
 * request and its reply.
 */
package com.miravo.cfr.newUI.user

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.miravo.cfr.R
import com.miravo.cfr.activity.authentication.SignInActivity
import com.miravo.cfr.databinding.FragmentSignupStep3Binding
import com.miravo.cfr.newUI.onboarding.NewUserInfo
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.constants.ApiConstants
import com.miravo.cfr.utility.network.responses.ErrorResponse
import com.miravo.cfr.utility.network.responses.SignUpRequest
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import com.google.gson.Gson
import retrofit2.HttpException

/**
 * Everything here reaches the UI through `binding`, so it is valid only between `onCreateView` and
 * `onDestroyView`.
 */
class SignUpStep3Fragment : Fragment() {

    // Binding variable
    private var _binding: FragmentSignupStep3Binding? = null
    /**
     * Non-null view of `_binding`; it throws if read before inflation or after `onDestroyView` has
     * cleared it, for example from a late callback.
     */
    private val binding get() = _binding!!
    // Get shared ViewModel
    private val signUpViewModel: SignUpViewModel by activityViewModels()

    // Get user info from activity
    val userInfo: NewUserInfo
        get() = (activity as SignUpActivity).userInfo

    /**
     * Fills the review fields while building the view, so they reflect `userInfo` and the
     * preferences each time the view is recreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // `attachToRoot` is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentSignupStep3Binding.inflate(inflater, container, false)

        setupListeners()
        populateReviewData()
        populateLocationData()
        // Runs on every view creation, so the verified dialog appears again if the view is rebuilt
        // while the argument is still set.
        checkEmailVerificationFlag()

        return binding.root
    }

    /**
     * Observers are registered here so they can be tied to `viewLifecycleOwner`, which exists only
     * once `onCreateView` has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSignUpViewModel()
    }

    /**
     * Populate app preferences location data
     */
    private fun populateLocationData() {
        // First check AppPreferences for zipcode
        val zipCode = com.miravo.cfr.utility.AppPreferences.GetPreferencesZipCode()
        
        // A stored zip code takes priority; coordinates are shown only when no zip code exists.
        if (!zipCode.isNullOrEmpty()) {
            // If zipcode exists, show it
            binding.tvLocation.text = zipCode
        } else {
            // If no zipcode, check for lat/long in shared preferences
            val latitude = Preferences.GetSharedPreference("automatic_latitude", "") ?: ""
            val longitude = Preferences.GetSharedPreference("automatic_longitude", "") ?: ""
            
            // Either coordinate is enough to show the row, so a latitude of "40.7" with no
            // longitude displays as "40.7, ".
            if (latitude.isNotEmpty() || longitude.isNotEmpty()) {
                // If lat/long exists, show them in a single row
                binding.tvLocation.text = "$latitude, $longitude"
            } else {
                // If neither exists, show "-" in location field
                binding.tvLocation.text = "-"
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no reference to the destroyed view hierarchy.
        _binding = null

    }

    /**
     * Observe SignUpViewModel for sign-up state changes
     */
    private fun observeSignUpViewModel() {
        // The response body is not used; the dialog is built from the email held in `userInfo`.
        signUpViewModel.signUpResult.observe(viewLifecycleOwner) { response ->
            dismissLoadingDialog()
            showEmailVerificationDialog(userInfo.email)
        }

        signUpViewModel.signUpError.observe(viewLifecycleOwner) { error ->
            dismissLoadingDialog()
            // Restores the button before the error UI appears, so the user can retry.
            handleSignUpError(error!!)
        }

        // When a resend succeeds, the local `userInfo` and the activity's sign-up data are both
        // cleared before sign-in opens.
        signUpViewModel.resendVerificationResult.observe(viewLifecycleOwner) { response ->
            dismissLoadingDialog()
            resetUserInfo()
            val successMessage = response.message ?: getString(R.string.verification_email_sent_successfully)
            Toast.makeText(requireContext(), successMessage, Toast.LENGTH_SHORT).show()
            // If the fragment is no longer attached, the toast still shows but navigation is
            // skipped.
            activity?.let { actv ->
                (actv as SignUpActivity).resetAllSignupData()
                SignInActivity.startActivity(actv, true)
            }
        }

        signUpViewModel.resendVerificationError.observe(viewLifecycleOwner) { error ->
            dismissLoadingDialog()
            handleResendVerificationError(error!!)
        }
    }

    /**
     * Show success dialog if opened after email verification
     */
    private fun checkEmailVerificationFlag() {
        // A missing arguments bundle and a missing key are both treated as false.
        val fromEmailVerification = arguments?.getBoolean("fromEmailVerification", false) ?: false
        
        if (fromEmailVerification) {
            // Show email verified success dialog
            val title = SpannableString(getString(R.string.email_verified_success))
            val body = SpannableString(getString(R.string.account_is_ready))
            val buttonText = getString(R.string.label_continue_button)

            UtilityHelper.showCommonDialog(activity, title, body, buttonText)
        }
    }

    private fun setupListeners() {
        binding.btnCompleteAccount.setOnClickListener {
            callSignUpApi()
        }
    }
    
    /**
     * Replaces the activity's shared object with a fresh one rather than clearing its fields, so
     * any other holder of the old instance keeps the old values.
     */
    fun resetUserInfo(){
        (activity as SignUpActivity).userInfo = NewUserInfo()
    }

    private fun populateReviewData() {
        binding.tvEmail.text = userInfo.email
        // Always shows a fixed mask, so the displayed length says nothing about the real password.
        binding.tvPassword.text = "********"
        binding.tvDateOfBirth.text = userInfo.getDisplayDateOfBirth()
        
        // Handle gender display - show "-" if no gender is selected
        binding.tvGender.text = if (userInfo.gender.trim().isEmpty()) "-" else userInfo.gender
    }

    /**
     * Call sign-up API
     */
    private fun callSignUpApi() {
        
        // An empty formatted date counts as a missing birth date, just like an empty email or
        // password.
        if (userInfo.email.isEmpty() || userInfo.password.isEmpty() || userInfo.getFormattedDateOfBirth().isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.complete_all_signup_steps), Toast.LENGTH_SHORT).show()
            return
        }
        
        // Both checks run before the button is disabled, so an early return leaves it usable.
        if (!Network.IsNetworkAvailable()) {
            AppAlertDialog.show(requireActivity(), resources.getString(R.string.internet_not_available))
            return
        }

        // Show loading state
        showLoadingDialog()

        val email = userInfo.email
        val password = userInfo.password
        val dateOfBirth = userInfo.getFormattedDateOfBirth()
        // The server receives the gender lower-cased; an unselected gender is sent as an empty
        // string.
        val gender = userInfo.gender.lowercase()
        // Location is read again at submit time. Unlike the review row, which shows either the zip
        // or the coordinates, the request carries all three, with empty strings where nothing is
        // stored.
        val latitude = Preferences.GetSharedPreference("automatic_latitude", "") ?: ""
        val longitude = Preferences.GetSharedPreference("automatic_longitude", "") ?: ""
        val zipCode = com.miravo.cfr.utility.AppPreferences.GetPreferencesZipCode() ?: ""

        val signUpRequest = SignUpRequest(
            email = email,
            password = password,
            date_of_birth = dateOfBirth,
            gender = gender,
            latitude = latitude,
            longitude = longitude,
            zip_code = zipCode
        )

        // Use ViewModel to initiate sign-up
        signUpViewModel.signUp(signUpRequest)
    }

    /**
     * Show email verification dialog after successful signup
     */
    private fun showEmailVerificationDialog(email: String, title: String = getString(R.string.verify_your_email)) {
        // Create message with email highlighted and bold+purple
        val bodyText = getString(R.string.verify_email_msg)
        val message = String.format(bodyText, email)
        val spannableBody = SpannableString(message)

// Find the position of the email in the formatted message
val emailStart = message.indexOf(email)
val emailEnd = emailStart + email.length

// Apply primary purple color and bold to the email
spannableBody.setSpan(
    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_purple2)),
    emailStart,
    emailEnd,
    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
)
spannableBody.setSpan(
    StyleSpan(Typeface.BOLD),
    emailStart,
    emailEnd,
    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
)

        // Convert title to SpannableString
        val spannableTitle = SpannableString(title)
        
        // Show dialog with verification message
        val buttonText = getString(R.string.resend_verification_email)
        
        // The main button asks for another verification email to the same address. The second
        // callback does nothing, and the sign-in link is given the entered credentials.
        com.miravo.cfr.utility.UtilityHelper.showCommonDialog(
            activity, 
            spannableTitle, 
            spannableBody, 
            buttonText,
            {
                // Call resend verification API
                callResendVerificationApi(email)
            },{},
            showSignInLink = true,
            signInEmail = userInfo.email,
            signInPassword = userInfo.password
        )
    }


    /**
     * Errors fall into three groups: an HTTP error with a parsable body, a body that fails to
     * parse, and anything else. Each group ends with exactly one dialog.
     */
    private fun handleSignUpError(error: Throwable) {
        // Handle specific error codes
        if (error is HttpException) {
            // An OkHttp response body can be read only once, so the text is kept in this local
            // variable.
            val errorBody = error.response()?.errorBody()?.string()
            if (errorBody != null) {
                // The try block also covers showing the dialogs, so a failure inside the success
                // path ends in the generic alert.
                try {
                    val gson = Gson()
                    val errorResponse = gson.fromJson(errorBody, ErrorResponse::class.java)
                    
                    errorResponse?.let {
                        // Only this error code offers a resend; all other codes show the server's
                        // message.
                        if(it.code == ApiConstants.USER_REGISTERED_BUT_NOT_VERIEID){
                            val email = userInfo.email
                            val bodyText = getString(R.string.user_already_exists_body)
                            val message = String.format(bodyText, email)
                            val spannableBody = SpannableString(message)

// Find the position of the email in the formatted message
                            val emailStart = message.indexOf(email)
                            val emailEnd = emailStart + email.length

// Apply primary purple color and bold to the email
                            spannableBody.setSpan(
                                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.primary_purple2)),
                                emailStart,
                                emailEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannableBody.setSpan(
                                StyleSpan(Typeface.BOLD),
                                emailStart,
                                emailEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            // Convert title to SpannableString
                            val spannableTitle = SpannableString(getString(R.string.user_already_exists))

                            // Show dialog with verification message
                            val buttonText = getString(R.string.resend_verification_email)

                            UtilityHelper.showCommonDialog(
                                activity,
                                spannableTitle,
                                spannableBody,
                                buttonText,
                                {
                                    // Call resend verification API
                                    callResendVerificationApi(userInfo.email,true)
                                },{})
                            // The early return stops the generic alert below from stacking on top
                            // of the resend dialog.
                            return
                        }
                    }
                    
                    // Show generic error message for other errors
                    val message = errorResponse?.message ?: getString(R.string.sign_up_failed)
                    // If the parsed body has no message, the generic sign-up failure text is used.
                    AppAlertDialog.show(activity, message)
                    return
                } catch (e: Exception) {
                    // If parsing fails, show generic error
                    AppAlertDialog.show(activity, getString(R.string.sign_up_failed))
                    return
                }
            }
        }
        
        // If not HttpException or no error body, show generic error
        AppAlertDialog.show(activity, getString(R.string.sign_up_failed))
    }
    
    /**
     * Show loading state by disabling the button
     */
    private fun showLoadingDialog() {
        // Disabling the button also blocks a second submit or resend while a request is in flight.
        binding.btnCompleteAccount.isEnabled = false
        binding.btnCompleteAccount.alpha = 0.5f
    }
    
    /**
     * Dismiss loading state by enabling the button
     */
    private fun dismissLoadingDialog() {
        binding.btnCompleteAccount.isEnabled = true
        binding.btnCompleteAccount.alpha = 1.0f
    }
    
    /**
     * Call resend verification email API
     */
    private fun callResendVerificationApi(email: String, isFromError : Boolean = false) {
        // Show loading state
        showLoadingDialog()

        val emailString = email.lowercase()
        // Use ViewModel to initiate resend verification
        signUpViewModel.resendVerification(emailString)
    }
    
    /**
     * Handle resend verification error responses
     */
    private fun handleResendVerificationError(error: Throwable) {
        // Handle specific error codes
        if (error is HttpException) {
            val errorBody = error.response()?.errorBody()?.string()
            if (errorBody != null) {
                try {
                    val gson = Gson()
                    val errorResponse = gson.fromJson(errorBody, ErrorResponse::class.java)
                    
                    // If parsing yields null, this block is skipped and the generic toast at the
                    // end is shown.
                    errorResponse?.let {
                        val message = it.message ?: getString(R.string.failed_to_send_verification_email)
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        // `let` is inline, so this returns from the whole method, not only from
                        // the lambda.
                        return
                    }
                } catch (e: Exception) {
                    // If parsing fails, show generic error
                    Toast.makeText(requireContext(), getString(R.string.failed_to_send_verification_email), Toast.LENGTH_SHORT).show()
                    // A body that is not valid JSON gets the same text as the generic case,
                    // without reaching the fallback below.
                    return
                }
            }
        }
        
        // Generic error message
        Toast.makeText(requireContext(), getString(R.string.failed_to_send_verification_email), Toast.LENGTH_SHORT).show()
    }

}
