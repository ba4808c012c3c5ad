/*
 * Holds nested maps of Double values keyed by string and persists them as one JSON string in
 * shared preferences under TSL_KEY. Callers load the data, change the map and save it back, and
 * trimTSLDataUpToDate drops day and hour slices up to a date. The synchronized companion methods
 * share one lock, so none of them runs while another is running.
 */
package com.miravo.cfr.utility.analytics.tsl

import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

data class TSLData(
    val map: MutableMap<String, MutableMap<String, Double>> = mutableMapOf()
) {

    companion object {
        private val gson = Gson()
        const val TSL_KEY = "TSL_DATA"

        private fun logTSLData(tslData: TSLData) {
            try {
                val pretty = GsonBuilder().setPrettyPrinting().create()
                val formatted = pretty.toJson(tslData.map)
                General.Log.d(formatted)
            } catch (e: Exception) {
            }
        }

        @Synchronized
        fun saveToPreferences(tslData: TSLData) {
            try {
                // Only the map is serialized, and any failure is logged and swallowed, so the
                // caller cannot tell whether the write happened.
                val json = gson.toJson(tslData.map)
                Preferences.SetSharedPreference(TSL_KEY, json)
            } catch (e: JsonSyntaxException) {
                General.Log.d("Failed to serialize TSLData: ${e.message}")
            } catch (e: Exception) {
                General.Log.d("Error saving TSLData to preferences: ${e.message}")
            }
        }

        @Synchronized
        fun loadFromPreferences(): TSLData {
            return try {
                val json = Preferences.GetSharedPreference(TSL_KEY, null)
                if (json != null) {
                    // The TypeToken keeps the full nested generic type that erasure would lose, so
                    // Gson builds inner maps with Double values.
                    val mapType = object : TypeToken<MutableMap<String, MutableMap<String, Double>>>() {}.type
                    val map: MutableMap<String, MutableMap<String, Double>> = gson.fromJson(json, mapType)
                    TSLData(map)
                } else {
                    // A missing key yields an empty TSLData, and the catch blocks below do the
                    // same for read or parse errors.
                    TSLData()
                }
            } catch (e: JsonSyntaxException) {
                General.Log.d("Failed to deserialize TSLData: ${e.message}")
                TSLData()
            } catch (e: Exception) {
                General.Log.d("Error loading TSLData from preferences: ${e.message}")
                TSLData()
            }
        }

        /**
         * Trims TSLData, dropping the YMD and YMDH time slices up to and including a given date.
         * ALL_TIME, slices after that date and any other keys are kept.
         *
         * @param tslData the TSLData object to trim
         * @param date the last date to drop, in "yyyy.MM.dd" format (string)
         * @return A new, trimmed TSLData object
         */
        @Synchronized
        fun trimTSLDataUpToDate(tslData: TSLData, date: String): TSLData {
            // Any other shape throws IllegalArgumentException. The fixed-width, zero-padded format
            // is what lets the string comparisons below order keys by date.
            require(date.matches(Regex("\\d{4}\\.\\d{2}\\.\\d{2}"))) { "Date must be in 'yyyy.MM.dd' format" }
            val trimmedMap = tslData.map.filterKeys { key ->
                when {
                    key == "ALL_TIME" -> true
                    key.startsWith("YMD:") -> {
                        key > "YMD:$date"
                    }
                    key.startsWith("YMDH:") -> {
                        // Only strictly greater keys are kept. Appending ".23" makes the date's
                        // last hour the bound, so with two-digit hours every hour of that date is
                        // dropped and the next day's keys are kept.
                        key > "YMDH:$date.23"
                    }
                    else -> true // keep any other keys
                }
            }.toMutableMap()
            // The outer map is new, but the inner maps are shared with tslData, so changing them
            // alters the input.
            return TSLData(trimmedMap)
        }
    }
}
