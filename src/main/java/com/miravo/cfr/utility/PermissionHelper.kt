package com.miravo.cfr.utility

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.user.GradientCommonDlg
import timber.log.Timber

/**
 * Handles location and notification permission request flow
 * Manages the "Don't Miss Out" modal and sequential permission requests
 */
object PermissionHelper {
    
    /**
     * Pause between finishing the location step and requesting notifications, in milliseconds
     * (1000 = one second).
     */
    private const val DELAY_MS = 1000L
    
    /**
     * Check permissions and start the flow if needed
     */
    fun checkAndStartPermissionFlow(activity: MainActivity) {
        // "Granted" is the live system state. "Completed" is a stored flag meaning that step's
        // prompt has finished, whether the user granted or denied.
        val hasLocationPermission = isLocationPermissionGranted(activity)
        val hasNotificationPermission = isNotificationPermissionGranted(activity)
        val isLocationCompleted = AppPreferences.isLocationPermissionCompleted()
        val isNotificationCompleted = AppPreferences.isNotificationPermissionCompleted()
        
        // If both permissions are already granted
        if (hasLocationPermission && hasNotificationPermission) {
            // Mark flow as completed
            AppPreferences.setDontMissOutShown(true)
            // Setting the flags here too means a later revoke reaches Case 4 below and is skipped,
            // instead of restarting with the modal.
            AppPreferences.setLocationPermissionCompleted(true)
            AppPreferences.setNotificationPermissionCompleted(true)
            Timber.d("Both permissions granted, flow complete.")
            return
        }
        
        // If Don't Miss Out was already shown, resume flow
        if (AppPreferences.isDontMissOutShown()) {
            // Runs only once the modal has been shown. Each case picks up from whichever step an
            // earlier launch left unfinished.
            when {
                // Case 1: Location popup was shown but not completed, show Don't Miss Out again
                !isLocationCompleted && !hasLocationPermission -> {
                    Timber.d("Resuming flow: Location permission not completed, showing Don't Miss Out modal again.")
                    showDontMissOutModal(activity)
                }
                // Case 2: Location requested and granted, notification not requested - show notification permission
                hasLocationPermission && !isNotificationCompleted && !hasNotificationPermission -> {
                    Timber.d("Resuming flow: Location granted, proceeding to Notification permission.")
                    // Mark location as completed if not already marked
                    if (!isLocationCompleted) {
                        AppPreferences.setLocationPermissionCompleted(true)
                    }
                    requestNotificationPermission(activity)
                }
                // Case 3: Location denied, notification not requested - show notification permission
                isLocationCompleted && !isNotificationCompleted && !hasNotificationPermission -> {
                    Timber.d("Resuming flow: Notification permission not completed, requesting Notification permission.")
                    requestNotificationPermission(activity)
                }
                // Case 4: Both completed (user denied/granted all) - skip flow
                isLocationCompleted && isNotificationCompleted -> {
                    Timber.d("Permission flow completed (user denied), skipping.")
                }
                // Case 5: Both permissions granted but flags not set - set them
                hasLocationPermission && hasNotificationPermission -> {
                    AppPreferences.setLocationPermissionCompleted(true)
                    AppPreferences.setNotificationPermissionCompleted(true)
                    Timber.d("Both permissions granted (possibly via system settings), marking as complete.")
                }
                else -> {
                    Timber.d("Don't Miss Out already shown, checking state...")
                }
            }
            // Return so the first-run branch below applies only before the modal has ever been
            // shown.
            return
        }
        
        // Start permission flow based on current state
        when {
            // If no permissions granted, show Don't Miss Out first
            !hasLocationPermission && !hasNotificationPermission -> {
                showDontMissOutModal(activity)
            }
            
            // Only notification permission missing
            !hasNotificationPermission -> {
                requestNotificationPermission(activity)
                AppPreferences.setDontMissOutShown(true)
            }
            
            // Only location permission missing
            !hasLocationPermission -> {
                showDontMissOutModal(activity)
            }
            
            else -> {
                // All permissions granted, mark flow as completed
                AppPreferences.setDontMissOutShown(true)
                AppPreferences.setLocationPermissionCompleted(true)
                AppPreferences.setNotificationPermissionCompleted(true)
            }
        }
    }
    
