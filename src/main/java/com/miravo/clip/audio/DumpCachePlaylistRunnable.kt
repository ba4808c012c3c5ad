/*
 * Logs a snapshot of the cached playlist: the last genre played, then one aligned line per cached
 * topic update with its genre label, a commercial-free marker, the track name and the artist name,
 * and finally the downloader's state. At most MAX_LOG_CACHE_LIST updates are listed, followed by a
 * '...' line when there are more. Any exception ends the dump silently.
 */
package com.miravo.clip.audio

import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import java.util.Locale
import org.json.JSONArray

internal class DumpCachePlaylistRunnable : Runnable {
    override fun run() {
        try {
            General.Log.d(General.PadLeft("", 75, '-'))
            val updates: JSONArray = StreamTopicDownloader.Companion.GetUpdates()
            val previousLastGenre = Preferences.GetLastGenrePlayed()
            var logBuilder: StringBuilder? = StringBuilder()
            // A missing stored genre is passed as an empty string, and 'None' appears only if the
            // label lookup returns null.
            logBuilder!!.append(
                String.format(
                    "PLAYLIST    Last Genre: (%s)",
                    General.GetGenreLabel(previousLastGenre ?: "") ?: "None"
                )
            )
            var maxLength = 0
            if (updates.length() > 0) {
                logBuilder.append("\r\n ")
            }
            // The width is taken from every known genre, not only the genres in the updates.
            for (genre: String in StreamTopicDownloader.Companion.Genres!!) {
                if (General.GetGenreLabel(genre).length > maxLength) {
                    maxLength = General.GetGenreLabel(genre).length
                }
            }
            var i = 0
            while (i < updates.length() && i < MAX_LOG_CACHE_LIST) {
                val topicUpdate = TopicUpdate(updates.getJSONObject(i))
                // The parentheses and the '*' or space add the same three characters to every
                // entry, so padding by each label's shortfall from maxLength keeps the columns
                // aligned.
                logBuilder.append("\r\n").append(
                    String.format(
                        Locale.US,
                        "%s%s : %s - %s",
                        General.PadLeft("", 85, ' '),
                        General.PadRight(
                            String.format(
                                "(%s)%s",
                                General.GetGenreLabel(topicUpdate.mValue ?: ""),
                                if (topicUpdate.mCommercialFree) "*" else " "
                            ),
                            maxLength - General.GetGenreLabel(topicUpdate.mValue ?: "").length,
                            ' '
                        ),
                        General.GetText(topicUpdate.mAudio, "song_detail_track_name"),
                        General.GetText(topicUpdate.mAudio, "song_detail_artist_name")
                    )
                )
                i++
            }
            // With 30 updates, 28 lines are written and then one '...' line.
            if (updates.length() > MAX_LOG_CACHE_LIST) {
                logBuilder!!.append("\r\n").append(
                    String.format(
                        Locale.US,
                        "%s...", General.PadLeft("", 85, ' ')
                    )
                )
            }
            if (updates.length() > 0) {
                logBuilder!!.append("\r\n ")
            }
            General.Log.d(logBuilder.toString())
            General.Log.d(General.PadLeft(StreamTopicDownloader.Companion.GetState(), 12, ' '))
        } catch (ignored: Exception) {
        }
    }

    companion object {
        /**
         * Caps how many updates one dump lists.
         */
        private const val MAX_LOG_CACHE_LIST: Int = 28
    }
}
