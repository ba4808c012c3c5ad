/*
 * Shows an animated logo, tracks splash analytics and then routes the user to the next screen.
 * onCreate loads the logo animation and starts a background data load. onStart resets the session
 * clock and records when the screen started. When the logo animation ends, the elapsed time is
 * reported and launchMainActivity picks where to go. It quits the app if there is no network and
 * no saved home content. Otherwise it opens WelcomeActivity or MainActivity, based on two
 * AppPreferences flags.
 */
package com.miravo.cfr.activity

import android.Manifest
import android.animation.Animator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.airbnb.lottie.LottieAnimationView
import com.miravo.cfr.R
import com.miravo.cfr.activity.onboarding.WelcomeActivity
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.NetworkUtils
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.worker.DataLoadWorker
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import timber.log.Timber

class SplashActivity : BaseActivity() {
    /**
     * This overrides the base class flag with a constant that is false here, so the app-version
     * check is turned off for this screen.
     */
    override val shouldCheckForAppVersion = APP_VERSION_CHECK_ENABLED
    private var logo: LottieAnimationView? = null
    /**
     * This is set in onStart and read in logoAnimationEnded to work out how long the splash was
     * shown.
     */
    private var screenStartTimeMs: Long = 0
    
    companion object {
        private const val APP_VERSION_CHECK_ENABLED = false
    }
    
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                Timber.d("Notification permission granted")
            } else {
                Timber.d("Notification permission denied")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A DebugTree is planted only if none exists yet, so recreating the activity does not add
        // a second tree and print every log line twice.
        if (Timber.forest().none { it is Timber.DebugTree }) Timber.plant(Timber.DebugTree())

        configureLogo()
        // The worker is started in onCreate, so the background load runs while the logo animation
        // plays.
        startDataLoadWorker()
    }

    override fun onStart() {
        super.onStart()

        // The session start is reset on every onStart, so coming back to the splash begins a new
        // analytics session.
        EventManager.resetAppSessionStartRealtime()

        // elapsedRealtime is monotonic, so a change to the wall clock cannot distort the duration
        // computed later.
        screenStartTimeMs = SystemClock.elapsedRealtime()

        val coldStart = !AppPreferences.isExistingUser
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(
                screenName = ScreenNameValue.SPLASH,
                isNewUser  = coldStart
            )
        )
    }

    private fun startDataLoadWorker() {
        val loadImageWork = OneTimeWorkRequest.Builder(DataLoadWorker::class.java)
            .addTag("DataLoadWorker")
            .build()

        // Unique work with REPLACE cancels any pending or running "DataLoadWorker" and enqueues
        // this one, so a recreated activity restarts the load instead of queuing a duplicate.
        WorkManager.getInstance(applicationContext)
            .enqueueUniqueWork("DataLoadWorker", ExistingWorkPolicy.REPLACE, loadImageWork)
    }

    private fun requestNotificationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != 
                PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    private fun configureLogo() {
        logo = findViewById(R.id.logo)
        logo?.setAnimation(R.raw.lottie_loading_icon)
        logo?.playAnimation()
        // Navigation happens only from onAnimationEnd. A cancelled animation calls no navigation
        // code, so the splash stays on screen.
        logo?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                logoAnimationEnded()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    private fun logoAnimationEnded() {
        // Integer division truncates, so 2,999 ms is reported as 2 seconds.
        val durationSecs = ((SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000)
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewEnd(
                screenName      = ScreenNameValue.SPLASH,
                durationSeconds = durationSecs
            )
        )

        launchMainActivity()
    }

    private fun launchMainActivity() {
        val hasNetwork = NetworkUtils.isInternetAvailable(applicationContext)
        val dynamicHomeEmpty = TextUtils.isEmpty(AppPreferences.readDynamicHomeStr())

        // The app closes only when both conditions hold. With network but no saved home string, or
        // with a saved string but no network, the flow continues.
        if (!hasNetwork && dynamicHomeEmpty) {
            Toast.makeText(
                applicationContext,
                "Network is currently unavailable. Please check your settings.",
                Toast.LENGTH_LONG
            ).show()
            // finishAffinity closes this activity and any activities below it in the task, so the
            // app exits after the toast.
            finishAffinity()
            return
        }

        // New users skip the welcome screen and go straight to the main screen.
        if (!AppPreferences.isExistingUser) {
            // Setting this flag means that once the user counts as an existing user, the else
            // branch opens MainActivity rather than WelcomeActivity.
            AppPreferences.isWelcomeScreenDisplayed = true
            startActivity(Intent(this, MainActivity::class.java))
            finishAffinity()
        } else {
            // Existing users who have not yet had the flag set see WelcomeActivity. Each branch
            // calls finishAffinity so the splash cannot be reached with back.
            if (!AppPreferences.isWelcomeScreenDisplayed) {
                WelcomeActivity.startActivity(this)
                finishAffinity()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finishAffinity()
            }
        }
        return
    }

}
