/*
 * Computes, for each known genre, what whole percentage of the given total its cached items make
 * up, and stores the results in StreamTopicDownloader's shared GenreLoadDistribution map. The
 * caller supplies the per-genre item lists and the total, and the genre order comes from
 * StreamTopicDownloader.Genres. When logcat logging is on, the same pass builds an aligned table
 * of genre labels and percentages and logs it along with the downloader's state.
 */
package com.miravo.clip.audio

import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

internal class CacheDistributionRunnable : Runnable {
    private val genresCopy: Map<String, List<JSONObject>?>
    private val total: Int

    constructor(genres: Map<String, List<JSONObject>?>, total: Int) {
        genresCopy = genres
        this.total = total
    }

    override fun run() {
        try {
            val logBuilder = StringBuilder()
            // Width of the widest genre label. It is measured only when logging is on, because
            // only the logged table uses it.
            var maxLength = 0
            if (Preferences.GetAppLogcatLoggingEnabled()) {
                General.Log.d(General.PadLeft("", 75, '-'))
                logBuilder.append("DISTRIBUTION")
                if (StreamTopicDownloader.Companion.Genres!!.size > 0) {
                    logBuilder.append("\r\n ")
                }
                for (genre: String in StreamTopicDownloader.Companion.Genres!!) {
                    val label: String = General.GetGenreLabel(genre)
                    if (label.length > maxLength) {
                        maxLength = label.length
                    }
                }
            }
            // The old map is replaced before the loop, so old values are gone even if the loop
            // fails. Any exception, such as a null Genres list or a null list in the given map, is
            // swallowed and leaves the map partly filled.
            StreamTopicDownloader.GenreLoadDistribution = Collections.synchronizedMap(HashMap())
            for (genre: String in StreamTopicDownloader.Companion.Genres!!) {
                if (Preferences.GetAppLogcatLoggingEnabled()) {
                    logBuilder.append("\r\n")
                }
                var percentTotal = 0
                if (genresCopy.containsKey(genre)) {
                    val genreItems = genresCopy[genre]
                    // Float division truncated by toInt: 3 items out of a total of 8 give 37.5,
                    // stored as 37, so the stored values can sum to less than 100. A genre missing
                    // from the given map stores 0.
                    val percent = genreItems!!.size / total.toFloat() * 100f
                    percentTotal = percent.toInt()
                }
                StreamTopicDownloader.GenreLoadDistribution!!.put(genre, percentTotal)
                if (Preferences.GetAppLogcatLoggingEnabled()) {
                    logBuilder.append(String.format(
                        Locale.US, "%s%s : %d%%",
                        General.PadLeft("", 85, ' '),
                        General.PadRight(
                            String.format("%s", General.GetGenreLabel(genre)),
                            maxLength - General.GetGenreLabel(genre).length,
                            ' '
                        ),
                        percentTotal
                    ))
                }
            }
            if (Preferences.GetAppLogcatLoggingEnabled()) {
                if (StreamTopicDownloader.Companion.Genres!!.size > 0) {
                    logBuilder.append("\r\n ")
                }
                General.Log.d(logBuilder.toString())
                General.Log.d(General.PadLeft(StreamTopicDownloader.Companion.GetState(), 12, ' '))
            }
        } catch (ignored: Exception) {
        }
    }
}
