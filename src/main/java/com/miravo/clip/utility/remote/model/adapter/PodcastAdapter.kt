/*
 * Loads podcast RSS feeds over HTTP, reads their episodes into JSONObjects and formats episode
 * fields for display. fetchPodcasts follows 301, 302 and 303 redirects until a 200 or 204 response
 * yields a stream, and parsePodcasts reads that stream into episodes keyed by the companion
 * constants. FormatEpisode maps episodes from a JSON source onto the same keys, rewriting their
 * ISO-style publish date into day-name text. FormatDuration, FormatPubDateToLocal and IsExpired
 * then turn the stored duration and publish date strings into display text and an expiry check,
 * with GetDate as the date parser shared by the last two.
 */
package com.miravo.clip.utility.remote.model.adapter

import android.content.Context
import android.os.StrictMode
import android.text.TextUtils
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import java.io.InputStream
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Holds no instance state: each fetch and parse works only on its arguments, and the formatting
 * helpers live in the companion so callers need no instance.
 */
open class PodcastAdapter : IPodcastAdapter {

    /**
     * Unit that IsExpired applies to the lifespan count; NEVER makes IsExpired return false
     * without parsing the date.
     */
    enum class LifespanType {
        DAYS, HOURS, MINUTES, SECONDS, NEVER
    }

