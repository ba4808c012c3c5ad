package com.miravo.clip.utility

import android.os.CountDownTimer
import android.os.Handler
import com.miravo.clip.utility.remote.model.adapter.IStatusModelCallback
import com.miravo.clip.utility.remote.model.adapter.StatusModelAdapter

/**
 * Repeatedly counts down SAMPLE_SECONDS seconds... then fires a status_model
 * call...
 *
 * Measures how long it takes to get a response from the status call, takes that "ping
 * time" and stores a descriptor for the "health" of the network using the following rubric:
 * * response >= 1500 ms = POOR
 * * response >= 1000 ms = AVERAGE
 * * response > 400 ms = GOOD
 * * response <= 400 ms = EXCELLENT
 */
class NetworkStatusMonitor private constructor() : IStatusModelCallback {

    // startMonitoring
    fun StartMonitoring() {
        // Cancels any pending countdown so only one sampling cycle runs. The status reads UNKNOWN
        // until the first response.
        cancelStatusCountdown()
        Monitoring = true
        Network.SetNetworkStatus(Network.NetworkStatus.UNKNOWN.toString())
        getStatus()
    }

    // stopMonitoring
    fun StopMonitoring() {
        Monitoring = false
        cancelStatusCountdown()
    }

    // to be called at startup and after a call finishes
    private fun cancelStatusCountdown() {
        SampleTimer?.cancel()
        SampleTimer = null
    }

    private fun startStatusCountdown() {
        cancelStatusCountdown()
        // start a timer - each SAMPLE_SECONDS seconds
        SampleTimer = object : CountDownTimer(
                SAMPLE_SECONDS * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                cancelStatusCountdown()
                getStatus()
            }
        }
        // start the countdown
        SampleTimer?.start()
    }

    private fun updateStatus() {
        // Handler() binds to the calling thread's Looper and throws if that thread has none.
        Handler().post {
            val diff = EndTime - StartTime
            // 400 ms or less is EXCELLENT, 401–999 GOOD, 1000–1499 AVERAGE, and anything else
            // POOR. For example, 1200 ms gives AVERAGE.
            if (diff <= 400) {
                Network.SetNetworkStatus(Network.NetworkStatus.EXCELLENT.toString())
            } else if (diff in 401 .. 999) {
                Network.SetNetworkStatus(Network.NetworkStatus.GOOD.toString())
            } else if (diff in 1000 .. 1499) {
                Network.SetNetworkStatus(Network.NetworkStatus.AVERAGE.toString())
            } else {
                Network.SetNetworkStatus(Network.NetworkStatus.POOR.toString())
            }
        }
    }

    private fun getStatus() {
        StartTime = System.currentTimeMillis()
        StatusModelAdapter(this).get()
    }

    override fun onStatusResult(result: String?) {
        if (!Monitoring) return
        EndTime = System.currentTimeMillis()
        updateStatus()
        startStatusCountdown()
    }

    /**
     * No countdown restarts here, so after a failed call sampling stops until StartMonitoring is
     * called.
     */
    override fun onStatusException(e: Exception?) {
    }

    companion object {
        /**
         * Timer and timestamps are shared through the single Instance.
         */
        private const val SAMPLE_SECONDS: Long = 30
        private var SampleTimer: CountDownTimer? = null
        private var Monitoring = false
        private var StartTime: Long = 0
        private var EndTime: Long = 0
        private val Instance = NetworkStatusMonitor()

        @JvmStatic
        fun GetInstance() : NetworkStatusMonitor {
            return Instance
        }
    }

}
