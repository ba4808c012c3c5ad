package com.miravo.clip.utility

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.clevertap.android.sdk.CleverTapAPI
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * The app's Application. Its companion gives every part of the app the context and the values
 * kept for it: strings in the SharedPreferences file "Preferences" under "<packageName>.<key>"
 * (the form PreferenceChangeObserver reads back), cache directories under the app's files
 * directory, and facts read from the running system.
 */
class Preferences : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * Mixpanel's SDK is not part of this build, so the event is only logged and false returned.
     */
    fun logMixPanelEvent(name: String, payload: JSONObject): Boolean {
        General.Log.d("$name $payload")
        return false
    }

    /**
     * False when CleverTap has no instance (no account configured in the manifest).
     */
    fun logCleverTapEvent(name: String, payload: Map<String, Any>): Boolean {
        val cleverTap = CleverTapAPI.getDefaultInstance(this) ?: return false
        cleverTap.pushEvent(name, payload)
        return true
    }

    companion object {
        private const val PREFERENCE_NAME = "Preferences"
        private const val SKIP_COMMERCIALS_GLOBALLY = "skip_commercials_globally"
        private const val SKIP_TALK_GLOBALLY = "skip_talk_globally"
        private const val SESSION_ID = "session_id"
        private const val USER_SESSION_ID = "user_session_id"
        private const val SUBSCRIPTION_STATUS = "subscription_status"
        private const val FIREBASE_INSTALLER = "dev.firebase.appdistribution"
        private val STORE_INSTALLERS = setOf("com.android.vending", "com.google.android.feedback", FIREBASE_INSTALLER)

        var instance: Preferences? = null
            private set

        fun GetContext(): Context = instance!!

        fun GetSharedPreference(key: String, defaultValue: String? = null): String? =
            GetContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString("${GetContext().packageName}.$key", defaultValue)

        /**
         * A null value removes the entry.
         */
        fun SetSharedPreference(key: String, value: String?) {
            val editor = GetContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
            val name = "${GetContext().packageName}.$key"
            (if (value == null) editor.remove(name) else editor.putString(name, value)).apply()
        }

        //region Skip settings: null until set
        fun GetSkipCommercialsGlobally(): Boolean? = GetSharedPreference(SKIP_COMMERCIALS_GLOBALLY, null)?.toBoolean()
        fun SetSkipCommercialsGlobally(skip: Boolean) = SetSharedPreference(SKIP_COMMERCIALS_GLOBALLY, skip.toString())
        fun GetSkipTalkGlobally(): Boolean? = GetSharedPreference(SKIP_TALK_GLOBALLY, null)?.toBoolean()
        fun SetSkipTalkGlobally(skip: Boolean) = SetSharedPreference(SKIP_TALK_GLOBALLY, skip.toString())
        fun SetSkipCommercials(feedCode: String, skip: Boolean?) = SetSharedPreference("${feedCode}_skip_commercials", skip?.toString())
        fun GetSkippedCommercials(): Boolean = GetSkipCommercialsGlobally() == true
        //endregion

        //region Stored values
        fun GetStreamTopicUpdates(): String? = GetSharedPreference("stream_topic_updates", null)
        fun SetStreamTopicUpdates(updates: String?) = SetSharedPreference("stream_topic_updates", updates)
        fun GetArchivedStreamTopicUpdates(): String? = GetSharedPreference("archived_stream_topic_updates", null)
        fun SetArchivedStreamTopicUpdates(updates: String?) = SetSharedPreference("archived_stream_topic_updates", updates)
        fun GetStreamCurrentTopicUpdate(): String? = GetSharedPreference("stream_current_topic_update", null)
        fun SetStreamCurrentTopicUpdate(update: String?) = SetSharedPreference("stream_current_topic_update", update)
        fun GetStreamNextTopicUpdate(): String? = GetSharedPreference("stream_next_topic_update", null)
        fun SetStreamNextTopicUpdate(update: String?) = SetSharedPreference("stream_next_topic_update", update)
        fun GetUserPlaylist(): String? = GetSharedPreference("user_playlist", null)
        fun SetUserPlaylist(playlist: String?) = SetSharedPreference("user_playlist", playlist)
        fun GetFavoriteSongs(): String? = GetSharedPreference("favorite_songs", null)
        fun GetLastGenrePlayed(): String? = GetSharedPreference("last_genre_played", null)
        fun SetLastGenrePlayed(genre: String?) = SetSharedPreference("last_genre_played", genre)
        fun GetSongStartOffset(defaultValue: String): String? = GetSharedPreference("song_start_offset", defaultValue)
        fun GetLyrics(): String? = GetSharedPreference("lyrics", null)
        fun SetLyrics(lyrics: String?) = SetSharedPreference("lyrics", lyrics)
        fun GetVoiceOverEventPlaying(): String? = GetSharedPreference("voice_over_event_playing", null)
        fun SetVoiceOverEventPlaying(voiceOver: String?) = SetSharedPreference("voice_over_event_playing", voiceOver)
        fun SetAuthorized(authorized: Boolean) = SetSharedPreference("authorized", authorized.toString())
        fun isExistingUser(): Boolean = GetSharedPreference("existing_user", "false") == "true"
        fun setExistingUser(existingUser: Boolean) = SetSharedPreference("existing_user", existingUser.toString())
        fun GetSubscriptionStatus(): String? = GetSharedPreference(SUBSCRIPTION_STATUS, null)
        fun SetSubscriptionStatus(status: String?) = SetSharedPreference(SUBSCRIPTION_STATUS, status)
        fun GetSubscriptionTrialEndedMillis(): String? = GetSharedPreference("subscription_trial_ended_millis", null)
        fun SetSubscriptionTrialEndedMillis() = SetSharedPreference("subscription_trial_ended_millis", System.currentTimeMillis().toString())
        fun GetPurchases(): String? = GetSharedPreference("purchases", null)
        fun SetPurchases(purchases: String?) = SetSharedPreference("purchases", purchases)

        /**
         * The product ids of the cached subscription status; empty when there is none.
         */
        fun GetPurchaseSKUList(): List<String> = try {
            val ids = JSONObject(GetSubscriptionStatus() ?: "{}").optJSONArray("product_ids")
            (0 until (ids?.length() ?: 0)).mapNotNull { ids?.optString(it)?.takeIf { id -> id.isNotEmpty() } }
        } catch (e: Exception) {
            emptyList()
        }

        /**
         * Session ids are made on first use after a clear.
         */
        fun GetSessionId(): String = GetOrCreateId(SESSION_ID)
        fun ClearSessionId() = SetSharedPreference(SESSION_ID, null)
        fun GetUserSessionId(): String = GetOrCreateId(USER_SESSION_ID)
        fun ClearUserSessionId() = SetSharedPreference(USER_SESSION_ID, null)

        private fun GetOrCreateId(key: String): String =
            GetSharedPreference(key, null) ?: UUID.randomUUID().toString().also { SetSharedPreference(key, it) }
        //endregion

        //region Keys and settings
        fun GetAppAPIKey(): String = GetContext().getString(R.string.app_api_key)
        fun GetAppEventAPIKey(): String = GetAppAPIKey()
        fun GetAppLoggingEnabled(): Boolean = (GetContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        fun GetAppLogcatLoggingEnabled(): Boolean = GetAppLoggingEnabled()
        //endregion

        //region Facts from the running system
        fun GetDeviceId(): String = Settings.Secure.getString(GetContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        fun GetAppName(): String = GetContext().applicationInfo.loadLabel(GetContext().packageManager).toString()
        fun GetAppVersion(): String = GetContext().packageManager.getPackageInfo(GetContext().packageName, 0).versionName ?: ""
        fun GetLocale(): String = Locale.getDefault().toLanguageTag().lowercase(Locale.US)
        fun GetOSVersion(): String = Build.VERSION.RELEASE
        fun GetHardwareBrand(): String = Build.BRAND
        fun GetHardwareDevice(): String = Build.DEVICE
        fun GetHardwareModel(): String = Build.MODEL
        fun GetCarrier(): String = (GetContext().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

        /**
         * The current time as an HTTP date, for the Date header.
         */
        fun GetRequestTime(): String =
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())

        fun DarkModeEnabled(): Boolean =
            (GetContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

        /**
         * True while a visible activity or a foreground service keeps the app in the foreground.
         */
        fun isAppInForeground(): Boolean = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
            .importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE

        fun GetResourceFileDescriptor(resourceId: Int): AssetFileDescriptor? = try {
            GetContext().resources.openRawResourceFd(resourceId)
        } catch (e: Exception) {
            null
        }

        fun getInstallerPackageName(): String? = try {
            val packageManager = GetContext().packageManager
            if (Build.VERSION.SDK_INT >= 30) packageManager.getInstallSourceInfo(GetContext().packageName).installingPackageName
            else @Suppress("DEPRECATION") packageManager.getInstallerPackageName(GetContext().packageName)
        } catch (e: Exception) {
            null
        }

        @get:JvmName("installerPackageNameValue")
        val installerPackageName: String? get() = getInstallerPackageName()

        fun isAppInstalledFromFirebase(): Boolean = getInstallerPackageName() == FIREBASE_INSTALLER
        fun isAppInstalledFromUnknownSource(): Boolean = getInstallerPackageName() !in STORE_INSTALLERS
        //endregion

        //region Cache directories, made on first use
        fun GetPrivateAudioCacheDirectory(): File? = GetDirectory("private/audio")
        fun GetPrivateShortcastsCacheDirectory(): File? = GetDirectory("private/shortcasts")
        fun GetPrivateTweetsCacheDirectory(): File? = GetDirectory("private/tweets")
        fun GetSharedAudioCacheDirectory(subDirectory: String? = null): File? = GetDirectory("shared/audio", subDirectory)
        fun GetSharedModelCacheDirectory(subDirectory: String? = null): File? = GetDirectory("shared/models", subDirectory)
        fun GetSharedLogCacheDirectory(subDirectory: String? = null): File? = GetDirectory("shared/logs", subDirectory)

        /**
         * Under the app's external files directory, where DownloadManager puts the files of
         * FileDownloader ("private/tweets"), or its internal one when that is not available.
         */
        private fun GetDirectory(path: String, subDirectory: String? = null): File? {
            val fullPath = if (subDirectory.isNullOrEmpty()) path else "$path/$subDirectory"
            val directory = GetContext().getExternalFilesDir(fullPath) ?: File(GetContext().filesDir, fullPath)
            return directory.takeIf { it.isDirectory || it.mkdirs() }
        }
        //endregion

        //region Third-party analytics not in this build: the event is only logged
        fun LogFirebaseAnalyticsEvent(name: String, payload: JSONObject): Boolean {
            General.Log.d("$name $payload")
            return false
        }

        fun LogAppsFlyerEvent(name: String): Boolean {
            General.Log.d(name)
            return false
        }
        //endregion
    }
}
