/*
 * Keeps the latest sweeps rewards status in memory and in preferences, and refreshes it from the
 * server on a repeating timer. start() first cancels any earlier timer, keeps the activity only
 * weakly, and schedules refreshRewardsStatus to run at once and then every interval. Each
 * successful network result goes to rewardsStatusUpdated, which compares entry counts, replaces
 * and saves the data, then asks RewardsUtil to prompt on the activity if it still exists. stop()
 * cancels the timer and drops the activity. The readers return cached values, falling back to
 * false or null when a level is missing.
 */
package com.miravo.cfr.newUI.contests.rewards

import android.content.Context
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.RewardsStatusInterface
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/*
    This class is used to manage the rewards status for the sweeps contest.
    It is a singleton class that must be started from the main activity.
 */

object RewardsStatus {
    private val context: Context by lazy { Preferences.GetContext() }
    val contestType = "sweeps"

    /**
     * Starts from the copy saved by the last update, or an empty instance when none is stored or
     * it can't be parsed, so reads work before the first refresh.
     */
    private var rewardsStatusData: RewardsStatusData = RewardsStatusData.loadFromPreferences()
    /**
     * A cancelled java.util.Timer cannot schedule again, so start() replaces this instance every
     * time.
     */
    private var timer: Timer = Timer()
    /**
     * Evaluated once, when the object is first used, so switching debug mode later doesn't change
     * the interval.
     */
    private var timerIntervalInMillis: Long = if (UtilityHelper.isInContestDebugMode()) 60_000L else 300_000L
    private var isTimerRunning = false
    /**
     * Held weakly so the singleton doesn't keep a destroyed activity alive; once it is collected,
     * prompts are skipped.
     */
    private var mainActivity: WeakReference<MainActivity>? = null

    private val baseNetworkClient: NetworkClient by lazy {
        NetworkClient.create(
            NetworkConstants.getBaseUrl(),
            context,
            null,
            null,
            context.getString(R.string.app_api_version),
            true
        )
    }

    /**
     * Calling stop() before marking the timer running makes a second start() cancel the earlier
     * timer rather than run two in parallel.
     */
    private fun initializeState() {
        General.Log.d("initializeState")
        stop()
        isTimerRunning = true
    }

    internal fun rewardsStatusUpdated(newRewardsStatusData: RewardsStatusData) {
        // Comparison, swap and save share one lock, so two results arriving together each compare
        // against what the other stored.
        synchronized(this) {
            // A missing programs or currentRewards counts as 0 entries; e.g. null to 3 fires the
            // event, while 3 to 3 or 3 to 2 does not.
            val earlierEntries = rewardsStatusData.programs?.currentRewards?.entries ?: 0
            val laterEntries = newRewardsStatusData.programs?.currentRewards?.entries ?: 0
            if (laterEntries > earlierEntries) {
                EventManager.eventModel.eventContestUserEntryAchieved(contestType)
            }
            rewardsStatusData = newRewardsStatusData
            RewardsStatusData.saveToPreferences(newRewardsStatusData)
        }
        // Show the claim prize prompt if possible, otherwise show the winner status
        mainActivity?.get()?.let {
            // Runs after the lock is released, so the UI calls never hold it.
            if (!RewardsUtil.showClaimPrize(it)) {
                RewardsUtil.showHasWinner(it)
            }
        }
    }

    // Start the timer to refresh the rewards status every 5 minutes (every minute in contest debug mode)
    fun start(mainActivity: MainActivity) {
        General.Log.d("start")
        initializeState()
        this.mainActivity = WeakReference(mainActivity)
        timer = Timer()
        // A delay of 0 runs the first refresh immediately; later runs follow at a fixed rate.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // An exception escaping a TimerTask ends the Timer's thread, so catching here
                // keeps later refreshes scheduled.
                try {
                    refreshRewardsStatus()
                } catch (e: Exception) {
                    General.Log.d("refreshRewardsStatus: ${e.message}")
                    if (UtilityHelper.isInContestDebugMode()) {
                        val toastMessage = e.message
                        // Toasts must be shown from the main looper, but this runs on the timer's
                        // own thread.
                        val handler = android.os.Handler(android.os.Looper.getMainLooper())
                        handler.post {
                            android.widget.Toast.makeText(
                                context, toastMessage, android.widget.Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        }, 0, timerIntervalInMillis)
    }

    fun stop() {
        General.Log.d("stop")
        // Cancels only when start() has run since the last stop.
        if (isTimerRunning) {
            timer.cancel()
            isTimerRunning = false
        }
        // Once cleared, a result that arrives later still updates the data but shows no prompt.
        mainActivity?.clear()
    }

    fun isOptedIn(): Boolean {
        return rewardsStatusData.programs?.optedIn ?: false
    }

    val currentRewards: CurrentRewards?
        get() = rewardsStatusData.programs?.currentRewards

    fun getPriorRewards(): PriorRewards? {
        return rewardsStatusData.programs?.priorRewards
    }

    fun refreshRewardsStatus() {
        General.Log.d("refreshRewardsStatus")
        // A new controller on each refresh, sharing the lazily built client.
        val networkController = NetworkController(baseNetworkClient)

        networkController.getRewardsStatus(object : RewardsStatusInterface {
            override fun onRewardsStatusResult(rewardsStatusData: RewardsStatusData) {
                General.Log.d("onRewardsStatusResult: $rewardsStatusData")
                // Passes the freshly received data, which shadows the cached field of the same
                // name.
                rewardsStatusUpdated(rewardsStatusData)
                if (UtilityHelper.isInContestDebugMode()) {
                    val toastMessage = "Rewards Status Updated"
                    val handler = android.os.Handler(android.os.Looper.getMainLooper())
                    handler.post {
                        android.widget.Toast.makeText(
                            context, toastMessage, android.widget.Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            // Failures leave the cached data unchanged; the next timer tick tries again.
            override fun onRewardsStatusException(error: Throwable) {
                General.Log.d("onRewardsStatusException: ${error.message}")
                if (UtilityHelper.isInContestDebugMode()) {
                    val toastMessage = "Rewards Status: ${error.message}"
                    val handler = android.os.Handler(android.os.Looper.getMainLooper())
                    handler.post {
                        android.widget.Toast.makeText(
                            context, toastMessage, android.widget.Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })
    }
}
