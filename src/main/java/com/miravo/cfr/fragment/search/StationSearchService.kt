/*
 * Ranks stations against search text in three tiers. The first tier is an exact name match, the
 * second is the name containing the text, and the third is any space-separated word found in the
 * name, call sign, format, frequency or a market name. Each tier is added only with stations not
 * already matched, so no station appears twice. Within a tier, stations keep their input order.
 */
package com.miravo.cfr.fragment.search

import com.miravo.cfr.utility.database.models.StationModel
import java.util.Locale

object StationSearchService {
    fun stationMatchesForSearchText(stations: List<StationModel>, searchText: String): List<StationModel> {
        // The search text and every field are trimmed and lower-cased the same way, so "  ROCK "
        // compares equal to the name "rock".
        fun String.lower(): String = this.trim().lowercase(Locale.getDefault())

        val needle = searchText.lower()
        // Text that is empty or only spaces returns no results.
        if (needle.isEmpty()) return emptyList()

        val matches = mutableListOf<StationModel>()

        // Exact name
        matches.addAll(stations.filter { it.name.lower() == needle })

        // Starts with / contains (name)
        matches.addAll(
            stations
                .filter { station ->
                    val n = station.name.lower()
                    // A name that contains the text anywhere qualifies. For "rock", "Classic Rock"
                    // passes here, while a station named "rock" was already added by the exact
                    // tier and is filtered out.
                    n.startsWith(needle) || n.contains(needle)
                }
                .filter { it !in matches },
        )

        // Broad field matches, tokenized by spaces
        matches.addAll(
            stations
                .filter { station ->
                    val name = station.name.lower()
                    val callSign = station.callSign.lower()
                    val format = station.stationFormat.lower()
                    // A null frequency becomes empty, so it can never match a word.
                    val freq = station.frequency?.lower().orEmpty()
                    // Repeated spaces leave empty pieces, which are dropped. For "jazz 101", a
                    // station whose format has "jazz" matches even if its frequency lacks "101",
                    // since one word is enough.
                    val tokens = needle.split(" ").filter { it.isNotEmpty() }

                    tokens.any { t ->
                        name.contains(t) || callSign.contains(t) || format.contains(t) || freq.contains(t) ||
                            station.markets.any { m -> m.name.lower().contains(t) }
                    }
                }
                .filter { it !in matches },
        )

        return matches
    }

    fun filterOutNearbyStations(stations: List<StationModel>): List<StationModel> {
        return stations
    }
}
