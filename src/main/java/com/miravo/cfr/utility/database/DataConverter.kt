/*
 * Converts list-typed entity fields to and from JSON text with Gson so Room can store each list in
 * a single column, with one pair of methods per element type. TypeToken keeps the generic list
 * type that erasure would otherwise lose.
 */
package com.miravo.cfr.utility.database

import androidx.room.TypeConverter
import com.miravo.cfr.utility.database.models.StationBumperModel
import com.miravo.cfr.utility.database.models.StationMarketModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DataConverter {

    @TypeConverter
    fun fromMarketsToString(value: List<StationMarketModel>?): String {
        // A null markets list is stored as "[]", so it reads back as an empty list, not null.
        if (value == null) return "[]"
        val gson = Gson()
        val type = object : TypeToken<List<StationMarketModel>>() {}.type
        return gson.toJson(value, type)
    }

    @TypeConverter
    fun toMarketsFromString(value: String?): List<StationMarketModel> {
        // Null, blank or the literal text null all read as an empty list; the elvis covers Gson
        // returning null.
        if (value == null || value.isBlank() || value == "null") return emptyList()
        val gson = Gson()
        val type = object : TypeToken<List<StationMarketModel>>() {}.type
        return gson.fromJson(value, type) ?: emptyList()
    }

    @TypeConverter
    fun fromBumperToString(value: List<StationBumperModel>?): String {
        if (value == null) return "[]"
        val gson = Gson()
        val type = object : TypeToken<List<StationBumperModel>>() {}.type
        return gson.toJson(value, type)
    }

    @TypeConverter
    fun toBumperFromString(value: String?): List<StationBumperModel> {
        if (value == null || value.isBlank() || value == "null") return emptyList()
        val gson = Gson()
        val type = object : TypeToken<List<StationBumperModel>>() {}.type
        return gson.fromJson(value, type) ?: emptyList()
    }

    @TypeConverter
    fun fromCountryCodesToString(value: List<String>?): String? {
        // Unlike markets and bumpers, country codes keep null in both directions; listOf("US") is
        // stored as ["US"].
        if (value == null) return null
        val gson = Gson()
        val type = object : TypeToken<List<String>>() {}.type
        return gson.toJson(value, type)
    }

    @TypeConverter
    fun toCountryCodeFromString(value: String?): List<String>? {
        if (value == null || value.isBlank() || value == "null") return null
        val gson = Gson()
        val type = object : TypeToken<List<String>>() {}.type
        return gson.fromJson(value, type)
    }

}
