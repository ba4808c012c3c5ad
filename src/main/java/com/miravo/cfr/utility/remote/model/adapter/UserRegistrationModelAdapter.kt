/*
 * Launches a UserRegistrationTask on the thread pool per call; registerUser and updateUser differ
 * only in sending POST or PUT to the same devices URL.
 */
package com.miravo.cfr.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.cfr.utility.remote.model.task.UserRegistrationTask

class UserRegistrationModelAdapter(private var mListener: IUserRegistrationModelCallback?) : IUserRegistrationModel {

    override fun registerUser() {
        val task = UserRegistrationTask(mListener)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", URL, "", "POST")
    }

    override fun updateUser() {
        val task = UserRegistrationTask(mListener)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", URL, "", "PUT")
    }

    companion object {
        private val URL: String = "https://api.service.example/devices?key=%s"
    }
}
