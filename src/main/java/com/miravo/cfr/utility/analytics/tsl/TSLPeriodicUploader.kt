/*
 * Periodically posts the two most recent per-period ALL_SOURCES listening totals from TSLManager
 * to the server. start cancels any earlier run, then schedules uploadTSLData at once and then
 * every one minute in contest debug mode or every five minutes otherwise. A post happens only
 * while tslChanged is set. A successful post or a skipped duplicate clears the flag and registers
 * a preference observer on TSL_DATA, and the next change to that key unregisters the observer and
 * sets the flag again. lastPostedTSLData stops identical payloads from being resent and is cleared
 * on failure so that a retry goes through.
 */
package com.miravo.cfr.utility.analytics.tsl

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.miravo.cfr.R
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.TSLInterface
import com.miravo.clip.utility.General
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences
import com.google.gson.JsonObject
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

object TSLPeriodicUploader: PreferenceChangeObserver.OnPreferenceChangeListener {
    /**
     * Evaluated once when the object is initialised: 1 × 60 × 1000 = 60,000 ms in contest debug
     * mode, otherwise 300,000 ms.
     */
    private var timerIntervalInMillis: Long = (if (UtilityHelper.isInContestDebugMode()) 1 else 5) * 60 * 1000L

    private var timer: Timer
    private var preferenceEventsChangeObserver: PreferenceChangeObserver? = null
    private var isTimerRunning = false
    /**
     * Starts true so that the first tick posts. initializeState and onPreferenceChanged set it,
     * and a success or a duplicate skip clears it.
     */
    private var tslChanged = AtomicBoolean(true)
    private var lastPostedTSLData: JsonObject? = null

    private val context by lazy {
        Preferences.GetContext()
    }
    private val baseNetworkClient by lazy {
        NetworkClient.create(
            NetworkConstants.baseUrl,
            this.context,
            null,
            null,
            this.context.getString(R.string.app_api_version),
            true
        )
    }

    init {
        // Gives timer a value before start is called; stop cancels it only while isTimerRunning is
        // true.
        timer = Timer()
    }

    private fun initializeState() {
        General.Log.d("initializeState")

        // Cancels any running schedule, including its final upload, so that start never leaves two
        // timers posting.
        stop()

        tslChanged.set(true)
        isTimerRunning = true
    }

    fun start() {
        General.Log.d("start")

        initializeState()

        // A cancelled java.util.Timer cannot be scheduled again, so each start needs a new one.
        timer = Timer()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // An exception that escaped a TimerTask would end the Timer's thread and every
                // later tick, so errors are logged and swallowed here.
                try {
                    uploadTSLData()
                } catch (e: Exception)  {
                    General.Log.d("uploadTSLData: " + e.message)
                    if (UtilityHelper.isInContestDebugMode()) {
                        // Show toast message during contest debug mode
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }, 0, timerIntervalInMillis)
    }

    fun stop() {
        General.Log.d("stop")

        if (isTimerRunning) {
            timer.cancel()
            // Cleared before the final upload, so a success or duplicate skip from that upload
            // does not register the observer again.
            isTimerRunning = false
            unregisterEventsChangeObserver()

            // Perform one last data upload when stopping
            uploadTSLData()
        }
    }

    @Synchronized
    fun uploadTSLData() {
        General.Log.d("uploadTSLData.tslChanged: " + tslChanged.get())

        if (tslChanged.get()) {
            // The source map is in ascending key order with zero totals removed, so this takes the
            // latest two periods that have time. Fewer entries are sent when fewer exist.
            val tslData = TSLManager.getSpecificTSLDataForType(TSLManager.TSLSourceType.ALL_SOURCES).entries.toList().takeLast(2)

            // Create formatted TSL JSON object
            val tslJSON = JsonObject()
            val innerObject = JsonObject()
            tslData.forEach { (key, value) ->
                innerObject.addProperty(key, value)
            }
            tslJSON.add("tsl", innerObject)

            // Prevent duplicate posting
            if (tslJSON == lastPostedTSLData) {
                General.Log.d("uploadTSLData: Skipping duplicate post")
                // A duplicate is handled like a success: the flag is cleared and, while the timer
                // runs, the observer waits for the next data change.
                tslChanged.compareAndSet(true, false)
                if (isTimerRunning) {
                    registerEventsChangeObserver()
                }
                if (UtilityHelper.isInContestDebugMode()) {
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(context, "TSL Post Skipped (duplicate)", Toast.LENGTH_LONG).show()
                    }
                }
                return
            }

            // Stored before the post result is known; onTSLException resets it.
            lastPostedTSLData = tslJSON

            // Post JSON to server
            postToServer(tslJSON)

            // Log the posted JSON
            General.Log.d(JSONObject(tslJSON.toString()).toString(4)) // Pretty print JSON
        }
    }

    private fun postToServer(tslJSON: JsonObject) {
        General.Log.d("postToServer")

        val networkController = NetworkController(baseNetworkClient)
        networkController.postTSL(object : TSLInterface {
            override fun onTSLResult(jsonString: String) {
                General.Log.d("onTSLResult: " + jsonString)
                // Only a confirmed result clears the flag; after a failure it stays set, so the
                // next tick posts again.
                tslChanged.compareAndSet(true, false)
                if (isTimerRunning) {
                    registerEventsChangeObserver()
                }
                if (UtilityHelper.isInContestDebugMode()) {
                    // Show toast message during contest debug mode
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(context, "TSL Posted", Toast.LENGTH_LONG).show()
                    }
                }
            }
            override fun onTSLException(error: Throwable) {
                General.Log.d("onTSLException: " + error.message)
                // Forget the failed data so that the next tick sends it again.
                lastPostedTSLData = null
                if (UtilityHelper.isInContestDebugMode()) {
                    // Show toast message during contest debug mode
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(context, "TSL: ${error.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }, tslJSON)
    }

    internal fun registerEventsChangeObserver() {
        General.Log.d("registerEventsChangeObserver")

        // This guard keeps a single observer even though both the success path and the duplicate
        // path call this method.
        if (preferenceEventsChangeObserver == null) {
            preferenceEventsChangeObserver = PreferenceChangeObserver(
                context,
                setOf("TSL_DATA"),
                this
            )
        }
    }

    private fun unregisterEventsChangeObserver() {
        General.Log.d("unregisterEventsChangeObserver")

        if (preferenceEventsChangeObserver != null) {
            preferenceEventsChangeObserver?.unregisterListener()
            preferenceEventsChangeObserver = null
        }
    }

    override fun onPreferenceChanged(key: String, newValue: String) {
        General.Log.d("onPreferenceChanged: " + key)

        if (key == "TSL_DATA") {
            // Unregistering on the first change stops later writes to the key from firing again
            // and again. The flag stays set until the next upload clears it.
            unregisterEventsChangeObserver()
            tslChanged.set(true)
        }
    }
}
