/*
 * Supplies the fixed catalogue of station formats used by search, plus helpers built around it.
 * generateList is the master list, and getformats reorders it so that the formats saved in
 * preferences come first, followed by the rest in catalogue order. getSelectableGenreList is a
 * shorter list with empty image ids. The two URL helpers turn an image id into a CDN image
 * address, and stationInfo builds a one-line description of a station.
 */
package com.miravo.cfr.fragment.searchtab

import android.util.Log
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.models.StationModel

class StationFormatListUtil {

    /**
     * One format entry: name is the display label, formatId is the key matched against saved
     * preferences, and imageUrlId is the input to the URL helpers, which can differ from formatId
     * (JAZZ uses JAZZ_&_BLUES); selected is the only mutable field.
     */
    data class StationFormat(
        val name: String,
        val formatId: String,
        val imageUrlId: String,
        var selected: Boolean,
        val formatAnimation: Int = 0,
        val nameIsTitle: Boolean = false
    );

    fun generateLocalMixerList() {
        val localFormats = ArrayList<StationFormat>()
        val formats = generateList()
        localFormats.addAll(formats)
        localFormats.add(StationFormat("", "", "", false, 0,false))
    }
    /**
     * Builds new objects on every call, all unselected, so a caller can flip selected without
     * affecting lists handed to other callers.
     */
    fun generateList(): List<StationFormat> {
        val formats = listOf<StationFormat>(
            StationFormat("Top 40 & pop","TOP_40_POP","TOP_40_&_POP", false,0,false),
            StationFormat("Adult Contemporary","ADULT_CONTEMPORARY","ADULT_CONTEMPORARY", false,0,false),
            StationFormat("Alternative","ALTERNATIVE","ALTERNATIVE", false,0,false),
            StationFormat("Country","COUNTRY","COUNTRY", false,0,false),
            StationFormat("Hip Hop","HIP_HOP","HIP_HOP", false,0,false),
            StationFormat("News & Talk","NEWS_TALK","NEWS_&_TALK", false,0,false),
            StationFormat("Sports","SPORTS","SPORTS", false,0,false),
            StationFormat("Classical","CLASSICAL","CLASSICAL", false,0,false),
            StationFormat("Jazz","JAZZ","JAZZ_&_BLUES", false,0,false),
            StationFormat("R&B","R_B","R&B", false,0,false),
            StationFormat("Adult Hits","ADULT_HITS","ADULT_HITS", false,0,false),
            StationFormat("Mix & Variety","MIX_VARIETY","MIX_&_VARIETY", false,0,false),
            StationFormat("Christian & Gospel","GOSPEL","CHRISTIAN_&_GOSPEL", false,0,false),
            StationFormat("Contemporary Christian","CONTEMPORARY_CHRISTIAN","CONTEMPORARY_CHRISTIAN", false,0,false),
            StationFormat("Classic Hits","CLASSIC_HITS","CLASSIC_HITS", false,0,false),
            StationFormat("Oldies","OLDIES","OLDIES", false,0,false),
            StationFormat("Rock","ROCK","ROCK", false,0,false),
            StationFormat("Soft Rock","SOFT_ROCK","SOFT_ROCK", false,0,false),
            StationFormat("Classic Rock","CLASSIC_ROCK","CLASSIC_ROCK", false,0,false),
            StationFormat("Reggae & Island","REGGAE","REGGAE_&_ISLAND", false,0,false),
            StationFormat("Seasonal and Holiday","HOLIDAY","HOLIDAY_AND_SEASONAL", false,0,false),
            StationFormat("College Radio","COLLEGE_RADIO","COLLEGE_RADIO", false,0,false),
            StationFormat("Comedy","COMEDY","COMEDY", false,0,false),
            StationFormat("Dance","DANCE","DANCE", false,0,false),
            StationFormat("Kids & Family","KIDS_FAMILY","KIDS_&_FAMILY", false,0,false),
            StationFormat("Latin","LATIN","LATIN", false,0,false),
            StationFormat("Public Radio","PUBLIC_RADIO","PUBLIC_RADIO", false,0,false),

        )

        return formats
    }

