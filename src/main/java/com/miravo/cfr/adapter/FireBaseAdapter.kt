/*
 * Registers the device for push messaging once per app version and reports the outcome to an
 * optional listener. register checks the stored registration id, which counts only when it was
 * saved under the current version code. If there is no such id, it starts a Play Services
 * registration keyed by the device id and then requests the Firebase token. These two can finish
 * in either order: a token that arrives before any id is stored is held in mDelayedToken and sent
 * as an update once onRegistered(String) stores the id. Shared preferences hold the id and version
 * that both paths read and write.
 */
package com.miravo.cfr.adapter

import android.text.TextUtils
import com.miravo.cfr.utility.remote.model.adapter.IPlayServicesModelCallback
import com.miravo.cfr.utility.remote.model.adapter.PlayServiceModelAdapter
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import timber.log.Timber

class FireBaseAdapter(private val mListener : IFireBaseModelCallback?) : IFirebaseModel, IPlayServicesModelCallback {
    /**
     * Token received while no registration id was stored yet; set in the token callback, then
     * consumed and cleared by onRegistered(String).
     */
    private var mDelayedToken: String? = null

    /// Public Implementation - IFirebaseModel
    override fun register() {
        registerFirebase()
    }

    /// Private | Protected Implementation --------------------------------------------------------------------------------------------

    private fun onRegistered(success: Boolean) {
        // Passes the result to the listener, or does nothing when no listener was given.
        mListener?.onRegistered(success)
    }

    private fun registerFirebase() {
        // An id saved under another app version reads as empty here, so an app upgrade forces a
        // fresh registration.
        if (TextUtils.isEmpty(getRegistrationId())) {
            // Register with Play Services if necessary. This also saves the registration id to preferences.
            val playServicesAdapter = PlayServiceModelAdapter(this)
            playServicesAdapter.register(Preferences.GetDeviceId())
            try {
                // The token arrives later, so the callback re-reads the stored id, because the
                // Play Services registration may have finished in the meantime.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(object :
                    OnCompleteListener<String> {
                    override fun onComplete(task: Task<String>) {
                        // A failed token request is only logged; the listener hears about the
                        // outcome only through the Play Services callbacks.
                        if (!task.isSuccessful) {
                            val exception = task.exception
                            General.Log.d("Firebase token retrieval failed: ${exception?.message}")
                            return
                        }

                        val updatedToken = task.result
                        // An id is present, so Play Services finished first and the token can be
                        // sent as an update straight away.
                        if (!TextUtils.isEmpty(getRegistrationId())) {
                            val playServicesAdapter = PlayServiceModelAdapter(this@FireBaseAdapter)
                            playServicesAdapter.update(updatedToken)
                        } else {
                            // Firebase registered before play services, store token for later when we complete
                            mDelayedToken = updatedToken
                        }
                    }
                })
            } catch (e: Exception) {
            }
        } else {
            // Already registered
            onRegistered(true)
        }
    }

    /// Public Implementation - IPlayServicesModelCallback:
    override fun onRegistered(registrationId: String) {
        Timber.tag("onRegistered").d("registrationId: $registrationId")
        // The id is stored together with the current version code so that getRegistrationId
        // accepts it until the app version changes.
        Preferences.SetSharedPreference(PLAY_SERVICES_REGISTRATION_ID, registrationId ?: "")
        Preferences.SetSharedPreference(PLAY_SERVICES_APP_VERSION, getAppVersion())

        // If mDelayedToken is populated, we need to update  play services because firebase registered first
        mDelayedToken?.let { token ->
            val playServicesAdapter = PlayServiceModelAdapter(this)
            playServicesAdapter.update(token)
            mDelayedToken = null // Clear after use
        }

        onRegistered(true)
    }

    override fun onUpdated(registrationId: String) {
        Timber.tag("onUpdated").d("registrationId: $registrationId")
        // The update path refreshes the stored id and version but does not notify the listener,
        // unlike onRegistered(String).
        Preferences.SetSharedPreference(PLAY_SERVICES_REGISTRATION_ID, registrationId ?: "")
        Preferences.SetSharedPreference(PLAY_SERVICES_APP_VERSION, getAppVersion())
    }

    override fun onSessionExpired() {
        General.Log.d()
    }

    override fun onSessionException(exception: Exception) {
        val e = exception?.message ?: ""
        General.Log.d(e)
        // A session exception reports failure to the listener, while onSessionExpired only logs.
        onRegistered(false)
    }

    /// Private | Protected Implementation - Preferences ---------------------------------------------------------------------------------------
    companion object {
        const val PLAY_SERVICES_REGISTRATION_ID = "PLAY_SERVICES_REGISTRATION_ID"
        const val PLAY_SERVICES_APP_VERSION = "PLAY_SERVICES_APP_VERSION"
        /**
         * Without these JvmName annotations, the property getters would compile to getAppVersion()
         * and getRegistrationId(), which clash with the functions of the same names below.
         */
        val appVersion: String @JvmName("appVersionText") get() = getAppVersion()
        val registrationId: String @JvmName("registrationIdText") get() = getRegistrationId()

        /**
         * Returns the stored id only when it was saved under the running version code; for
         * example, a stored version "41" with current "42" gives "", so registerFirebase registers
         * again.
         */
        fun getRegistrationId(): String {
            val version = Preferences.GetSharedPreference(PLAY_SERVICES_APP_VERSION, "") ?: ""
            return if (version == getAppVersion()) {
                val registrationId = Preferences.GetSharedPreference(PLAY_SERVICES_REGISTRATION_ID, "") ?: ""
                registrationId
            } else {
                ""
            }
        }

        /**
         * Reads the installed package's versionCode as text, returning "" if the package lookup
         * throws.
         */
        fun getAppVersion(): String {
            var appVersion = ""
            try {
                val packageInfo = Preferences.GetContext().packageManager.getPackageInfo(
                    Preferences.GetContext().packageName, 0
                )
                appVersion = packageInfo.versionCode.toString()
            } catch (e: Exception) {
            }
            return appVersion
        }
    }
}
