/*
 * Runs the location step of sign-up. The user can grant coarse location permission, which hands
 * off to the activity's GPS check, or type a zip code by hand. A typed zip is checked locally,
 * then sent to the activity-scoped SignUpViewModel. Its result observers store latitude, longitude
 * and zip in preferences and advance the activity to step 3. The loading flag links the request
 * side to the observers. A persisted flag separates a first permission request from a later
 * refusal.
 */
package com.miravo.cfr.newUI.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentSignUpLocationBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.clip.utility.Preferences

/**
 * Also acts as the editor-action listener for the zip field, so the keyboard's Done key starts the
 * same lookup as Continue.
 */
class SignUpLocationFragment : Fragment(), TextView.OnEditorActionListener {

    companion object {
        /**
         * Preference key recording that the system permission dialog was requested at least once.
         * The rationale check alone returns false both before any request and after a permanent
         * refusal, so this flag tells the two apart.
         */
        private const val PREF_LOCATION_PERMISSION_REQUESTED =
            "location_permission_requested"
    }

    /**
     * Scoped to the hosting activity, so the zip lookup LiveData belongs to the activity rather
     * than to this fragment's view.
     */
    private val signUpViewModel: SignUpViewModel by activityViewModels()

    /**
     * Set in onCreateView and only read through safe calls.
     */
    private var binding: FragmentSignUpLocationBinding? = null
    /**
     * True from the moment a lookup is sent until either observer answers. It blocks repeat
     * Continue taps, and the result observer ignores values that arrive while no lookup is
     * pending.
     */
    var loading = false;

    /**
     * Latest zip text, written by the text watcher, the Continue button and the Done action; only
     * the Continue path trims it.
     */
    var zipCode = ""

    /**
     * Copy of zipCode taken when the lookup is sent; the result observer saves this copy rather
     * than the live field.
     */
    private var requestedZip = ""

    /**
     * The confirm button opens system settings. The other callback gives up on location and
     * reveals the manual zip entry instead.
     */
    private fun showPermissionBlockedDialog() {

        val description = SpannableString(
            getString(R.string.location_permission_rationale_signup)
        )
        val title = SpannableString(
            getString(R.string.location_permission_required)
        )
        val ok =getString(R.string.open_settings)


        UtilityHelper.showCommonDialog(
            activity,
            title,
            description,
            ok,
            {
                openAppSettings()
            },
            {
                // Switch to manual zip entry
                binding?.linearAutoLocationContainer?.visibility =
                    View.GONE
                binding?.linearManualLocationContainer?.visibility =
                    View.VISIBLE
            }
        )
    }
    private fun openAppSettings() {
        // Targets this app's own details page by building a package URI from the context's package
        // name.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", requireContext().packageName, null)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSignUpLocationBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Request code 0 matches both requestPermissions calls in setListener. An empty result array
     * (for example, a cancelled dialog) is treated like a denial and shows the settings dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 0) {

            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                (requireActivity() as SignUpActivity).checkIfGpsEnabled()
            } else {
                showPermissionBlockedDialog()
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setListener()
        // Listeners are attached before the observers, so a lookup can only start once the UI is
        // wired.
        observeZipValidation()
    }