    fun getUrlForFormat(imageUrlId: String): String {
        // Lowercases the id as it is, so ampersands stay in the path; for example, TOP_40_&_POP
        // gives top_40_&_pop.png.
        return "https://cdn.example/formats/${imageUrlId.lowercase()}.png"
    }

    fun getNewUrlForFormat(imageUrlId: String): String {
        // The order of the replacements matters. For example, "Sports & Sports Talk" lowercases,
        // its spaces become underscores to give sports_&_sports_talk, the & becomes
        // sports_and_sports_talk, and that is then collapsed to sports. R&B goes through r&b and
        // randb to r_and_b. Both of the last two rules match only after & has been replaced.
        val formatId = imageUrlId.lowercase()
            .replace(" ", "_")
            .replace("&", "and")
            .replace("sports_and_sports_talk", "sports")
            .replace("randb", "r_and_b")
        Log.d("IMAGE-URL" , "buildImageUrl: ${imageUrlId} - $formatId")
        return "https://cdn.example/v3/formats/${formatId}.png"
    }

    /**
     * Eleven picker entries with empty image ids; every formatId here also appears in
     * generateList, so getformats can place any of them.
     */
    fun getSelectableGenreList(): List<StationFormat> {
        val formats = listOf<StationFormat>(
            StationFormat("Top 40 & Pop", "TOP_40_POP", "", false, 0, false),
            StationFormat("Adult Contemporary", "ADULT_CONTEMPORARY", "", false, 0, false),
            StationFormat("Alternative", "ALTERNATIVE", "", false, 0, false),
            StationFormat("Country", "COUNTRY", "", false, 0, false),
            StationFormat("Contemporary Christian", "CONTEMPORARY_CHRISTIAN", "", false, 0, false),
            StationFormat("Hip Hop", "HIP_HOP", "", false, 0, false),
            StationFormat("News & Talk", "NEWS_TALK", "", false, 0, false),
            StationFormat("Sports", "SPORTS", "", false, 0, false),
            StationFormat("Classic Rock", "CLASSIC_ROCK", "", false, 0, false),
            StationFormat("Classic Hits", "CLASSIC_HITS", "", false, 0, false),
            StationFormat("R&B", "R_B", "", false, 0, false)
        )

        return formats
    }

    fun getformats(): List<StationFormat> {
        val vals = generateList()
        val currentSelectedFormats = AppPreferences.GetPreferencesPreferredFormatsSelected()
        // With nothing saved, the catalogue is returned in its own order.
        if(currentSelectedFormats.size == 0) return vals

        val sortedFormats = ArrayList<StationFormat>()

        // First pass: saved ids, in saved order, are each mapped to their catalogue entry. Unknown
        // ids are skipped, and a saved id that appears twice adds its entry twice.
        for(s in currentSelectedFormats) {
            for(f in vals) {
                if(f.formatId == s) {
                    sortedFormats.add(f)
                    break
                }
            }
        }

        // Second pass appends every catalogue entry not already placed, keeping catalogue order.
        // For example, saved [JAZZ, COUNTRY] yields Jazz, Country, then Top 40 & pop, Adult
        // Contemporary, Alternative, Hip Hop and the rest, 27 entries in all.
        for(f in vals) {
            var found = false
            for(f1 in sortedFormats) {
                if(f1.formatId == f.formatId) {
                    found = true
                    break
                }
            }
            if(!found) {
                sortedFormats.add(f)
            }
        }


        return sortedFormats
    }
    fun stationInfo(station: StationModel):String{
        // With markets, returns their names joined by a comma and a space, so markets A and B give
        // "A, B"; with none, it falls back to the station's format string.
        if (station.markets.isNotEmpty()){
            val names = mutableListOf<String>()
            station.markets.forEach{
                names.add(element = it.name)
            }
            return java.lang.String.join(", ", names)
        }else{
            return station.stationFormat
        }
    }
}
