package com.miravo.clip.utility.remote.model.downloader.file

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.ParcelFileDescriptor

import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences

import java.io.File
import java.net.HttpURLConnection
import java.text.DecimalFormat

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no state of its own. Every lookup reads DownloadManager rows and matches them by a key in
 * the JSON stored as each download's description.
 */
object FileDownloader {
	//region Class Methods
	/**
	 * Starts a download
	 *
	 * @param title Title of download
	 * @param context Context of download
	 * @param url URL to download
	 * @param userAgent User agent to use in HTTP request
	 * @param dirType Directory type of the file to reference
	 * @param cellular Flag indicating whether or not should download if carrier data connection is used
	 * @param listener Listens for the result of this method
	 */
	fun StartDownload(title: String?, context: String?, url: String?, userAgent : String?, dirType : String?, cellular : Boolean, listener: IFileDownloaderListener?) {
		// Parameters travel as strings in a fixed order: title, context, url, userAgent, dirType,
		// cellular. doInBackground reads them by index and parses cellular back with toBoolean, so
		// the two sides must change together.
		StartDownloadTask(listener).executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf(title, context, url, userAgent, dirType, cellular.toString())
		)
	}

	/**
	 * Gets the progress of a download
	 *
	 * @param downloadId Id of the download
	 *
	 * @return Array[0] = total size (-1 on error),  Array[1] = bytes so far (-1 on error)
	 */
	fun GetDownloadProgress(downloadId: Long) : Array<Int> {
		// Both slots stay -1 when the id matches no row or the query throws.
		val progress : Array<Int> = Array(2) { -1 }
		try {
			val downloadManager = GetDownloadManager()
			val query: DownloadManager.Query = DownloadManager.Query()
			query.setFilterById(downloadId)
			val cursor: Cursor = downloadManager.query(query)
			try {
			if (cursor.moveToFirst() && !cursor.isAfterLast) {
				progress[0] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
				progress[1] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
			}
			} finally { cursor.close() }
		} catch (ignored: Exception) { }

		return progress
	}

	/**
	 * Removes a download
	 *
	 * @param contextKey Key for looking up the context in the description JSON
	 * @param contextValue Value of context to look for (null to use first result)
	 */
	fun RemoveDownload(contextKey: String, contextValue: String?) : Boolean {
		var removed = false
		try {
			val downloadManager = GetDownloadManager()
			val cursor: Cursor = downloadManager.query(DownloadManager.Query())
			try {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast) {
					val description: String? = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
					if (description != null) {
						// Trims the padding that StartDownloadTask adds around the description.
						// The predicate also strips control characters below space.
						val json = JSONObject(description.trim { it <= ' ' })
						if (General.GetText(json, contextKey) == contextValue ) {
							// Only the first matching row is removed. The loop stops even if
							// remove affected nothing, so duplicates with the same context value
							// remain.
							if (downloadManager.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))) > 0) {
								removed = true
							}
							break
						}
					}
					cursor.moveToNext()
				}
			}
			} finally { cursor.close() }
		} catch (ignored: Exception) { }

		return removed
	}

    /**
     * Gets the downloads JSON array
     *
     * @param contextKey Key for looking up the context in the description JSON
     *
     * @return Downloading or downloaded files
     */
    @JvmOverloads
    fun GetDownloads(contextKey: String, filterKey: String? = null, filterValue: String? = null) : JSONArray {
        val downloads = JSONArray()
        try {
            val downloadManager = GetDownloadManager()
            val query: DownloadManager.Query = DownloadManager.Query()
            // FAILED rows are excluded.
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_SUCCESSFUL)
            val cursor: Cursor = downloadManager.query(query)
            try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val description: String? = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
                    if (description != null) {
                        val json = JSONObject(description.trim { it <= ' ' })
                        // A missing context key becomes "", so the lookup then matches entries
                        // whose value equals "".
                        val contextValue: String? = General.GetText(json, contextKey) ?: ""
                        // GetDownloadedFileURL only searches successful downloads. A successful row
                        // passes only if some successful download has the same context value and a
                        // local URI.
                        val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        val fileUri : String? = GetDownloadedFileURL(contextKey, contextValue)
                        if (fileUri == null && status == DownloadManager.STATUS_SUCCESSFUL) {
                            cursor.moveToNext()
                            continue
                        }

                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            val file = File(Network.ParseURLCommand(fileUri!!))
                            // If download succeeded but file does not exist then assume it is corrupted and remove it
                            if (!file.exists()) {
                                // Removes the first row matching this context value, whatever its
                                // status. This is not necessarily the row under the cursor.
                                RemoveDownload(contextKey, General.GetText(json, contextKey) ?: "")
                                cursor.moveToNext()
                                continue
                            }
                        }

                        // If filter is used and filter value does not match then skip adding result to array
                        if (filterKey != null && filterValue != null && General.GetText(json, filterKey) != filterValue) {
                            cursor.moveToNext()
                            continue
                        }

                        downloads.put(json)
                    }
                    cursor.moveToNext()
                }
            }
            } finally { cursor.close() }
        } catch (ignored: Exception) { }

        return downloads
    }
	//endregion

	//region Class Downloaded
	/**
	 * Gets the local file URI of a downloaded file using the specified context value
	 *
	 * @param contextKey Key for looking up the context in the description JSON
	 * @param contextValue Value of context to look for (null to use first result)
	 *
	 * @return Local file URI or null if not found
	 */
	fun GetDownloadedFileURL(contextKey: String, contextValue: String?) : String? {
		var URI : String? = null
		try {
			val downloadManager = GetDownloadManager()
			val query: DownloadManager.Query = DownloadManager.Query()
			query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)

			val cursor: Cursor = downloadManager.query(query)
			try {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast) {
					val description: String? = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
					if (description != null) {
						val json = JSONObject(description.trim { it <= ' ' })
						if (General.GetText(json, contextKey) == contextValue) {
                            // Stays null if DownloadManager has no local URI for the row.
                            URI = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
							break
						}
					}
					cursor.moveToNext()
				}
			}
			} finally { cursor.close() }
		} catch (ignored: Exception) {
			// Any failure, such as unparsable description JSON, removes the download matching this
			// context value.
			RemoveDownload(contextKey, contextValue)
		}

		return URI
	}

	/**
	 * Opens a downloaded file using the specified context value
	 *
	 * @param contextKey Key for looking up the context in the description JSON
	 * @param contextValue Value of context to look for (null to use first result)
	 *
	 * @return File descriptor to downloaded file or null if not found
	 */
	fun OpenDownloadedFile(contextKey: String, contextValue: String?) : ParcelFileDescriptor? {
		var fileDescriptor : ParcelFileDescriptor? = null
		try {
			val downloadManager = GetDownloadManager()
			val query: DownloadManager.Query = DownloadManager.Query()
			query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)

			val cursor: Cursor = downloadManager.query(query)
			try {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast) {
					val description: String? = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
					if (description != null) {
						val json = JSONObject(description.trim { it <= ' ' })
						if (General.GetText(json, contextKey) == contextValue) {
							// The caller owns the returned descriptor and must close it.
							fileDescriptor = downloadManager.openDownloadedFile(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)))
							break
						}
					}
					cursor.moveToNext()
				}
			}
			} finally { cursor.close() }
		} catch (ignored: Exception) {
			// On any failure, including openDownloadedFile throwing, the matching download is
			// removed.
			RemoveDownload(contextKey, contextValue)
		}

		return fileDescriptor
	}
	//endregion

	//region Class Status
	/**
	 * Gets the download of a status using the specified context value
	 *
	 * @param contextKey Key for looking up the context in the description JSON
	 * @param contextValue Value of context to look for (null to use first result)
	 * @param flags One or more bit flags to indicate how to filter
	 *
	 * @return Download ID or -1 on error
	 */
	private fun IsStatus(contextKey: String, contextValue: String?, flags: Int) : Long {
		// Stays -1 when nothing matches or the query fails.
		var id : Long = -1

		try {
			val downloadManager = GetDownloadManager()
			val query: DownloadManager.Query = DownloadManager.Query()
			query.setFilterByStatus(flags)
			val cursor: Cursor = downloadManager.query(query)
			try {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast) {
					val description: String? = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
					if (description != null) {
						val json = JSONObject(description.trim { it <= ' ' })
						if (General.GetText(json, contextKey) == contextValue ) {
							// The first matching row in cursor order wins.
							id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
							break
						}
					}
					cursor.moveToNext()
				}
			}
			} finally { cursor.close() }
		} catch (ignored: Exception) { }

		return id
	}

	/**
	 * Checks if a context value is currently downloading
	 *
	 * @param contextKey Key for looking up the context in the description JSON
	 * @param contextValue Value of context to look for (null to use first result)
	 *
	 * @return Download ID or -1 if not downloading
	 */
	fun IsDownloading(contextKey: String, contextValue: String?) : Long {
        return IsStatus(contextKey, contextValue, DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED)
    }

	/**
	 * Checks if a context value has been downloaded
	 *
	 * @param contextKey Key for looking up the context in the description JSON
	 * @param contextValue Value of context to look for (null to use first result)
	 *
	 * @return Download ID or -1 if not downloaded
	 */
	fun IsDownloaded(contextKey: String, contextValue: String?) : Long {
        return IsStatus(contextKey, contextValue, DownloadManager.STATUS_SUCCESSFUL)
    }

	/**
	 * Checks if a context value is currently downloading or has been downloaded
	 *
	 * @param contextKey Key for looking up the context in the description JSON
	 * @param contextValue Value of context to look for (null to use first result)
	 *
	 * @return Download ID or -1 if not downloading/downloaded
	 */
	fun isDownloadingOrDownloaded(contextKey: String, contextValue: String?) : Long {
		return IsStatus(contextKey, contextValue, DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_SUCCESSFUL)
	}

	/**
	 * Checks if a context value has failed
	 *
	 * @param contextKey Key for looking up the context in the description JSON
	 * @param contextValue Value of context to look for (null to use first result)
	 *
	 * @return Download ID or -1 if not failed
	 */
	fun IsDownloadFailed(contextKey: String, contextValue: String?) : Long {
        return IsStatus(contextKey, contextValue, DownloadManager.STATUS_FAILED)
    }
	//endregion

	//region Class Private Methods
	/**
	 * Gets the final URL from a URL that may have redirects
	 *
	 * @param URL URL to check
	 *
	 * @return Final URL or null on error
	 */
	private fun GetFinalURLFromRedirects(URL: String) : String? {
		try {
			var redirect : String? = URL
			val connection: HttpURLConnection = Network.GetURLConnection(URL)
			try {
			val status: Int = connection.responseCode
			when (status) {
				// 200 and 204 mean the URL is final and is returned unchanged.
				HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_NO_CONTENT -> { }
				// Follows 301, 302 and 303 by recursing on the Location header. Any other status,
				// including 307 and 308, yields null.
				HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_SEE_OTHER -> redirect = GetFinalURLFromRedirects(connection.getHeaderField("Location"))
				else -> redirect = null
			}
			return redirect
			} finally { connection.disconnect() }
		} catch (ignored: Exception) { }

		return null
	}
	//endregion

	//region Class Public Methods
	/**
	 * Gets the size of a downloaded file using the specified context value
	 *
	 * @param contextKey Key for looking up the context in the description JSON
	 * @param contextValue Value of context to look for (null to use first result)
	 *
	 * @return Formatted file size or empty string if not found
	 */
	fun GetDownloadSize(contextKey: String, contextValue: String?) : String {
		try {
			val downloadID: Long = IsDownloaded(contextKey, contextValue)
			if (downloadID != -1L) {
				val progress: Array<Int> = GetDownloadProgress(downloadID)
				// Uses decimal thresholds: at least 1,000,000 bytes shows MB, and anything smaller
				// shows KB. For example, 2,500,000 gives "2.5MB", 150,000 gives "150KB", and
				// 50,000 gives "50KB".
				val byMillion : Boolean = progress[0] > 999999
				val mod : Int = if (byMillion) 1000000 else 1000
				val mbDownloaded : Double = progress[0] / mod.toDouble()
				// At most one decimal place; DecimalFormat rounds half-even.
				val strSize : String = DecimalFormat("#.#").format(mbDownloaded)
				val unit : String = if (byMillion) "MB" else "KB"
				return String.format("%s%s", strSize, unit)
			}
		} catch (ignored: Exception) { }

		// Returned when the context has no successful download or formatting throws.
		return ""
	}
	//endregion

	//region Class Protected Methods
	/**
	 * Gets the download manager
	 *
	 * @return DownloadManager instance
	 */
	private fun GetDownloadManager() : DownloadManager {
		return Preferences.GetContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
	}
	//endregion

	//region Subclasses
	/**
	 * Task to handle download asynchronously
	 */
	private class StartDownloadTask(private val mListener: IFileDownloaderListener?) : AsyncTask<String, Void, Long>() {
		//region Class Members
		var mTitle: String? = null
		var mContext: String? = null
		var mURL: String? = null
		var mUserAgent : String? = null
		var mDirType : String? = null
		var mCellular : Boolean = false
		//endregion

		//region AsyncTask
		override fun doInBackground(vararg params: String): Long {
			// Stays 0 when any step throws; the listener treats that value as the result.
			var id : Long = 0
			mTitle = params[0]
			mContext = params[1]
			mURL = params[2]
			mUserAgent = params[3]
			mDirType = params[4]
			mCellular = params[5].toBoolean()

			try {
                // If redirect resolution returns null, or mURL is null, an exception is thrown
                // here, so the task reports 0.
                val uri : Uri = Uri.parse(FileDownloader.GetFinalURLFromRedirects(mURL!!))
                val request = DownloadManager.Request(uri)

                request.addRequestHeader("User-Agent", mUserAgent)
                request.setTitle(mTitle)
                // Readers trim the description before parsing it, so the padding to 150 characters
                // does not break JSON parsing. mContext must be JSON object text, because every
                // lookup parses the description as a JSONObject.
                request.setDescription(General.PadLeft(mContext!!, 150, ' '))
                // The file name is the last path segment of the URL after redirects, not of the
                // original URL.
                request.setDestinationInExternalFilesDir(Preferences.GetContext(), mDirType, uri.lastPathSegment)
                // Without this, the default allows any network type, including cellular.
                if (!mCellular) {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                }
                id = FileDownloader.GetDownloadManager().enqueue(request)
			} catch (ignored: Exception) { }

			return id
		}

		override fun onPostExecute(result: Long?) {
			// Runs on the main thread. A null result is reported as 0, and a null context as "".
			mListener?.startDownloadResult(result ?: 0L, mContext ?: "")
		}
		//endregion
	}
	//endregion
}
