/*
 * Runs a four-step sign-up flow inside one activity by swapping fragments into a single container
 * and tinting four step markers to show progress. The shared state is currentStep. Each showStepN
 * method sets it, refreshes the markers and the back button, then replaces the fragment, and
 * onBackPressed moves it down one step. A fresh start opens step 1, or a screen on marker 3
 * flagged for email verification when a matching https link arrives. The location path runs from
 * the permission result to a GPS check, then the last known location, then stored coordinates and
 * postal code, then step 3.
 */
package com.miravo.cfr.newUI.user

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ActivitySignupBinding
import com.miravo.cfr.newUI.onboarding.NewUserInfo
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import com.google.android.gms.location.LocationServices

class SignUpActivity : BaseActivity() {

    private lateinit var binding: ActivitySignupBinding

    /**
     * viewModels() scopes the model to this activity, so it outlives configuration changes.
     */
    private val signUpViewModel: SignUpViewModel by viewModels()

    /**
     * Holds a value from 1 to 4. It is saved under "currentStep" and restored in onCreate, with 1
     * as the default.
     */
    private var currentStep = 1
    /**
     * Set only when a verification link is handled. It is not written to the saved state.
     */
    private var isFromDeepLink = false

    /**
     * Public and mutable. resetAllSignupData clears it in place.
     */
    var userInfo = NewUserInfo()

    companion object {
        private const val TAG = "SignUpActivity"

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SignUpActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before applyInsetsHandling and setupListeners, because both use
        // its views.
        binding = ActivitySignupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyInsetsHandling(true)

        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt("currentStep", 1)
        }

        setupListeners()
        updateProgressIndicator()

        // Runs only on a fresh start and picks the first fragment. On recreation the saved step
        // is restored and the fragment manager keeps the current fragment.
        if (savedInstanceState == null) {
            handleDeepLink()
        } else {
            // Visibility is recomputed from the restored step: it is hidden on step 1 and shown on
            // steps 2 to 4.
            binding.btnBack.visibility = if (currentStep > 1) View.VISIBLE else View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentStep", currentStep)
    }

    private fun handleDeepLink() {
        val appLinkData: Uri? = intent?.data

        // A missing link or a non-https scheme falls through to step 1.
        if (appLinkData != null && appLinkData.scheme == "https") {
            val host = appLinkData.host
            val path = appLinkData.pathSegments

            // Only the host of this fixed URL is compared. Its path plays no part.
            val expectedHost = Uri.parse("https://api.signup.example/api/").host

            // For example, a path of /account-verify/<token> gives ["account-verify", "<token>"]
            // and passes. A bare /account-verify has size 1 and goes to step 1.
            if (host == expectedHost && path.size >= 2 && path[0] == "account-verify") {
                // Extract verification token
                val verificationToken = if (path.size > 1) path[1] else null

                // Extract additional parameters if needed
                val clientId = appLinkData.getQueryParameter("client_id")

                // These query values are only logged and are not passed on.
                val tenantId = appLinkData.getQueryParameter("tenantId")
                val emailId = appLinkData.getQueryParameter("emailId")

                // debug
                Log.d(TAG, "Deep link received: ${appLinkData.host}")
                Log.d(TAG, "Verification Token: ${if (verificationToken != null) "present" else "missing"}")
                Log.d(TAG, "Client ID: $clientId")

                Log.d(TAG, "Tenant ID: $tenantId")
                Log.d(TAG, "Email ID: $emailId")

                // Verify code
                isFromDeepLink = true
                showStep3WithEmailVerification()

            } else {
                showStep1()
            }
        } else {
            showStep1()
        }
    }

