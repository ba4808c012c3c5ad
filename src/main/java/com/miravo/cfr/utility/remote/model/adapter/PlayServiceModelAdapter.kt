/*
 * Launches a PlayServiceTask on the shared thread pool for each register or update call, sending
 * POST or PUT to the devices endpoint; the task later reports back to the listener given here.
 */
package com.miravo.cfr.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.remote.model.task.PlayServiceTask

class PlayServiceModelAdapter(private var mListener: IPlayServicesModelCallback?) : IPlayServiceModel {

    override fun register(registrationToken: String) {
        val task = PlayServiceTask(mListener)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", URL, registrationToken, AppPreferences.isAppInstalledFromFirebase().toString(), "POST")
    }

    override fun update(registrationToken: String) {
        val task = PlayServiceTask(mListener)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", URL, registrationToken, AppPreferences.isAppInstalledFromFirebase().toString(), "PUT")
    }

    companion object {
        /**
         * PlayServiceTask fills %b with the test-device flag and %s with the API key when it
         * formats this URL.
         */
        private const val URL: String = "https://api.service.example/devices?debug=%b&key=%s"
    }
}