    /**
     * Show the "Don't Miss Out" modal before requesting permissions
     */
    private fun showDontMissOutModal(activity: MainActivity) {
        val title = activity.getString(R.string.dont_miss_out_title)
        val desc = activity.getText(R.string.dont_miss_out_desc)
        val buttonTitle = activity.getString(R.string.got_it)
        
        // Both buttons do the same thing, so declining the modal still moves on to the system
        // location prompt.
        GradientCommonDlg.Companion.show(
            activity,
            desc,
            title,
            buttonTitle,
            onClick = {
                // Mark as shown and proceed to location permission
                AppPreferences.setDontMissOutShown(true)
                triggerLocationRequestWithDelay(activity)
            },
            onCancel = {
                // Mark as shown even if declined, then proceed
                AppPreferences.setDontMissOutShown(true)
                triggerLocationRequestWithDelay(activity)
            }
        )
    }
    
    /**
     * Post the location permission request to the main looper
     */
    private fun triggerLocationRequestWithDelay(activity: MainActivity) {
        // A zero delay still posts to the main queue. The request then runs after this dialog
        // callback has returned, not inside it.
        Handler(Looper.getMainLooper()).postDelayed({
            requestLocationPermission(activity)
        }, 0)
    }
    
    /**
     * Request location permission
     */
    private fun requestLocationPermission(activity: MainActivity) {
        // If already granted, skip the system prompt and continue the chain as if a result had
        // arrived.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            onLocationPermissionResult(activity)
        } else {
            // Request code 0: location
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                0
            )
        }
    }
    
    /**
     * Handle location permission result (called from Activity)
     */
    fun onLocationPermissionResult(activity: MainActivity) {
        // Mark location permission flow as completed
        AppPreferences.setLocationPermissionCompleted(true)
        // Completed is stored whatever the outcome. A denial is then picked up by Case 3 on the
        // next run, not by a new location prompt.
        Timber.d("Location permission completed, proceeding to Notification permission.")
        
        // Proceed to notification permission with delay
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs DELAY_MS (1000 ms) later on the main thread, and the activity reference is held
            // until then.
            requestNotificationPermission(activity)
        }, DELAY_MS)
    }
    
    /**
     * Handle notification permission result (called from Activity)
     */
    fun onNotificationPermissionResult(activity: MainActivity) {
        // Mark notification permission flow as completed
        AppPreferences.setNotificationPermissionCompleted(true)
        // Also stored whatever the outcome, which ends the flow for good through Case 4.
        Timber.d("Notification permission completed, flow finished.")
    }
    
    /**
     * Request notification permission
     * For Android 13+ (API 33), requests POST_NOTIFICATIONS permission
     * For older versions, notification permission is granted by default
     */
    private fun requestNotificationPermission(activity: MainActivity) {
        // TIRAMISU is API 33, the first level where POST_NOTIFICATIONS is a runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ requires explicit notification permission
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Mark that notification prompt is showing
                activity.setMIsShowingNotificationPrompt(true)
                
                // Request code 1: notifications
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    1
                )
            } else {
                // Already granted, mark as completed
                AppPreferences.setNotificationPermissionCompleted(true)
                // Already granted means no prompt, and the step is recorded as finished.
                Timber.d("Notification permission already granted, marking as completed.")
            }
        } else {
            // For Android < 13, notification permission is granted by default
            AppPreferences.setNotificationPermissionCompleted(true)
            // Below API 33 there is no runtime prompt, so the step completes immediately.
            Timber.d("Android version < 33, notification permission granted by default.")
        }
    }
    
    /**
     * Check if location permission is granted
     */
    private fun isLocationPermissionGranted(activity: MainActivity): Boolean {
        // Only coarse location is checked and requested in this flow.
        return ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * Check if notification permission is granted
     * On Android 13+, check POST_NOTIFICATIONS permission
     * On older versions, treated as granted
     */
    private fun isNotificationPermissionGranted(activity: MainActivity): Boolean {
        // Returning true below API 33 means the flow never asks for notifications on those
        // versions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ requires explicit permission
            ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // For older Android versions, assume granted
            true
        }
    }
}