    private fun showStep3WithEmailVerification() {
        // Marks step 3 on the indicator but shows SignUpStep3Fragment, the same class showStep4
        // uses, with fromEmailVerification set to true.
        currentStep = 3
        updateProgressIndicator()
        binding.btnBack.visibility = View.VISIBLE

        val step3Fragment = SignUpStep3Fragment()

        val bundle = Bundle()
        bundle.putBoolean("fromEmailVerification", true)
        step3Fragment.arguments = bundle
        replaceFragment(step3Fragment)
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener {
            // The on-screen back button reuses the step logic in onBackPressed.
            onBackPressed()
        }
    }

    fun applyInsetsHandling(enabled: Boolean) {
        if (enabled) {
            // Apply insets to the root layout
            ViewCompat.setOnApplyWindowInsetsListener(binding.rootContainer) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Only the top padding takes the system-bar inset. Left, right and bottom keep
                // their current padding, and the insets pass on unconsumed.
                view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, view.paddingBottom)
                insets
            }
        } else {
            // Don't apply insets
            ViewCompat.setOnApplyWindowInsetsListener(binding.rootContainer, null)
            // Zeroes all four sides instead of restoring any earlier padding.
            binding.rootContainer.setPadding(0, 0, 0, 0)
        }
        // Asks for a new insets pass so that adding or removing the listener takes effect at once.
        ViewCompat.requestApplyInsets(binding.rootContainer)
    }

    private fun updateProgressIndicator() {
        // For example, step 3 tints markers 1 to 3 with text_color and marker 4 white. Any value
        // outside 1 to 4 leaves the tints unchanged.
        when (currentStep) {
            1 -> {
                // Step 1 active means Step1 filled
                binding.ivStep1.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
                binding.ivStep2.backgroundTintList = ColorStateList.valueOf(getColor(R.color.color_white))
                binding.ivStep3.backgroundTintList = ColorStateList.valueOf(getColor(R.color.color_white))
                binding.ivStep4.backgroundTintList = ColorStateList.valueOf(getColor(R.color.color_white))
            }
            2 -> {
                // Step 2 active means Step1, Step2 filled
                binding.ivStep1.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
                binding.ivStep2.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
                binding.ivStep3.backgroundTintList = ColorStateList.valueOf(getColor(R.color.color_white))
                binding.ivStep4.backgroundTintList = ColorStateList.valueOf(getColor(R.color.color_white))
            }
            3 -> {
                // Step 3 active means Step1, Step2, Step3 filled
                binding.ivStep1.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
                binding.ivStep2.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
                binding.ivStep3.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
                binding.ivStep4.backgroundTintList = ColorStateList.valueOf(getColor(R.color.color_white))
            }
            4 -> {
                // Step 4 active means all filled
                binding.ivStep1.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
                binding.ivStep2.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
                binding.ivStep3.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
                binding.ivStep4.backgroundTintList = ColorStateList.valueOf(getColor(R.color.text_color))
            }
        }
    }

    fun showStep1() {
        currentStep = 1
        updateProgressIndicator()
        binding.btnBack.visibility = View.GONE
        replaceFragment(SignUpStep1Fragment())
    }

    /**
     * Step 2 is the location fragment. Its permission result and GPS check arrive back in this
     * activity.
     */
    fun showStep2() {
        currentStep = 2
        updateProgressIndicator()
        binding.btnBack.visibility = View.VISIBLE
        replaceFragment(SignUpLocationFragment())
    }

    /**
     * Step 3 shows SignUpStep2Fragment and step 4 shows SignUpStep3Fragment, so fragment names are
     * one behind their step numbers.
     */
    fun showStep3() {
        currentStep = 3
        updateProgressIndicator()
        binding.btnBack.visibility = View.VISIBLE
        replaceFragment(SignUpStep2Fragment())
    }

    fun showStep4() {
        currentStep = 4
        updateProgressIndicator()
        binding.btnBack.visibility = View.VISIBLE
        replaceFragment(SignUpStep3Fragment())
    }

    private fun replaceFragment(fragment: Fragment) {
        // Nothing goes on the back stack. Going back relies on currentStep in onBackPressed, and
        // commit applies the replace asynchronously.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    fun completeSignUp() {
        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task removes this activity and anything under it, so back from MainActivity
        // does not return to sign-up.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    fun resetAllSignupData() {
        userInfo.clear()
        val fragments: MutableList<Fragment> = supportFragmentManager.fragments
        // Only attached Step1 and Step2 fragments have their fields reset. Other fragment types
        // are left alone before step 1 replaces them.
        for (fragment in fragments) {
            if (fragment is SignUpStep1Fragment){
                fragment.resetFields()
            }else if (fragment is SignUpStep2Fragment){
                fragment.resetFields()
            }
        }
        showStep1()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Request code 0 with a granted first result leads to the GPS check. Denial, an empty
        // result array or any other code goes to the superclass.
        if (requestCode == 0 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkIfGpsEnabled()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // This flag is set whenever coarse location permission is already held.
            AppPreferences.SetAskForLocationRationale(true)

            // Only a success listener is attached, so the coordinates update runs only when
            // lastLocation succeeds.
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            // With a null last location the flow still advances, with null coordinates.
            fusedLocationClient.lastLocation.addOnSuccessListener(this) { location : Location? ->
                if (location != null) {

                    val latitude = location.latitude.toString().replace(",", ".")
                    val longitude = location.longitude.toString().replace(",", ".")

                    updateAutomaticLocationCoordinates(latitude, longitude)
                } else {
                    updateAutomaticLocationCoordinates(null, null)
                }
            }

        } else {
            // Without permission the flow still moves on, with null coordinates.
            updateAutomaticLocationCoordinates(null, null)
        }
    }

    private fun updateAutomaticLocationCoordinates(latitude: String?, longitude: String?) {

        // The country code is requested only when both coordinates exist and the network is
        // available.
        if (latitude != null && longitude != null && Network.IsNetworkAvailable()){
            signUpViewModel.requestCountryCode(latitude, longitude)
        }

        // Both keys are written even when the values are null, which overwrites any earlier
        // coordinates.
        Preferences.SetSharedPreference("automatic_latitude", latitude)
        Preferences.SetSharedPreference("automatic_longitude", longitude)

        // Without coordinates no postal code can be looked up
        val postalCode = if (latitude != null && longitude != null) {
            UtilityHelper.getPostalCodeFromLatLng(this, latitude.toDouble(), longitude.toDouble())
        } else {
            null
        }
        // A missing postal code is stored as an empty string, not left at its old value.
        AppPreferences.SetPreferencesZipCode(postalCode ?: "")

        // This closes the loading dialog that checkIfGpsEnabled opened before calling
        // getLastLocation, and then moves to step 3 on every path that reaches here.
        dismissLoadingDialog()
        showStep3()
    }

    fun checkIfGpsEnabled() {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager

        var gpsEnabled = false
        try {
            // If the provider query throws, GPS counts as disabled and the user sees the dialog.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            // treated as GPS disabled
        }

        if (!gpsEnabled) {
            // The dialog cannot be cancelled from outside. "Open Settings" leaves for system
            // settings, and nothing in this method restarts the location lookup afterwards.
            AlertDialog.Builder(this)
                .setTitle("Enable GPS")
                .setMessage("GPS is required to get your location. Please enable GPS.")
                .setCancelable(false)
                .setPositiveButton("Open Settings") { _, _ ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton("Cancel", null)
                .show()
        } else {
            val loadingMessage = resources.getString(R.string.retrieving_location)
            // The dialog stays open until updateAutomaticLocationCoordinates dismisses it.
            showLoadingDialog(loadingMessage)
            getLastLocation()
        }
    }

    override fun onBackPressed() {
        // There is no super call, so back on step 1 has no effect and the activity stays open.
        when (currentStep) {
            2 -> showStep1()
            3 -> showStep2()
            4 -> showStep3()
            // when Step1 -> do nothing
        }
    }

}
