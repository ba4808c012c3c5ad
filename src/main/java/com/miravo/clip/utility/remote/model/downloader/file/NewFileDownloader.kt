/*
 * Wraps the Android DownloadManager so that files can be fetched and later found again by a
 * caller-chosen string key as well as by numeric id. startDownload follows HTTP redirects on an IO
 * coroutine, enqueues the resolved URL with the key padded into the description, and can register
 * a completion callback. Pending callbacks live in downloadInfos, guarded by its own lock; one
 * shared broadcast receiver is registered when the first callback is added and unregistered when
 * the last is consumed. The query helpers find a download either through an id filter or by
 * scanning rows for a trimmed description equal to the key. They swallow failures and return -1,
 * null, "0" or false.
 */
package com.miravo.clip.utility.remote.model.downloader.file

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri

import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewFileDownloader(private val context: Context) {

    /**
     * key is the handle that the key-based lookups below match against, so downloads meant to be
     * told apart need distinct keys.
     */
    data class DownloadRequestParams(
        val key: String, // description
        val title: String,
        val url: String,
        val userAgent: String,
        val dirType: DownloadDirType,
        val cellular: Boolean
    )

    /**
     * Set while at least one completion callback is pending, so the same instance can later be
     * passed to unregisterReceiver.
     */
    private var downloadCompleteReceiver: BroadcastReceiver? = null

    /**
     * One pending completion callback, matched by DownloadManager id when the completion broadcast
     * arrives.
     */
    private data class DownloadInfo(
        val id: Long,
        val key: String,
        val onDownloadComplete: (Long, String) -> Unit
    )

    /**
     * Read and changed only inside synchronized(downloadInfos), because entries are added from the
     * IO coroutine and removed from the receiver.
     */
    private val downloadInfos = mutableListOf<DownloadInfo>()

    /**
     * Returns at once; onDownloadResult later gets the new id, or -1 if enqueueing failed, and
     * onDownloadComplete is only wired up for a valid id.
     */
    fun startDownload(
        params: DownloadRequestParams,
        onDownloadResult: ((Long, String) -> Unit)? = null,
        onDownloadComplete: ((Long, String) -> Unit)? = null
    ) {
        /**
         * The redirect probe does blocking network I/O, so the whole sequence runs on the IO
         * dispatcher.
         */
        CoroutineScope(Dispatchers.IO).launch {
            // Resolve redirects
            val resolvedUrl = try {
                resolveRedirects(params.url, params.userAgent)
            } catch (_: Exception) {
                // Any probe failure (bad URL, non-HTTP scheme making the cast throw, network
                // error) falls back to the original URL, so the download is still attempted.
                params.url
            }

            // Pass the resolved URL
            val downloadId = downloadFile(params.copy(url = resolvedUrl))

            // Register a BroadcastReceiver to detect when the download is complete (if requested)
            if (downloadId != -1L) onDownloadComplete?.let {
                // Registration comes after enqueue because the callback is keyed by the id that
                // enqueue returns.
                registerDownloadCompleteReceiver(downloadId, params.key, it)
            }

            // Run onDownloadResult on the main thread
            withContext(Dispatchers.Main) {
                onDownloadResult?.invoke(downloadId, params.key)
            }
        }
    }

    /**
     * Any exception from parsing or enqueueing leaves downloadId at -1, which callers treat as
     * "not started".
     */
    private suspend fun downloadFile(params: DownloadRequestParams): Long = withContext(Dispatchers.IO) {
        var downloadId: Long = -1
        try {
            val uri = Uri.parse(params.url)
            val request = DownloadManager.Request(uri).apply {
                addRequestHeader("User-Agent", params.userAgent)
                setTitle(params.title)
                // the key is stored padded in the description; lookups compare it trimmed
                setDescription(params.key.padStart(150, ' '))
                setDestinationInExternalFilesDir(context, params.dirType.dirValue, uri.lastPathSegment)
                // With cellular false, downloads wait for Wi-Fi; otherwise DownloadManager's
                // default network types apply.
                if (!params.cellular) {
                    setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                }
            }
            downloadId = downloadManager.enqueue(request)
        } catch (_: Exception) {
        }
        downloadId
    }

    /**
     * Follows at most maxRedirects hops of 301, 302 or 303 by hand and returns the first URL that
     * answers with anything else; other redirect codes such as 307 are returned unchanged.
     * Connection errors propagate to the caller.
     */
    private fun resolveRedirects(
        urlString: String,
        userAgent: String,
        maxRedirects: Int = 10
    ): String {
        var currentUrl = urlString

        repeat(maxRedirects) {
            val connection = (FirebasePerfUrlConnection.instrument(URL(currentUrl).openConnection()) as HttpURLConnection).apply {
                // Automatic following is off so that each Location header is seen and the final
                // URL can be handed to DownloadManager.
                instanceFollowRedirects = false
                setRequestProperty("User-Agent", userAgent)
            }
            try {
                when (connection.responseCode) {
                    HttpURLConnection.HTTP_MOVED_PERM,     // 301
                    HttpURLConnection.HTTP_MOVED_TEMP,     // 302
                    HttpURLConnection.HTTP_SEE_OTHER -> {        // 303
                        // A redirect without a Location header stops the walk at the current URL.
                        val location = connection.getHeaderField("Location") ?: return currentUrl
                        currentUrl = URL(URL(currentUrl), location).toString()
                    }

                    else -> return currentUrl
                }
            } finally {
                // Runs for every hop, including the early returns, so no connection stays open.
                connection.disconnect()
            }
        }
        return currentUrl
    }

    /**
     * Ids with no pending entry, including the -1 fallback for a missing extra, are ignored. The
     * receiver is unregistered before the callback runs, and the callback runs while the lock is
     * still held.
     */
    private fun handleDownloadCompletion(downloadId: Long) = synchronized(downloadInfos) {
        val index = downloadInfos.indexOfFirst { it.id == downloadId }
        if (index != -1) {
            val info = downloadInfos[index]
            downloadInfos.removeAt(index)
            if (downloadInfos.isEmpty()) unregisterDownloadCompleteReceiver()
            info.onDownloadComplete.invoke(info.id, info.key)
        }
    }

    /**
     * Exported because the completion broadcast is sent by the system download service, not by
     * this app.
     */
    private fun createAndRegisterDownloadReceiver() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                handleDownloadCompletion(downloadId)
            }
        }
        downloadCompleteReceiver = receiver
        context.registerReceiver(
            receiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            Context.RECEIVER_EXPORTED
        )
    }

    /**
     * Only the first entry triggers receiver creation, so a single receiver serves every tracked
     * download.
     */
    private fun registerDownloadCompleteReceiver(
        id: Long,
        key: String,
        onDownloadComplete: (Long, String) -> Unit
    ) = synchronized(downloadInfos) {
        downloadInfos.add(DownloadInfo(id, key, onDownloadComplete))
        if (downloadInfos.size == 1) {
            createAndRegisterDownloadReceiver()
        }
    }

    /**
     * The null check makes repeated calls harmless.
     */
    private fun unregisterDownloadCompleteReceiver() {
        downloadCompleteReceiver?.let {
            context.unregisterReceiver(it)
            downloadCompleteReceiver = null
        }
    }

    /**
     * A Long narrows the query by id; any other value scans every row and compares trimmed
     * descriptions, returning the first match. No match or an error gives the -1/-1 default.
     */
    private fun getDownloadProgress(idOrKey: Any?): DownloadProgress {
        try {
            val query = DownloadManager.Query()
            if (idOrKey is Long) query.setFilterById(idOrKey)
            val cursor = downloadManager.query(query) ?: return DownloadProgress()
            cursor.use {
                while (cursor.moveToNext()) {
                    val downloadId = cursor.getColumnLong(DownloadManager.COLUMN_ID)
                    val description = cursor.getColumnString(DownloadManager.COLUMN_DESCRIPTION).trim()

                    // A value that is neither Long nor equal to a description never matches, so
                    // the loop ends and the default is returned.
                    if (if (idOrKey is Long) downloadId == idOrKey else description == idOrKey) {
                        return DownloadProgress(
                            totalSizeBytes = cursor.getColumnInt(DownloadManager.COLUMN_TOTAL_SIZE_BYTES),
                            bytesDownloadedSoFar = cursor.getColumnInt(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        )
                    }
                }
            }
        } catch (_: Exception) {
        }
        return DownloadProgress()
    }

    fun getDownloadProgress(id: Long) = getDownloadProgress(id as Any)
    fun getDownloadProgress(key: String) = getDownloadProgress(key as Any)

    /**
     * Returns a size only when the download has succeeded. It uses decimal units: 2,500,000 bytes
     * gives 2500000 / 1000000 = "2.5MB", and 12,345 bytes gives 12.345, formatted as "12.3KB".
     */
    fun getFormattedDownloadSize(idOrKey: Any?): String {
        try {
            val status = if (idOrKey is Long) isDownloaded(idOrKey) else isDownloaded(idOrKey.toString())
            if (status > -1) {
                val size = getDownloadProgress(idOrKey).totalSizeBytes.toDouble()
                val throttle = if (size > 999999) 1000000 else 1000
                val unit = if (size > 999999) "MB" else "KB"
                return DecimalFormat("#.#").format(size / throttle) + unit
            }
        } catch (_: Exception) {
        }
        return "0"
    }

    /**
     * Gives the COLUMN_LOCAL_URI string of the first matching row, or null when nothing matches or
     * the query fails.
     */
    private fun getDownloadedFileURL(idOrKey: Any): String? {
        try {
            val query = DownloadManager.Query()
            if (idOrKey is Long) query.setFilterById(idOrKey)
            val cursor = downloadManager.query(query) ?: return null
            cursor.use {
                while (cursor.moveToNext()) {
                    val downloadId = cursor.getColumnLong(DownloadManager.COLUMN_ID)
                    val description = cursor.getColumnString(DownloadManager.COLUMN_DESCRIPTION).trim()

                    if (if (idOrKey is Long) downloadId == idOrKey else description == idOrKey) {
                        return cursor.getColumnString(DownloadManager.COLUMN_LOCAL_URI)
                    }
                }
            }
        } catch (_: Exception) {
        }
        return null
    }

    fun getDownloadedFileURL(id: Long) = getDownloadedFileURL(id as Any)
    fun getDownloadedFileURL(key: String) = getDownloadedFileURL(key as Any)

    /**
     * Deletes every download that an unfiltered query returns, including ones that were not
     * started through startDownload. A null cursor counts as success.
     */
    fun removeAllDownloads(): Boolean {
        try {
            val downloadManager = this.downloadManager
            val query = DownloadManager.Query()
            val cursor = downloadManager.query(query) ?: return true
            cursor.use {
                while (cursor.moveToNext()) {
                    val downloadId = cursor.getColumnLong(DownloadManager.COLUMN_ID)
                    downloadManager.remove(downloadId)
                }
            }
        } catch (_: Exception) {
            return false
        }
        return true
    }

    private fun removeDownload(idOrKey: Any): Boolean {
        try {
            val downloadManager = this.downloadManager
            val query = DownloadManager.Query()
            // A non-negative id is removed directly without a query; a negative Long falls through
            // to the String check and returns false.
            if (idOrKey is Long && idOrKey > -1) return downloadManager.remove(idOrKey) > 0
            if (idOrKey !is String) return false
            val cursor = downloadManager.query(query) ?: return false
            cursor.use {
                while (cursor.moveToNext()) {
                    val description = cursor.getColumnString(DownloadManager.COLUMN_DESCRIPTION).trim()

                    // Only the first row whose description matches is removed.
                    if (description == idOrKey) {
                        val downloadId = cursor.getColumnLong(DownloadManager.COLUMN_ID)
                        return downloadManager.remove(downloadId) > 0
                    }
                }
            }
        } catch (_: Exception) {
        }
        return false
    }

    fun removeDownload(id: Long) = removeDownload(id as Any)
    fun removeDownload(key: String) = removeDownload(key as Any)

    /**
     * Reads COLUMN_REASON for the download; -1 means the id was negative, no row was found, or the
     * query failed.
     */
    private fun getErrorCode(id: Long): Long {
        if (id > -1) {
            try {
                val cursor = downloadManager.query(DownloadManager.Query().setFilterById(id)) ?: return -1
                cursor.use {
                    if (cursor.moveToNext())
                        return cursor.getColumnLong(DownloadManager.COLUMN_REASON)
                }
            } catch (_: Exception) {
            }
        }
        return -1
    }

    /**
     * Returns the id of the matching download, or -1. For a Long the query is narrowed by id and
     * the row's status is ANDed with the flags, which works because the status constants are
     * distinct bits. For a String the query is narrowed by status and rows are matched by
     * description.
     */
    private fun isStatus(idOrKey: Any, flags: Int): Long {
        try {
            val query = DownloadManager.Query()
            if (idOrKey is Long) query.setFilterById(idOrKey)
            else if (idOrKey is String) query.setFilterByStatus(flags)
            val cursor = downloadManager.query(query) ?: return -1
            cursor.use {
                while (cursor.moveToNext()) {
                    if (idOrKey is Long) {
                        if (((cursor.getColumnInt(DownloadManager.COLUMN_STATUS)) and flags) != 0) {
                            return cursor.getColumnLong(DownloadManager.COLUMN_ID)
                        }
                    } else if (cursor.getColumnString(DownloadManager.COLUMN_DESCRIPTION).trim() == idOrKey) {
                        return cursor.getColumnLong(DownloadManager.COLUMN_ID)
                    }
                }
            }
        } catch (_: Exception) {
        }
        return -1
    }

    fun isDownloading(id: Long) = isStatus(id, DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED)
    fun isDownloading(key: String) = isStatus(key, DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED)
    fun isDownloaded(id: Long) = isStatus(id, DownloadManager.STATUS_SUCCESSFUL)
    fun isDownloaded(key: String) = isStatus(key, DownloadManager.STATUS_SUCCESSFUL)
    fun isDownloadingOrDownloaded(id: Long) = isStatus(id, DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_SUCCESSFUL)
    fun isDownloadingOrDownloaded(key: String) = isStatus(key, DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_SUCCESSFUL)
    /**
     * Chains the lookups: a download that is not in the failed state yields -1 from isStatus,
     * which getErrorCode also turns into -1.
     */
    fun isDownloadFailed(id: Long) = getErrorCode(isStatus(id, DownloadManager.STATUS_FAILED))
    fun isDownloadFailed(key: String) = getErrorCode(isStatus(key, DownloadManager.STATUS_FAILED))

    /**
     * Looked up again on every access rather than cached.
     */
    private val downloadManager: DownloadManager
        get() = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * A column missing from the cursor gives 0 instead of throwing.
     */
    private fun Cursor.getColumnInt(columnName: String): Int {
        val index = getColumnIndex(columnName)
        return if (index >= 0) getInt(index) else 0
    }

    private fun Cursor.getColumnLong(columnName: String): Long {
        val index = getColumnIndex(columnName)
        return if (index >= 0) getLong(index) else 0L
    }

    /**
     * A missing column gives an empty string, so the description comparisons simply fail to match.
     */
    private fun Cursor.getColumnString(columnName: String): String {
        val index = getColumnIndex(columnName)
        return if (index >= 0) getString(index) else ""
    }

    /**
     * The -1 defaults mean the download was not found or the query failed.
     */
    data class DownloadProgress(
        val totalSizeBytes: Int = -1,
        val bytesDownloadedSoFar: Int = -1
    )

    /**
     * dirValue becomes the subdirectory that is passed to setDestinationInExternalFilesDir.
     */
    enum class DownloadDirType(val dirValue: String) {
        PODCASTS("podcasts")
    }
}