    private fun observeZipValidation() {
        // Registered with viewLifecycleOwner, so the observer is dropped with the view and
        // re-added when the view is recreated.
        signUpViewModel.validateZipResult.observe(viewLifecycleOwner) { response ->
            if (!loading) return@observe
            binding?.progressBar?.visibility = View.GONE
            loading = false;
            // These keys are the ones the Continue button clears when the zip field is left empty.
            Preferences.SetSharedPreference("automatic_latitude", response.latitude)
            Preferences.SetSharedPreference("automatic_longitude", response.longitude)
            // Saves the zip that was sent with the lookup, even if the field was edited meanwhile.
            AppPreferences.SetPreferencesZipCode(requestedZip)
            hideZipError()
            (requireActivity() as SignUpActivity).showStep3()

        }

        // Unlike the result observer, this one does not check loading. It clears the spinner and
        // flag and shows the invalid-zip message.
        signUpViewModel.validateZipError.observe(viewLifecycleOwner) { e ->
            binding?.progressBar?.visibility = View.GONE
            loading = false; // hide loading
            val message=getString(R.string.not_a_valid_zip_code)
            showZipError(message)


        }
    }
    private fun setListener() {
        binding?.let {
            // Order of checks: already granted goes to the GPS check. If a rationale should be
            // shown, the dialog is requested again. Otherwise, the stored flag decides between a
            // first request and the settings dialog.
            it.btnAllow.setOnClickListener {
                val granted = ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

                if (granted) {
                    (requireActivity() as SignUpActivity).checkIfGpsEnabled()
                    return@setOnClickListener
                }

                // Check if user selected "Deny"
                val shouldShowRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )

                // True after the user has denied once without choosing never to be asked again, so
                // the system dialog can still appear.
                if (shouldShowRationale) {
                    // User denied → show system dialog again
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        0
                    )

                    Preferences.SetSharedPreference(
                        PREF_LOCATION_PERMISSION_REQUESTED,
                        "true"
                    )
                    return@setOnClickListener
                }

                // shouldShowRationale == false
                val requestedBefore =
                    Preferences.GetSharedPreference(
                        PREF_LOCATION_PERMISSION_REQUESTED,
                        "false"
                    ).toBoolean()

                // A false rationale plus an unset flag means permission was never requested, so
                // the system dialog is shown and the flag is stored.
                if (!requestedBefore) {
                    // FIRST REQUEST — always show system dialog
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        0
                    )

                    Preferences.SetSharedPreference(
                        PREF_LOCATION_PERMISSION_REQUESTED,
                        "true"
                    )
                } else {
                    // Already asked before → now show settings dialog
                    showPermissionBlockedDialog()
                }
            }

            it.btnManual.setOnClickListener {
                binding?.linearAutoLocationContainer?.visibility = View.GONE
                binding?.linearManualLocationContainer?.visibility = View.VISIBLE

            }
            it.etZip.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                // Stores the raw, untrimmed text and clears any error as soon as the user edits.
                override fun afterTextChanged(p0: Editable?) {
                    zipCode = p0.toString()
                    hideZipError()

                }

            })
            it.etZip.setOnEditorActionListener(this)
            binding?.btnContinue?.setOnClickListener {
                if (!loading) {
                    // An empty trimmed zip skips the lookup, clears the stored zip and
                    // coordinates, and still advances to step 3.
                    zipCode = binding?.etZip?.text?.toString()?.trim() ?: ""
                    if(zipCode.trim().isEmpty()){
                        AppPreferences.SetPreferencesZipCode("")
                        Preferences.SetSharedPreference("automatic_latitude", "")
                        Preferences.SetSharedPreference("automatic_longitude", "")
                        (requireActivity() as SignUpActivity).showStep3()
                        return@setOnClickListener
                    }


                    // The zip must pass the local check before any network lookup starts.
                    if (validateZipCode(zipCode.trim())) {
                        requestLatLon()

                    } else {
                        val errorMsg=getString(R.string.enter_a_valid_5_digit_zip_code)
                        showZipError(errorMsg)

                    }

                }
            }

        }
    }

    /**
     * Example: "12345" passes. "11111" fails because the lookahead rejects a first digit repeated
     * to the end. "1234a" fails the digits-only match. "123" fails the length test first.
     */
    private fun validateZipCode(zip: String): Boolean {
        if (zip.length != 5) return false

        val regex = Regex("^(?!([0-9])\\1+$)\\d+$")
        if (!regex.matches(zip)) return false


        return true
    }

    /**
     * Checks only the length of zipCode, so untrimmed input from the Done action such as "12345 "
     * (six characters) gets the error message.
     */
    private fun requestLatLon() {
        val zip = this.zipCode.toCharArray()

        if (zip.size == 5) {

            binding?.progressBar?.visibility = View.VISIBLE
            loading = true;
            UtilityHelper.hideSoftKeyboard(requireActivity(), binding?.etZip!!)

            // Snapshot taken before the call so the stored zip matches the one sent, even if the
            // field changes during the lookup.
            requestedZip = zipCode
            signUpViewModel.validateZipCode(zipCode)


        } else {
            val errorMsg=getString(R.string.enter_a_valid_5_digit_zip_code)
            showZipError(errorMsg)
        }
    }

    override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
        // Done is reported as consumed even when the view is null. Other actions return false, so
        // the default editor handling still runs.
        if (p1 == EditorInfo.IME_ACTION_DONE) {

            p0?.let {
                this.zipCode = it.text.toString()
                requestLatLon()
            }
            return true
        }
        return false
    }

    /**
     * Pairs the message with a red-bordered background; hideZipError restores the plain one.
     */
    private fun showZipError(message: String) {
        binding?.tvZipError?.text = message
        binding?.tvZipError?.visibility = View.VISIBLE
        binding?.etZip?.setBackgroundResource(R.drawable.round_7_white_red_background)
    }

    private fun hideZipError() {
        binding?.tvZipError?.visibility = View.GONE
        binding?.etZip?.setBackgroundResource(R.drawable.round_7_white_background)
    }

    private fun initView() {

    }

}