    companion object {

        /**
         * Keys of the episode JSONObjects built by parsePodcasts and FormatEpisode; both builders
         * write under these constants, so callers read either kind of episode through them.
         */
        const val EPISODE_TITLE = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_TITLE"
        const val EPISODE_SUBTITLE = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_SUBTITLE"
        const val EPISODE_URL = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL"
        const val EPISODE_GUID = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_GUID"
        const val EPISODE_IMAGE = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_IMAGE"
        const val EPISODE_PODCAST_IMAGE = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_PODCAST_IMAGE"
        const val EPISODE_DESCRIPTION = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_DESCRIPTION"
        const val EPISODE_DURATION = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_DURATION"
        const val EPISODE_PUB_DATE = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_PUB_DATE"
        const val EPISODE_ENABLED = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_ENABLED"
        const val EPISODE_CURRENT_DURATION = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_CURRENT_DURATION"
        const val EPISODE_CURRENT_POSITION = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_CURRENT_POSITION"
        const val EPISODE_PODCAST_KEY = "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_PODCAST_KEY"

        /**
         * Turns a duration of "ss", "mm:ss" or "HH:mm:ss" into short display text, or into a
         * time-left label when a percentage progress is given. Empty or unparseable input and a
         * zero duration all give an empty string.
         */
        fun FormatDuration(duration: String?, progress: String?): String {

            var durationString = ""

            val parts: Array<String?>

            val calendar: Calendar

            try {

                if (TextUtils.isEmpty(duration)) {
                    return durationString
                }

                // The mask grows with the colon count, so "45" parses with ss, "10:00" with mm:ss
                // and "1:05:30" with HH:mm:ss.
                var mask = "ss"

                parts = duration!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                if (parts.size > 1) {
                    mask = "mm:ss"
                }

                if (parts.size > 2) {
                    mask = "HH:$mask"
                }

                val formatter = SimpleDateFormat(mask, Locale.US)

                calendar = Calendar.getInstance()
                // Parsing into a calendar splits the value into the hour, minute and second fields
                // read below; a value that doesn't match the mask throws, and the empty text is
                // returned.
                calendar.time = formatter.parse(duration)!!

            } catch (exception: Exception) {
                return durationString
            }

            val remainingInMillis: Long
            var minutesLeftNum: Long = 0
            var secondsLeftNum: Long = 0

            if (!TextUtils.isEmpty(progress)) {

                // Sums the duration in milliseconds from the raw parts, counting a non-numeric
                // part as 0. For "1:05:30" this is 30,000 + 3,600,000 + 300,000 = 3,930,000.
                var durationInMillis = TimeUnit.SECONDS.toMillis(parts[parts.size - 1]!!.toLongOrNull() ?: 0)

                if (parts.size > 2) {
                    durationInMillis += TimeUnit.HOURS.toMillis(parts[0]!!.toLongOrNull() ?: 0)
                }

                if (parts.size > 1) {
                    durationInMillis += TimeUnit.MINUTES.toMillis(parts[if (parts.size > 2) 1 else 0]!!.toLongOrNull() ?: 0)
                }

                // progress is the percentage already played, and one percent is durationInMillis /
                // 100. With progress "50" the example leaves 3,930,000 - 39,300 * 50 = 1,965,000
                // ms, which truncates to 32 minutes. secondsLeftNum holds total seconds, not the
                // remainder after the minutes.
                remainingInMillis = durationInMillis - (durationInMillis / 100).toInt() * (progress?.toIntOrNull() ?: 0)
                minutesLeftNum = TimeUnit.MILLISECONDS.toMinutes(remainingInMillis)
                secondsLeftNum = TimeUnit.MILLISECONDS.toSeconds(remainingInMillis)
            }

            try {

                // A zero Calendar.HOUR is dropped, so durations under an hour start at the
                // minutes.
                var hourText = calendar.get(Calendar.HOUR).toString()

                if (hourText == "0") {
                    hourText = ""
                }

                durationString = "$hourText"

            } catch (exception: Exception) {
                return durationString
            }

            try {

                var minuteText = calendar.get(Calendar.MINUTE).toString()

                // With no hour text, a zero minute is also dropped and a one-digit minute stays
                // unpadded. "0:45" becomes "45", while "1:05:30" gets "05" because the hour comes
                // first.
                if (minuteText == "0" && TextUtils.isEmpty(durationString)) {
                    minuteText = ""
                }

                if (minuteText.length == 1 && !TextUtils.isEmpty(durationString)) {
                    minuteText = String.format("0%s", minuteText)
                }

                durationString += if (!TextUtils.isEmpty(durationString)) String.format(":%s", minuteText) else minuteText

            } catch (exception: Exception) {
                return durationString
            }

            try {

                var secondText = calendar.get(Calendar.SECOND).toString()

                // Seconds are zero-padded only when text precedes them, so "10:00" ends in ":00"
                // but "0:07" gives "7".
                if (secondText.length == 1 && !TextUtils.isEmpty(durationString)) {
                    secondText = String.format("0%s", secondText)
                }

                durationString += if (!TextUtils.isEmpty(durationString)) String.format(":%s", secondText) else secondText

            } catch (exception: Exception) {
                return durationString
            }

            // Only a text whose digits read as a positive number is kept
            try {
                // For "0:00" the text built above is "0", so the result is empty.
                if ((durationString.replace(":", "").toIntOrNull() ?: 0) <= 0) {
                    durationString = ""
                }
            } catch (exception: Exception) {
                return durationString
            }

            try {

                // The time-left form replaces the plain text only when progress was given and a
                // duration was kept. Minutes win over seconds, so 1,965,000 ms reads "32m left"
                // and 40,000 ms reads "40s left".
                if (TextUtils.isEmpty(durationString) || TextUtils.isEmpty(progress)) {
                    return durationString
                }

                durationString = if (minutesLeftNum > 0) {
                    String.format("%sm left", minutesLeftNum)
                } else if (secondsLeftNum > 0) {
                    String.format("%ss left", secondsLeftNum)
                } else {
                    // With nothing left, as with progress "100" on the example, the plain duration
                    // text is returned.
                    return durationString
                }

            } catch (exception: Exception) {
                return durationString
            }

            return durationString
        }

        /**
         * Parses an RFC 822 style date, first with seconds and then without. If both patterns
         * fail, the second ParseException is not caught here and reaches the caller, so both
         * callers in this class wrap the call in a try.
         */
        fun GetDate(pubDate: String): Date? {

            return try {
                val sdf1 = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                sdf1.parse(pubDate)
            } catch (exception1: Exception) {
                val sdf2 = SimpleDateFormat("EEE, dd MMM yyyy HH:mm Z", Locale.US)
                sdf2.parse(pubDate)
            }
        }

        /**
         * Formats a publish date in the device's time zone. The long form is month/day hour:minute
         * plus the period text from General, and the short form is month/day/two-digit year. When
         * parsing fails, the first four space-separated words are returned, a single word comes
         * back as is, and an empty input or one of two or three words gives null.
         */
        fun FormatPubDateToLocal(pubDate: String, longFormat: Boolean): String? {

            var format = false
            var pubMonth = ""
            var pubDay = ""
            var pubTime = ""
            var pubHour = ""
            var pubMin = ""

            val calendar = Calendar.getInstance()

            // Convert from UTC to local
            try {

                val date = GetDate(pubDate)

                if (date != null) {
                    calendar.time = date
                }

                pubMonth = (calendar.get(Calendar.MONTH) + 1).toString()
                pubDay = calendar.get(Calendar.DAY_OF_MONTH).toString()

                if (longFormat) {

                    // HOUR runs from 0 to 11, so 0 is shown as 12 to fit a 12-hour display next to
                    // the period.
                    pubHour = calendar.get(Calendar.HOUR).toString()
                    pubMin = calendar.get(Calendar.MINUTE).toString()

                    if (pubHour == "0") {
                        pubHour = "12"
                    }

                    if (pubMin.length == 1) {
                        pubMin = String.format("0%s", pubMin)
                    }

                    pubTime = General.PeriodNumberToPeriodString(calendar.get(Calendar.AM_PM))

                    format = true
                }

                return if (format) {
                    String.format("%s/%s %s:%s %s", pubMonth, pubDay, pubHour, pubMin, pubTime)
                } else {
                    // %ty prints the last two digits of the year taken from date.
                    String.format("%s/%s/%ty", pubMonth, pubDay, date)
                }

            } catch (exception: Exception) {

                // Only reached when GetDate threw; splitting on spaces drops trailing empty
                // pieces.
                val parts: Array<String?> = pubDate.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                if (parts.size > 3) {
                    return String.format("%s %s %s %s", parts[0], parts[1], parts[2], parts[3])
                }

                if (parts.size == 1) {
                    return parts[0]
                }
            }

            return null
        }

        /**
         * Tells whether now is past the publish date plus lifespanDuration units of lifespanType.
         * Only the term matching the type adds a span, so with 2 HOURS and a date three hours old
         * the difference is one hour, above 0, and the result is true. An unparseable date counts
         * as not expired, and every call logs its inputs and result through General.Log.v.
         */
        fun IsExpired(pubDate: String, lifespanDuration: Int, lifespanType: LifespanType): Boolean {

            val now = Calendar.getInstance(Locale.US)

            var isExpired = false

            if (lifespanType != LifespanType.NEVER) {

                try {

                    val date = GetDate(pubDate)

                    val timeDifferenceInMillis = now.timeInMillis - (date!!.time +
                            (if (lifespanType == LifespanType.DAYS) TimeUnit.DAYS.toMillis(lifespanDuration.toLong()) else 0L) +
                            (if (lifespanType == LifespanType.HOURS) TimeUnit.HOURS.toMillis(lifespanDuration.toLong()) else 0L) +
                            (if (lifespanType == LifespanType.MINUTES) TimeUnit.MINUTES.toMillis(lifespanDuration.toLong()) else 0L) +
                            (if (lifespanType == LifespanType.SECONDS) TimeUnit.SECONDS.toMillis(lifespanDuration.toLong()) else 0L))

                    isExpired = timeDifferenceInMillis > 0
                } catch (exception: Exception) {
                    isExpired = false
                }
            }

            val message = String.format(Locale.ENGLISH, "%s (%d %s) Expired: %b",
                    pubDate,
                    lifespanDuration,
                    General.GetTitleCaseText(lifespanType.toString()),
                    isExpired)

            General.Log.v(General.PadLeft(message, 10, ' '))

            return isExpired
        }

        /**
         * Copies an episode from a JSON source onto this adapter's keys. Keys it doesn't know are
         * copied under their own names, and every value is read as a string.
         */
        fun FormatEpisode(episode: JSONObject): JSONObject {

            val formattedEpisode = JSONObject()

            // Keys are handled in the JSONObject's iteration order. An exception skips only the
            // key that raised it.
            episode.keys().forEach {
                try {

                    val key = it

                    val value: String = episode.getString(key)

                    when (key) {
                        "url" -> {

                            formattedEpisode.put(EPISODE_URL, value)

                            // guid always overwrites EPISODE_GUID, while url only fills it when it
                            // is empty, so the guid wins in either key order and the url is the
                            // fallback.
                            if (!formattedEpisode.has(EPISODE_GUID)) {
                                formattedEpisode.put(EPISODE_GUID, value)
                            }
                        }
                        "description" -> formattedEpisode.put(EPISODE_DESCRIPTION, value)
                        "duration" -> formattedEpisode.put(EPISODE_DURATION, value)
                        "pub_date" -> {
                            // Rewrites the ISO-style value into the RFC 822 form that GetDate
                            // reads. An unparseable value gives null here, and the !! then throws,
                            // which skips the rest of this key through the catch below.
                            val pubDate = FormatPubDateToForLocal(value)
                            formattedEpisode.put(EPISODE_PUB_DATE, pubDate)
                            formattedEpisode.put(EPISODE_SUBTITLE, FormatPubDateToLocal(pubDate!!, false))
                        }
                        "title" -> formattedEpisode.put(EPISODE_TITLE, value)
                        "guid" -> formattedEpisode.put(EPISODE_GUID, value)
                        "vodacast_enabled" -> formattedEpisode.put(EPISODE_ENABLED, value.toBoolean())
                        else -> formattedEpisode.put(key, value)
                    }
                } catch (exception: Exception) {
                    // IGNORED
                }
            }

            return formattedEpisode
        }

        /**
         * Reads a zone-less yyyy-MM-dd'T'HH:mm:ss timestamp and rewrites it as day name, day,
         * month name, year and padded clock time with a +0000 offset, taking the day and month
         * names from General. Returns null when the input doesn't match the pattern.
         */
        private fun FormatPubDateToForLocal(pubDate: String): String? {

            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

            val calendar = Calendar.getInstance()

            return try {
                calendar.time = sdf.parse(pubDate)

                String.format("%s, %s %s %s %s:%s:%s +0000",
                        General.DayNumberToDayOfWeekString(calendar.get(Calendar.DAY_OF_WEEK)),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        General.MonthNumberToMonthString(calendar.get(Calendar.MONTH)),
                        calendar.get(Calendar.YEAR),
                        Pad(calendar.get(Calendar.HOUR_OF_DAY).toString()),
                        Pad(calendar.get(Calendar.MINUTE).toString()),
                        Pad(calendar.get(Calendar.SECOND).toString()))
            } catch (exception: Exception) {
                null
            }
        }


        /**
         * Only one-character values go through General.PadLeft with '0'; longer values are
         * returned unchanged.
         */
        private fun Pad(value: String): String {
            return if (value.length < 2) General.PadLeft(value, 1, '0') else value
        }
    }

