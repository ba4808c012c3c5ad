/*
 * Stores RewardsStatusData as a JSON string under one preference key using Gson, and reads it
 * back. Saving and loading are each synchronized on the companion object, and neither throws. A
 * failed save only logs, while a failed or empty load returns an instance whose programs is null.
 * Parcelize also lets the data be passed as a Parcelable.
 */
package com.miravo.cfr.newUI.contests.rewards

import android.os.Parcelable
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/*
    Data class to represent rewards status retrieved from server
    Serialized to JSON to allow saving to preferences
 */

@Parcelize
data class RewardsStatusData(
    @SerializedName("programs") val programs: Programs? = null
) : Parcelable {
    companion object {
        const val REWARDS_STATUS_KEY = "REWARDS_STATUS_DATA"

        // Create a single Gson instance for reuse
        private val gson = Gson()

        /**
         * Builds a separate pretty-printing Gson on each call, only for the debug log; any
         * exception is dropped, so logging cannot fail a save.
         */
        private fun logRewardsStatusData(rewardsStatusData: RewardsStatusData) {
            try {
                // Convert RewardsStatusData to a JSON string in a pretty-printed format
                val gsonBuilder = GsonBuilder().setPrettyPrinting()
                val prettyGson = gsonBuilder.create()
                val rewardsStatusJson = prettyGson.toJson(rewardsStatusData)
                General.Log.d(rewardsStatusJson)

            } catch (e: Exception) {
                // Logging failures are ignored
            }
        }

        /**
         * Locks the companion object, which is a different lock from the one RewardsStatus uses.
         */
        @Synchronized
        fun saveToPreferences(rewardsStatusData: RewardsStatusData) {

            try {
                val json = gson.toJson(rewardsStatusData)
                Preferences.SetSharedPreference(REWARDS_STATUS_KEY, json)
                // The log comes after the write, so the JSON is logged only when the preference
                // was set.
                logRewardsStatusData(rewardsStatusData)
            } catch (e: JsonSyntaxException) {
                General.Log.d("Failed to serialize RewardsStatusData: ${e.message}")
            } catch (e: Exception) {
                General.Log.d("Error saving RewardsStatusData to preferences: ${e.message}")
            }
        }

        @Synchronized
        fun loadFromPreferences(): RewardsStatusData {
            try {
                // A null default tells "never saved" apart from stored data.
                val json = Preferences.GetSharedPreference(REWARDS_STATUS_KEY, null as String?)
                return if (json != null) {
                    // fromJson can return null, e.g. for a stored literal null, so an empty
                    // instance is substituted.
                    gson.fromJson(json, RewardsStatusData::class.java) ?: RewardsStatusData()
                } else {
                    RewardsStatusData()
                }
            } catch (e: JsonSyntaxException) {
                General.Log.d("Failed to deserialize RewardsStatusData: ${e.message}")
                // Corrupt JSON yields empty data instead of throwing, so RewardsStatus can still
                // be initialized, since its initializer calls this.
                return RewardsStatusData()
            } catch (e: Exception) {
                General.Log.d("Error loading RewardsStatusData from preferences: ${e.message}")
                return RewardsStatusData()
            }
        }
    }
}
