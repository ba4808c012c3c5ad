/*
 * Shared helpers for HTTP connections, stream reading and file copying, CRC32 checksums, URL
 * command and argument parsing, placeholder substitution in URLs, and connectivity checks. Network
 * health is kept as an enum name string in shared preferences under "network_status".
 * NetworkStatusMonitor writes it through SetNetworkStatus and callers read it back with
 * GetNetworkStatus. Placeholder resolution also reads and writes preferences, creating a
 * persistent "listenerid" UUID on first use.
 */
package com.miravo.clip.utility

import android.content.Context
import android.content.res.AssetManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.text.TextUtils
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32
import com.miravo.cfr.utility.network.NetworkConstants

object Network {

    @JvmStatic
    fun GetURLConnection(spec: String) : HttpURLConnection {
        return GetURLConnection(spec, "GET")
    }

    @JvmStatic
    fun GetURLConnection(spec: String, requestMethod : String) : HttpURLConnection {
        // The spec goes through NetworkConstants.rebase before parsing, so callers pass the value
        // that rebase expects, not necessarily a final URL. A malformed result throws
        // MalformedURLException to the caller.
        val url = URL(NetworkConstants.rebase(spec))
        // The Firebase Performance wrapper keeps the HttpURLConnection type, so the cast holds.
        // The connection is only configured here; the caller connects and reads it.
        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
        connection.useCaches = false
        // Only the connect timeout is 15 seconds; no read timeout is set, so reads use the
        // default.
        connection.connectTimeout = 15000
        connection.requestMethod = requestMethod
        connection.instanceFollowRedirects = true
        // This static setter changes the default for every HttpURLConnection created later in the
        // process, not just this one.
        HttpURLConnection.setFollowRedirects(true)
        return connection
    }

