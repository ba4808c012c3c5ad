/*
 * Collects static helpers for an Android app: short names for calendar numbers, email intents,
 * clipboard copies with a confirming toast, lenient reads from org.json objects, text cleanup and
 * padding, view fade animations, dp/px conversion, playlist parsing from an HTTP response, asset
 * loading and array formatting. Several helpers reach shared app state through Preferences: its
 * context for toasts, the clipboard and assets, its shared preferences for the stored genre list,
 * and its flag that turns logcat output on or off. Genre labels come from a cache that is filled
 * from the stored genre JSON on the first lookup. The nested Log object writes to logcat with a
 * tag built from the calling class and method, read from the current thread's stack trace.
 */
package com.miravo.clip.utility

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Collections
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

object General {

    /**
     * Callback for the fade helpers; each method receives the view whose fade-in or fade-out
     * animation has just ended.
     */
    interface IFadeViewCallback {
        fun onFadeViewInEnd(view: View)
        fun onFadeViewOutEnd(view: View)
    }

    /**
     * Maps 1..7 to a three-letter English day name, with Sunday at 1, the numbering
     * Calendar.DAY_OF_WEEK uses; any other number, such as 0 or 8, gives an empty string.
     */
    @JvmStatic
    fun DayNumberToDayOfWeekString(number: Int): String {
        // Writes an entry line tagged with this method's class and name, only when logcat logging
        // is enabled in Preferences.
        Log.v()
        return when (number) {
            1 -> {
                "Sun"
            }
            2 -> {
                "Mon"
            }
            3 -> {
                "Tue"
            }
            4 -> {
                "Wed"
            }
            5 -> {
                "Thu"
            }
            6 -> {
                "Fri"
            }
            7 -> {
                "Sat"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Zero-based like Calendar.MONTH, so 0 gives "Jan" and 11 gives "Dec"; 12 or any negative
     * number gives an empty string.
     */
    @JvmStatic
    fun MonthNumberToMonthString(number: Int): String {
        Log.v()
        return when (number) {
            0 -> {
                "Jan"
            }
            1 -> {
                "Feb"
            }
            2 -> {
                "Mar"
            }
            3 -> {
                "Apr"
            }
            4 -> {
                "May"
            }
            5 -> {
                "Jun"
            }
            6 -> {
                "Jul"
            }
            7 -> {
                "Aug"
            }
            8 -> {
                "Sep"
            }
            9 -> {
                "Oct"
            }
            10 -> {
                "Nov"
            }
            11 -> {
                "Dec"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Expects a Calendar.AM_PM value, so only Calendar.AM and Calendar.PM produce text; any other
     * number returns "".
     */
    @JvmStatic
    fun PeriodNumberToPeriodString(number: Int): String {
        Log.v()
        return when (number) {
            Calendar.AM -> {
                "AM"
            }
            Calendar.PM -> {
                "PM"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * The shorter overloads pass null for the parts they lack, and the full version leaves out
     * every extra whose value is null or empty.
     */
    @JvmStatic
    fun GetEmailIntent(subject: String?): Intent {
        return GetEmailIntent(subject, null, null)
    }

    @JvmStatic
    fun GetEmailIntent(subject: String?, text: String?): Intent {
        return GetEmailIntent(subject, text, null)
    }

    @JvmStatic
    fun GetEmailIntent(subject: String?, text: String?, email: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        if (subject != null && subject.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        if (text != null && text.isNotEmpty()) {
            // The text is parsed as HTML, so markup such as <br> turns into line breaks and the
            // extra holds a styled Spanned rather than a plain String.
            intent.putExtra(
                Intent.EXTRA_TEXT,
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            )
        }
        if (email != null && email.isNotEmpty()) {
            // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
            // one-element array.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String?>(email))
        }
        // Marks the content as an email message, so a chooser built from this intent lists apps
        // that accept that MIME type.
        intent.type = "message/rfc822"
        return intent
    }

    /**
     * Shows a long toast centred on screen through the context held by Preferences; the zero
     * offsets keep it exactly in the centre.
     */
    @JvmStatic
    fun Toast(text: String) {
        val toast = Toast.makeText(Preferences.GetContext(), text, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * The clip label is fixed and the title only appears in the toast: ("Link", "abc") copies
     * "abc" and shows "Link copied to clipboard: abc".
     */
    @JvmStatic
    fun SetClipboard(title: String, text: String) {
        val clipboard: ClipboardManager =
            Preferences.GetContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        val toastText = String.format("%s copied to clipboard: %s", title, text)
        Toast(toastText)
    }

    @JvmStatic
    fun GetText(json: JSONObject?, name: String): String? {
        return GetText(json, name, null)
    }

    @JvmStatic
    fun GetText(source: String, name: String): String? {
        return GetText(source, name, null)
    }

    /**
     * Malformed JSON in source is caught and returns defaultText instead of throwing.
     */
    @JvmStatic
    fun GetText(source: String, name: String, defaultText: String?): String? {
        return try {
            val json =
                JSONObject(source)
            GetText(json, name, defaultText)
        } catch (e: Exception) {
            defaultText
        }
    }

    /**
     * Returns defaultText when json is null, the key is missing, or the value reads as "null".
     */
    @JvmStatic
    fun GetText(json: JSONObject?, name: String, defaultText: String?): String? {
        return try {
            // getString turns numbers and booleans into text, so {"n":5} gives "5"; a JSON null, a
            // literal "null" string and a null json object all end up as "null" and fall back to
            // defaultText.
            var text = json?.getString(name) ?: "null"
            if (text == "null") {
                throw Exception()
            }
            text
        } catch (e: Exception) {
            defaultText
        }
    }

    /**
     * A missing key or a non-array value leaves the list empty; if one element fails to convert,
     * the loop stops and the elements read before it are kept.
     */
    @JvmStatic
    fun GetArrayList(json: JSONObject, name: String): List<String> {
        val list = ArrayList<String>()
        try {
            val jsonArray: JSONArray = json.getJSONArray(name)
            for (i in 0 until jsonArray.length()) {
                list.add(jsonArray.getString(i))
            }
        } catch (e: Exception) {
        }
        return list
    }

    @JvmStatic
    fun CleanText(source: String): String {
        return CleanText(source, true)
    }

    /**
     * Decoding HTML first strips tags and resolves entities, so "&amp;<b>x</b>" becomes "&x"
     * before the filters below run.
     */
    @JvmStatic
    fun CleanText(source: String, removeNonASCII: Boolean): String {
        var cleanedText: String = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY).toString()
        if (removeNonASCII) {
            // Removes every character above 0x7F, such as accented letters and emoji.
            cleanedText = cleanedText.replace("[^\\x00-\\x7F]".toRegex(), "")
        }
        // Drops control characters but keeps CR, LF and tab; the next line does the same for the
        // wider Unicode "other" category (format, private-use and unassigned characters).
        cleanedText = cleanedText.replace("[\\p{Cntrl}&&[^\r\n\t]]".toRegex(), "")
        cleanedText = cleanedText.replace("[\\p{C}&&[^\r\n\t]]".toRegex(), "")
        // Collapses each whitespace run, including the newlines and tabs kept above, into one
        // space, so the result is a single line; leading and trailing spaces are not trimmed.
        cleanedText = cleanedText.replace("\\s+".toRegex(), " ")
        return cleanedText
    }

    /**
     * Adds length copies of padCharacter rather than padding to a total width: PadLeft("7", 2,
     * '0') gives "007". A length of zero or less returns source unchanged.
     */
    @JvmStatic
    fun PadLeft(source: String, length: Int, padCharacter: Char): String {
        var result = source
        if (length > 0) {
            // Formatting an empty string with "%Ns" yields N spaces, which are then swapped for
            // padCharacter.
            var padding = String.format("%" + length + "s", "")
            padding = padding.replace(" ", padCharacter.toString())
            result = padding + result
        }
        return result
    }

    /**
     * Same rule as PadLeft with the padding added at the end: PadRight("ab", 3, '.') gives
     * "ab...".
     */
    @JvmStatic
    fun PadRight(source: String, length: Int, padCharacter: Char): String {
        var result = source
        if (length > 0) {
            var padding = String.format("%" + length + "s", "")
            padding = padding.replace(" ", padCharacter.toString())
            result += padding
        }
        return result
    }

    /**
     * Trims, splits on single spaces, lowercases each word and capitalises its first letter: "
     * hELLO   wORLD " becomes "Hello World". Null gives null and blank text gives "".
     */
    @JvmStatic
    fun GetTitleCaseText(text: String?): String? {
        if (text == null) {
            return text
        }
        val result = text.trim()
        if (result.isEmpty()) {
            return result
        }
        val words = result.split(" ")
        val s = StringBuffer()
        for (word in words) {
            // Empty pieces left by repeated spaces are skipped; trimming also strips tabs or
            // newlines at a word's ends, since the split is only on spaces.
            val word_trimmed = word.trim().lowercase()
            if (word_trimmed.isEmpty()) {
                continue
            }
            if (s.isNotEmpty()) {
                s.append(" ")
            }
            s.append(word_trimmed.substring(0, 1).uppercase())
            if (word_trimmed.length > 1) {
                s.append(word_trimmed.substring(1, word_trimmed.length))
            }
        }
        return s.toString()
    }

    /**
     * Animates from fully transparent to opaque over duration milliseconds; with fillAfter false
     * the view returns to its pre-animation look once it ends. A null view returns without
     * animating or calling the listener.
     */
    @JvmStatic
    fun FadeViewIn(listener: IFadeViewCallback?, view: View?, duration: Long, fillAfter: Boolean) {
        Log.v()
        if (view == null) {
            return
        }
        val finalView = view
        val fadeOut = AlphaAnimation(0.0f, 1.0f)
        fadeOut.duration = duration
        fadeOut.fillAfter = fillAfter
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The listener is told only when the animation ends, not when it starts.
                listener?.onFadeViewInEnd(finalView)
            }
        })
        view.startAnimation(fadeOut)
    }

    /**
     * Fades to 20% opacity without a callback; pass fillAfter as true to keep the view dimmed
     * afterwards.
     */
    @JvmStatic
    fun DimView(view: View?, duration: Long, fillAfter: Boolean) {
        Log.v()
        FadeViewOut(null, view, 0.2f, duration, fillAfter)
    }

    @JvmStatic
    fun FadeViewOut(view: View?, duration: Long, fillAfter: Boolean) {
        Log.v()
        FadeViewOut(null, view, 0.0f, duration, fillAfter)
    }

    /**
     * Animates from full opacity down to toAlpha (0.0 is invisible) and then calls
     * onFadeViewOutEnd on the listener, if one is given; the view's visibility is not changed.
     */
    @JvmStatic
    fun FadeViewOut(
        listener: IFadeViewCallback?,
        view: View?,
        toAlpha: Float,
        duration: Long,
        fillAfter: Boolean
    ) {
        Log.v()
        if (view == null) {
            return
        }
        val finalView = view
        val fadeOut = AlphaAnimation(1.0f, toAlpha)
        fadeOut.duration = duration
        fadeOut.fillAfter = fillAfter
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                Log.v()
            }

            override fun onAnimationRepeat(animation: Animation) {
                Log.v()
            }

            override fun onAnimationEnd(animation: Animation) {
                listener?.onFadeViewOutEnd(finalView)
            }
        })
        view.startAnimation(fadeOut)
    }

    /**
     * Uses the system display density, so no context is needed: at density 2.0, 16dp gives 32px,
     * and ConvertPxToDp reverses it.
     */
    @JvmStatic
    fun ConvertDpToPx(dp: Float): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }

    @JvmStatic
    fun ConvertPxToDp(px: Float): Float {
        return px / Resources.getSystem().displayMetrics.density
    }

    /**
     * Raw JSON text stored under "available_genres"; null when it was never set.
     */
    @JvmStatic
    fun GetAvailableGenres(): String? {
        return Preferences.GetSharedPreference("available_genres", null)
    }

    @JvmStatic
    fun SetAvailableGenres(genres: String?) {
        Preferences.SetSharedPreference("available_genres", genres)
    }

    /**
     * Topic-to-label cache shared by every GetGenreLabel call, wrapped as a synchronized map; it
     * is filled only while empty, so genres stored later through SetAvailableGenres are not read
     * once it has entries.
     */
    private var GenreMap: MutableMap<String, String>? = null

    /**
     * Returns the display label for a topic, or the topic itself when it is unknown or the stored
     * list is missing or malformed.
     */
    @JvmStatic
    fun GetGenreLabel(genreTopic: String): String {
        return try {
            if (GenreMap == null) {
                GenreMap = Collections.synchronizedMap(HashMap<String, String>())
            }
            // If the stored array yields no entries, the map stays empty and the next call parses
            // the preference again.
            if (GenreMap!!.size == 0) {
                val array = JSONArray(GetAvailableGenres())
                for (i in 0 until array.length()) {
                    val outer = array.getJSONObject(i)
                    // A missing "test" field defaults to "false"; a true value appends an
                    // asterisk, so {"topic":"rock","label":"Rock","test":true} maps "rock" to
                    // "Rock*". A missing topic is stored under "".
                    val test = GetText(outer, "test", false.toString()).toBoolean()
                    GenreMap!![GetText(outer, "topic") ?: ""] =
                        String.format("%s%s", GetText(outer, "label") ?: "", if (test) "*" else "")
                }
            }
            if (GenreMap!!.containsKey(genreTopic)) {
                GenreMap!![genreTopic]!!
            } else genreTopic
        } catch (e: Exception) {
            genreTopic
        }
    }

    /**
     * Substring matching lets content types with parameters, such as "audio/x-mpegurl;
     * charset=utf-8", still match.
     */
    @JvmStatic
    fun IsPlaylist(contentType: String): Boolean {
        return (contentType.contains("audio/x-scpls")
                || contentType.contains("application/pls+xml")
                || contentType.contains("audio/x-mpegurl"))
    }

    /**
     * Reads the response line by line and returns each stream URL once, in first-seen order; any
     * other content type gives an empty array, and read errors propagate to the caller.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun ParsePlaylist(connection: HttpURLConnection, contentType: String): Array<String> {
        val urls: MutableList<String> = ArrayList()
        val reader = BufferedReader(InputStreamReader(connection.inputStream))
        // use closes the reader even when reading throws.
        reader.use {
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                if (contentType.contains("audio/x-scpls") || contentType.contains("application/pls+xml")) {
                    val trimmed = line!!.trim()
                    if (trimmed == "[playlist]" || trimmed == "") {
                        continue
                    }
                    // Splits only at the first '=', so a URL with '=' in its query string stays
                    // whole; keys such as "File1" or "file2" match case-insensitively once
                    // lowercased.
                    val splits = line!!.split("=".toRegex(), limit = 2).toTypedArray()
                    if (splits.size != 2) {
                        continue
                    }
                    val name = splits[0].trim().lowercase()
                    if (name.startsWith("file")) {
                        val value = splits[1].trim()
                        if (!urls.contains(value)) {
                            urls.add(value)
                        }
                    }
                } else if (contentType.contains("audio/x-mpegurl")) {
                    val trimmed = line!!.trim()
                    // Every non-blank line that does not start with '#' counts; the line is stored
                    // as read, not trimmed, and that untrimmed text is also what the duplicate
                    // check compares.
                    if (!trimmed.startsWith("#") && trimmed != "") {
                        if (!urls.contains(line)) {
                            urls.add(line!!)
                        }
                    }
                }
            }
        }
        return urls.toTypedArray()
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be removed, returning false and
     * leaving the rest; a plain file is simply deleted and null returns false.
     */
    @JvmStatic
    fun DeleteDirectory(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            if (children != null) {
                for (i in children.indices) {
                    val success = DeleteDirectory(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
            }
        }
        // The directory is now empty so delete it
        return dir != null && dir.delete()
    }

    /**
     * Loads any file from the assets folder as a string.
     */
    @JvmStatic
    fun LoadAsset(assetName: String): String? {
        // Reads once into a buffer sized by available(), decodes it as UTF-8, and returns null on
        // any failure.
        var contents: String? = null
        try {
            val `is` = Preferences.GetContext().getAssets().open(assetName)
            val buffer = ByteArray(`is`.available())
            if (`is`.read(buffer) > -1) {
                contents = String(buffer)
            }
            `is`.close()
        } catch (e: Exception) {
        }
        return contents
    }

    /**
     * Load a JSON file from the assets folder as a string.
     */
    @JvmStatic
    fun LoadJSONAsset(assetName: String): String? {
        return LoadJSONAsset(assetName, true)
    }

    /**
     * Load a JSON file from the assets folder as a string.
     */
    @JvmStatic
    fun LoadJSONAsset(assetName: String, removeEscapeCharacters: Boolean): String? {
        // Same loading as LoadAsset, with optional removal of backslashes.
        var json: String? = null
        try {
            val `is` = Preferences.GetContext().getAssets().open(assetName)
            val buffer = ByteArray(`is`.available())
            if (`is`.read(buffer) > -1) {
                json = String(buffer)
                if (removeEscapeCharacters) {
                    json = json.replace("\\\\".toRegex(), "")
                }
            }
            `is`.close()
        } catch (e: Exception) {
        }
        return json
    }

    /**
     * Nested objects become nested maps; arrays stay as JSONArray values and JSON null stays as
     * JSONObject.NULL. A key whose value cannot be read is skipped.
     */
    @JvmStatic
    fun JsonToMap(json: JSONObject): Map<String, Any> {
        val result = HashMap<String, Any>()
        val iter = json.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            try {
                val value = json.get(key)
                if (value is JSONObject) {
                    result[key] = JsonToMap(value)
                } else {
                    result[key] = value
                }
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * Produces "index = value" entries joined by ",\n": [5, 9] gives "0 = 5,\n1 = 9", and an empty
     * array gives "". Locale.US keeps the digits ASCII.
     */
    @JvmStatic
    fun IntArrayToString(intArray: IntArray): String {
        val sb = StringBuilder()
        for (i in intArray.indices) {
            if (i > 0) {
                sb.append(",\n")
            }
            sb.append(String.format(Locale.US, "%d = %d", i, intArray[i]))
        }
        return sb.toString()
    }

    /**
     * Same layout with ten decimal places; Locale.US keeps '.' as the decimal point.
     */
    @JvmStatic
    fun FloatArrayToString(floatArray: FloatArray): String {
        val sb = StringBuilder()
        for (i in floatArray.indices) {
            if (i > 0) {
                sb.append(",\n")
            }
            sb.append(String.format(Locale.US, "%d = %.10f", i, floatArray[i]))
        }
        return sb.toString()
    }

    /**
     * Joins the arrays in argument order; no arguments give an empty array, and null comes back
     * only if allocation or copying throws.
     */
    @JvmStatic
    fun CombineFloatArrays(vararg arrays: FloatArray): FloatArray? {
        var result: FloatArray? = null
        try {
            var totalLength = 0
            for (array in arrays) {
                totalLength += array.size
            }
            result = FloatArray(totalLength)
            var currentIndex = 0
            for (array in arrays) {
                System.arraycopy(array, 0, result, currentIndex, array.size)
                currentIndex += array.size
            }
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Both bounds are inclusive, so Random(1, 6) returns 1..6; max must be at least min, or
     * nextInt gets a bound of zero or less and throws.
     */
    @JvmStatic
    fun Random(min: Int, max: Int): Int {
        val rand = java.util.Random()
        return rand.nextInt(max - min + 1) + min
    }

    /**
     * Logs an event to the Firebase Analytics API.
     */
    @JvmStatic
    fun LogFirebaseAnalyticsEvent(name: String, payload: JSONObject): Boolean {
        return Preferences.LogFirebaseAnalyticsEvent(name, payload)
    }

    /**
     * Logs an event to the AppsFlyer API.
     */
    @JvmStatic
    fun LogAppsFlyerEvent(name: String): Boolean {
        return Preferences.LogAppsFlyerEvent(name)
    }

    /**
     * Logs an event to the MixPanel API.
     */
    @JvmStatic
    fun LogMixPanelEvent(name: String, payload: JSONObject): Boolean {
        // Returns false without logging when Preferences has no instance.
        val instance = Preferences.instance
        return instance != null && instance.logMixPanelEvent(name, payload)
    }

    /**
     * Logs an event to the CleverTap API.
     */
    @JvmStatic
    fun LogCleverTapEvent(name: String, payload: JSONObject): Boolean {
        val instance = Preferences.instance
        // The payload is converted to a Map with JsonToMap, because this logger takes a map rather
        // than a JSONObject.
        return instance != null && instance.logCleverTapEvent(name, JsonToMap(payload))
    }

    /**
     * Tests the lowest bit, so negative numbers work too: -3 is odd because its two's-complement
     * low bit is 1.
     */
    @JvmStatic
    fun IsOdd(num:Int) : Boolean {
        return ((num and 1) != 0)
    }

    /**
     * Each public method catches every exception so logging never throws into its caller, and
     * reaches LogMethod through exactly one private helper; that fixed call depth is what the
     * stack-frame index relies on, so adding or removing a layer changes which frame names the
     * tag.
     */
    object Log {

        @JvmStatic
        fun v() {
            try {
                LogPri(android.util.Log.VERBOSE)
            } catch (e: Exception) {
                //do nothing
            }
        }

        @JvmStatic
        fun v(message: String?) {
            try {
                LogMsg(android.util.Log.VERBOSE, message)
            } catch (e: Exception) {
                //do nothing
            }
        }

        @JvmStatic
        fun d() {
            try {
                LogPri(android.util.Log.DEBUG)
            } catch (e: Exception) {
                //do nothing
            }
        }

        @JvmStatic
        fun d(message: String?) {
            try {
                LogMsg(android.util.Log.DEBUG, message)
            } catch (e: Exception) {
                //do nothing
            }
        }

        @JvmStatic
        fun i() {
            try {
                LogPri(android.util.Log.INFO)
            } catch (e: Exception) {
                //do nothing
            }
        }

        @JvmStatic
        fun i(message: String?) {
            try {
                LogMsg(android.util.Log.INFO, message)
            } catch (e: Exception) {
                //do nothing
            }
        }

        @JvmStatic
        fun w() {
            try {
                LogPri(android.util.Log.WARN)
            } catch (e: Exception) {
                //do nothing
            }
        }

        @JvmStatic
        fun w(message: String?) {
            try {
                LogMsg(android.util.Log.WARN, message)
            } catch (e: Exception) {
                //do nothing
            }
        }

        @JvmStatic
        fun e() {
            try {
                LogPri(android.util.Log.ERROR)
            } catch (e: Exception) {
                //do nothing
            }
        }

        @JvmStatic
        fun e(message: String?) {
            try {
                LogMsg(android.util.Log.ERROR, message)
            } catch (e: Exception) {
                //do nothing
            }
        }

        private fun LogPri(priority: Int) {
            try {
                LogMethod(priority, null)
            } catch (e: Exception) {
                //do nothing
            }
        }

        private fun LogMsg(priority: Int, message: String?) {
            try {
                LogMethod(priority, message)
            } catch (e: Exception) {
                //do nothing
            }
        }

        /**
         * Does nothing when Preferences reports app logcat logging as disabled.
         */
        private fun LogMethod(priority: Int, message: String?) {
            if (!Preferences.GetAppLogcatLoggingEnabled()) {
                return
            }
            try {
                // Index 5 is the frame of the code that called the public logging method
                val e = Thread.currentThread().stackTrace[5]
                // Keeps only the simple class name after the last dot, so a caller play() in
                // com.miravo.clip.Player is tagged "Player.play"; nested classes keep their "$"
                // part.
                val s =
                    if (e.className == null) e.javaClass.name.split("\\.".toRegex()).toTypedArray()
                    else e.className.split("\\.".toRegex()).toTypedArray()
                val className = s[s.size - 1]
                val tag = String.format("%s.%s", className, e.methodName)
                // Calls made without a message log "..." so the entry still shows which method
                // ran.
                val msg = if (message == null || message.isEmpty()) "..." else message
                // An unrecognised priority is logged through wtf.
                when (priority) {
                    android.util.Log.VERBOSE -> android.util.Log.v(tag, msg)
                    android.util.Log.DEBUG -> android.util.Log.d(tag, msg)
                    android.util.Log.INFO -> android.util.Log.i(tag, msg)
                    android.util.Log.WARN -> android.util.Log.w(tag, msg)
                    android.util.Log.ERROR -> android.util.Log.e(tag, msg)
                    else -> android.util.Log.wtf(tag, msg)
                }
            } catch (e: Exception) {
                // Failures inside logging are printed to standard error and not rethrown.
                e.printStackTrace()
            }
        }
    }
}
