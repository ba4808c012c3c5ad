package com.miravo.clip.utility.remote.model.downloader.file

/**
 * Receives the enqueue result of StartDownload on the main thread; an id of 0 means the download
 * was not enqueued.
 */
interface IFileDownloaderListener {
	//region Class Methods
	/**
	 * Handles the result of the download operation
	 *
	 * @param id ID of the download
	 * @param context Value of the download context
	 */
	fun startDownloadResult(id: Long, context : String)
	//endregion
}
