/*
 * Keeps a newest-first list of recent search terms for each scope in SharedPreferences, stored as
 * one JSON array under one key per scope. addSearchTerm filters out short input, checks the term
 * against the latest entry, prepends it, removes case-insensitive duplicates and caps the list
 * before saving. getHistory reads the list back, and writes use apply(), so they reach disk
 * asynchronously.
 */
package com.miravo.cfr.fragment.search

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

class SearchHistoryManager(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "search_history_prefs",
        Context.MODE_PRIVATE
    )
    private val gson: Gson = Gson()

    companion object {
        private const val KEY_PREFIX = "com.auddia.search_history"
        private const val MAX_HISTORY_LENGTH = 10
        // The when covers every SearchScope, so adding a scope will not compile until it gets an
        // id; for example, PODCASTS maps to KEY_PREFIX followed by ".podcasts".
        private fun getKeyForScope(scope: SearchScope): String {
            val scopeId = when (scope) {
                SearchScope.ALL -> "all"
                SearchScope.AMFM -> "amfm"
                SearchScope.PODCASTS -> "podcasts"
                SearchScope.FAIDR_RADIO -> "faidr_radio"
            }
            return "$KEY_PREFIX.$scopeId"
        }
    }

    fun addSearchTerm(scope: SearchScope, term: String?, alsoAddToAll: Boolean = true) {
        // Ignores null and blank terms, and terms one character long after trimming, such as " a
        // ".
        if (term.isNullOrBlank() || term.trim().length <= 1) return

        // Add to the specific scope first
        addSearchTermToScope(scope, term)

        // If requested and scope isn't "all", also add to "all" scope
        if (alsoAddToAll && scope != SearchScope.ALL) {
            addSearchTermToScope(SearchScope.ALL, term)
        }
    }

    private fun addSearchTermToScope(scope: SearchScope, term: String) {
        getKeyForScope(scope)
        val existingHistory = getHistory(scope).toMutableList()
        val recentEntry = existingHistory.firstOrNull()

        // Compares the term only against the newest entry, ignoring case; an exact repeat is
        // dropped by the first check, and "jaz" followed by "jazz" leaves only "jazz".
        if (recentEntry != null) {
            // Check if the new search term contains or is contained within the most recent term
            if (recentEntry.searchTerm.contains(term, ignoreCase = true)) {
                // If the most recent term contains the new term, don't store it
                return
            }
            // If the new search term contains the most recent term (longer search), replace it
            if (term.contains(recentEntry.searchTerm, ignoreCase = true)) {
                existingHistory.removeAt(0)
            }
        }

        // Prepending keeps index 0 as the newest entry, which the comparison above relies on.
        val newHistory = listOf(SearchHistoryEntry(
            timestamp = System.currentTimeMillis(),
            searchTerm = term.trim()
        )) + existingHistory

        // Compress and save history
        val compressedHistory = compressEntries(newHistory)
        saveHistory(scope, compressedHistory)
    }

    fun getHistory(scope: SearchScope): List<SearchHistoryEntry> {
        val key = getKeyForScope(scope)
        val jsonString = prefs.getString(key, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<SearchHistoryEntry>>() {}.type
            // Gson can return null for stored JSON null, so that case also yields an empty list,
            // and a malformed stored string counts as no history.
            gson.fromJson(jsonString, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun clear(scope: SearchScope) {
        val key = getKeyForScope(scope)
        prefs.edit().remove(key).apply()
    }

    fun clearAll() {
        for (scope in SearchScope.values()) {
            clear(scope)
        }
    }

    /**
     * Keeps the first, and so newest, occurrence of each trimmed lowercase term, then only the
     * first MAX_HISTORY_LENGTH (10) entries, so an eleventh older entry is discarded.
     */
    private fun compressEntries(entries: List<SearchHistoryEntry>): List<SearchHistoryEntry> {
        val compressedList = mutableListOf<SearchHistoryEntry>()
        val seenTerms = mutableSetOf<String>()

        for (entry in entries) {
            val normalizedTerm = entry.searchTerm.lowercase(Locale.getDefault()).trim()
            if (!seenTerms.contains(normalizedTerm)) {
                compressedList.add(entry)
                seenTerms.add(normalizedTerm)
            }
        }

        return compressedList.take(MAX_HISTORY_LENGTH)
    }

    private fun saveHistory(scope: SearchScope, entries: List<SearchHistoryEntry>) {
        val key = getKeyForScope(scope)
        val jsonString = gson.toJson(entries)
        // Replaces the whole stored list for the scope.
        prefs.edit().putString(key, jsonString).apply()
    }
}