    /**
     * Opens the feed URL with the given User-Agent and returns the response body stream for 200 or
     * 204. For 301, 302 and 303 it calls itself with the Location header, so each hop is a fresh
     * request. Any other code or any exception gives null, and the caller takes over the returned
     * stream.
     */
    override fun fetchPodcasts(context: Context?, podcastURL: String?, userAgent: String?): InputStream? {

        try {

            // Replaces this thread's StrictMode policy with one that permits network access, so
            // the blocking request below passes StrictMode's network check. The new policy stays
            // on the thread after this method returns.
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitNetwork().build())

            // A null URL becomes an empty string, which is what a redirect without a Location
            // header passes down.
            val httpUrlConnection = Network.GetURLConnection(podcastURL ?: "")
            httpUrlConnection.setRequestProperty("User-Agent", userAgent)

            // Reading responseCode sends the request and blocks until the status line arrives.
            val responseCode = httpUrlConnection.responseCode

            when (responseCode) {
                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_NO_CONTENT -> {
                    return httpUrlConnection.inputStream
                }
                HttpURLConnection.HTTP_MOVED_TEMP,
                HttpURLConnection.HTTP_MOVED_PERM,
                HttpURLConnection.HTTP_SEE_OTHER -> {

                    return fetchPodcasts(context, httpUrlConnection.getHeaderField("Location"), userAgent)
                }
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return null
    }

    /**
     * Pull-parses an RSS-style feed into one JSONObject per item that ends up with a URL. The
     * item's title goes into EPISODE_SUBTITLE, and a title built from pubDate goes into
     * EPISODE_TITLE. A parse error stops the loop and returns the episodes collected so far, and
     * the stream is not closed here.
     */
    override fun parsePodcasts(rawPodcasts: InputStream?): List<JSONObject> {

        val episodes = mutableListOf<JSONObject>()

        if (rawPodcasts == null) {
            return episodes
        }

        try {

            // Non-null only between an item's start and end tags, so tags outside an item, such as
            // the channel's own title, are skipped.
            var episode: JSONObject? = null

            val parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(rawPodcasts, "UTF-8")

            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Checked before each event, so at most 200 episodes are returned even when more
                // items follow.
                if (episodes.size >= 200) {
                    break
                }

                when (eventType) {

                    XmlPullParser.START_TAG -> {

                        if (parser.name.equals("item", ignoreCase = true)) {
                            episode = JSONObject()
                        } else {

                            if (episode != null) {
                                if (parser.name.equals("title", ignoreCase = true)) {
                                    // nextText reads the element's text and leaves the parser on
                                    // its end tag, which parser.next() at the bottom then steps
                                    // past.
                                    episode.put(EPISODE_SUBTITLE, parser.nextText())
                                } else if (parser.name.equals("pubDate", ignoreCase = true)) {

                                    val pubDate = parser.nextText()

                                    if (pubDate != null) {

                                        episode.put(EPISODE_PUB_DATE, pubDate)

                                        // A pubDate made of the words A B C D E yields the title
                                        // "A B, C, D"; with fewer than four words, no title is
                                        // set.
                                        val components = pubDate.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                                        if (components.size > 3) {
                                            val title = String.format("%s %s, %s, %s", components[0], components[1], components[2], components[3])
                                            episode.put(EPISODE_TITLE, title)
                                        }
                                    }
                                } else if (parser.name.equals("enclosure", ignoreCase = true)) {

                                    val attributeCount = parser.attributeCount

                                    // attributeCount is -1 only when the parser is not on a start
                                    // tag. The first url attribute wins.
                                    if (attributeCount != -1) {

                                        for (i in 0 until attributeCount) {

                                            val attributeName = parser.getAttributeName(i)

                                            if (attributeName == "url") {
                                                // An enclosure url always overwrites, so it takes
                                                // priority over a link or guid stored earlier in the
                                                // same item.
                                                episode.put(EPISODE_URL, parser.getAttributeValue(i))
                                                break
                                            }
                                        }
                                    }
                                } else if (parser.name.equals("link", ignoreCase = true)) {
                                    // get throws JSONException when no URL is stored yet, and only
                                    // then is this tag's text used, so a link never replaces an
                                    // earlier URL.
                                    try {
                                        episode.get(EPISODE_URL)
                                    } catch (exception: JSONException) {
                                        episode.put(EPISODE_URL, parser.nextText())
                                    }
                                } else if (parser.name.equals("guid", ignoreCase = true)) {
                                    // The same rule as link: a guid's text becomes the URL only
                                    // when the item has none yet.
                                    try {
                                        episode.get(EPISODE_URL)
                                    } catch (exception: JSONException) {
                                        episode.put(EPISODE_URL, parser.nextText())
                                    }
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG ->
                        if (parser.name.equals("item", ignoreCase = true)) {
                            // Items without a URL are dropped. An item end tag with no open item
                            // leaves episode null here, and the exception ends parsing with the
                            // list built so far.
                            if (episode!!.has(EPISODE_URL)) {
                                episodes.add(episode)
                            }
                            episode = null
                        }
                }

                eventType = parser.next()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return episodes
    }

    /**
     * Collects the current start tag's attributes into a map, returning null when the parser is
     * not on a start tag. A repeated attribute name keeps its last value.
     */
    fun getAttributes(parser: XmlPullParser): Map<String, String>? {

        var attributes: MutableMap<String, String>? = null

        val attributeCount = parser.attributeCount

        if (attributeCount != -1) {

            attributes = HashMap(attributeCount)

            for (i in 0 until attributeCount) {

                val attributeName = parser.getAttributeName(i)
                val attributeValue = parser.getAttributeValue(i)

                attributes[attributeName] = attributeValue
            }
        }

        return attributes
    }
}