    @JvmStatic
    fun BinaryAssetFileToCRC32(assetManager: AssetManager, filename: String) : String {
        // Any failure while opening the asset, including a missing asset, yields an empty string
        // rather than an exception.
        return try {
            val assetFileDescriptor = assetManager.openFd(filename)
            val inputStream = assetFileDescriptor.createInputStream()
            BinaryFileToCRC32(inputStream)
        }
        catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun BinaryFileToCRC32(filename: String) : String {
        return try {
            val inputStream = FileInputStream(filename)
            BinaryFileToCRC32(inputStream)
        }
        catch (e: Exception) {
            ""
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns -1. The result is lowercase hex without leading
     * zeros, so an empty stream gives "0".
     */
    private fun BinaryFileToCRC32(inputStream: InputStream) : String {
        val buffer = ByteArray(4096)
        val crc32 = CRC32()
        while (true) {
            val bytesRead = inputStream.read(buffer)
            if (bytesRead == -1) {
                break
            }
            crc32.update(buffer, 0, bytesRead)
        }
        return java.lang.Long.toHexString(crc32.value)
    }

    @JvmStatic
    fun Fetch(inputStream: InputStream) : String? {
        // Stays null if reading throws, so callers cannot tell a failure from a missing result
        // except by null; an empty stream gives "".
        var returnedString: String? = null
        try {
            BufferedReader(InputStreamReader(inputStream)).use {
                val response = StringBuilder()
                do {
                    val line = it.readLine()
                    line?.let {
                        // readLine strips line terminators and they are not re-added, so "a\nb"
                        // comes back as "ab".
                        response.append(line)
                    }
                } while (line != null)
                returnedString = response.toString()
            }
        }
        catch (e: Exception) {
        }
        return returnedString
    }

    @JvmStatic
    fun Fetch(inputStream: InputStream, filename: String) : String? {
        // The caller keeps ownership of inputStream; only the output file is closed here.
        try {
            // Replaces any existing file. Returns the filename on success, or null after logging a
            // failure.
            // use closes the file on success and on a read or write error.
            FileOutputStream(File(filename)).use { fileOutputStream ->
                val b = ByteArray(4096)
                while (true) {
                    val bytesRead = inputStream.read(b)
                    if (bytesRead == -1) {
                        break
                    }
                    fileOutputStream.write(b, 0, bytesRead)
                }
                fileOutputStream.flush()
            }
            return filename
        }
        catch (e: Exception) {
            General.Log.d(e.message)
            return null
        }
    }

    @JvmStatic
    fun ParseURLCommand(spec: String) : String? {
        try {
            return spec.split("://")[1].split(Regex("\\?"))[0]
        }
        catch (e: Exception) {
            return null
        }
    }

    @JvmStatic
    fun ParseAndDecodeURLArguments(spec: String) : HashMap<String,String> {
        return ParseAndDecodeURLArguments(spec, false)
    }

    // used to break arguments up as if each argument was its own url
    @JvmStatic
    fun ParseDecodeAndSeperateURLArguments(spec: String) : HashMap<String,String> {
        return ParseAndDecodeURLArguments(spec, true)
    }

    /**
     * Both modes keep only the text before a second "=", so "a=b=c" maps a to "b". Items without
     * "=" are skipped, a repeated key keeps its last value, and any exception leaves whatever was
     * collected so far.
     */
    private fun ParseAndDecodeURLArguments(url: String, separateArguments: Boolean) : HashMap<String,String> {
        val argsmap = HashMap<String,String>()
        try {

            val argsStr: Array<String>
            if (separateArguments) {
                val argsArr2 = java.util.ArrayList<String>()
                val decoded = URLDecoder.decode(url)
                val argsArr = decoded.split(Regex("\\?"))
                for (i in 1 until argsArr.size) {
                    argsArr2.addAll(argsArr[i].split(Regex("&")))
                }
                argsStr = argsArr2.toTypedArray()
            } else  {
                // Only the segment between the first and second "?" is read. With no "?" the index
                // throws and the map comes back empty.
                argsStr = url.split(Regex("\\?"))[1].split(Regex("&")).toTypedArray()
            }
            for (i in 0 until argsStr.count()) {
                val argarr = argsStr[i].split(Regex("="))
                if (argarr.count() >= 2) {
                    // Keys are used raw and only values are decoded; in separate mode values are
                    // therefore decoded a second time.
                    argsmap[argarr[0]] = URLDecoder.decode(argarr[1])
                }
            }
        }
        catch (e: Exception) {
        }
        return argsmap
    }

    @JvmStatic
    fun SubstituteURLParameters(url: String?) : String {
        var finalUrl = ""
        if (!TextUtils.isEmpty(url)) {
            // The lookahead and lookbehind split keeps each "<$...$>" token as its own piece. For
            // "u?t=<$:TS$>&id=<$listenerid:ID$>" the pieces are "u?t=", "<$:TS$>", "&id=" and
            // "<$listenerid:ID$>".
            val splt = url!!.split(Regex("(?=(<\\$))|(?<=(\\$>))"))
            for (str in splt) {
                // Every piece is trimmed, so whitespace around literal text is removed from the
                // result too.
                var fini = str.trim()
                if ((fini.startsWith("<$")) && (fini.endsWith("$>"))) {
                    if (!fini.contains(":")) {
                        // A token with no colon, such as "<$TS$>", becomes "<$:TS$>", so the text
                        // before the colon is an empty tag and the rest is the data type.
                        fini = fini.replaceFirst(Regex("<\\$"), "<\\$:")
                    }
                    fini = fini.substring(2,fini.length-2)
                    val newZ = fini.trim()
                    val fbb = newZ.split(Regex(":"))
                    // "<$listenerid:ID$>" gives tag "listenerid" and type "ID". With more colons,
                    // anything after the second part is ignored.
                    fini = ResolveURLParameterValue(fbb[0],fbb[1])
                }
                finalUrl = finalUrl + fini
            }
        }
        return finalUrl
    }

    /**
     * Only two pairs resolve: an empty tag with "TS" gives the current Unix time in seconds, and
     * "listenerid" with "ID" gives a stored UUID. Any other pair becomes an empty string.
     */
    private fun ResolveURLParameterValue(tag: String, dataType: String) : String {
        var result = ""
        if (tag == "") {
            if (dataType == "TS") {
                result = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
            }
        }
        else if (tag == "listenerid") {
            if (dataType == "ID") {
                var listenerId = Preferences.GetSharedPreference(tag,null)
                // The UUID is created and saved the first time only, so later calls return the
                // same identifier.
                if (listenerId == null) {
                    listenerId = UUID.randomUUID().toString()
                    Preferences.SetSharedPreference(tag,listenerId)
                }
                result = listenerId
            }
        }
        return result
    }

    @JvmStatic
    fun GetNetworkStatus() : String {
        // Falls back to UNKNOWN's name both as the preference default and when the lookup returns
        // null.
        return Preferences.GetSharedPreference("network_status", NetworkStatus.UNKNOWN.toString())?:NetworkStatus.UNKNOWN.toString()
    }

    @JvmStatic
    fun SetNetworkStatus(networkStatus: String) {
        Preferences.SetSharedPreference("network_status", networkStatus)
    }

    @JvmStatic
    fun IsNetworkConnected(): Boolean {
        // Needs the context held by Preferences; it reports true when either the active network or
        // the mobile network is connected.
        val connectivityManager = Preferences.GetContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkWifiInfo = connectivityManager.activeNetworkInfo
        val networkCellInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return  (networkWifiInfo != null && networkWifiInfo.state == NetworkInfo.State.CONNECTED) ||
                (networkCellInfo != null && networkCellInfo.state == NetworkInfo.State.CONNECTED)
    }

    @JvmStatic
    fun IsAirplaneModeOn(): Boolean {
        // A nonzero global airplane-mode setting means it is on; a missing setting reads as 0,
        // which means off.
        return Settings.Global.getInt(Preferences.GetContext().contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
    }

    @JvmStatic
    fun IsNetworkAvailable(): Boolean {
        return IsNetworkConnected()
    }

    /**
     * Stored by name through SetNetworkStatus. NetworkStatusMonitor picks one from the measured
     * response time and sets UNKNOWN when it starts monitoring.
     */
    enum class NetworkStatus {
        POOR,
        AVERAGE,
        GOOD,
        EXCELLENT,
        UNKNOWN
    }
}
