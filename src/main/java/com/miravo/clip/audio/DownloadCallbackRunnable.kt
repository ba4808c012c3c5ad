/*
 * Reports a finished download to its StreamTopicDownloader: available() if its audio id is still
 * registered in Threads, otherwise cancelled().
 */
package com.miravo.clip.audio

internal class DownloadCallbackRunnable(downloader: StreamTopicDownloader) : Runnable {
    private val downloader: StreamTopicDownloader

    init {
        this.downloader = downloader
    }

    override fun run() {
        try {
            if (downloader.mAudioId != null &&
                StreamTopicDownloader.Threads.containsKey(downloader.mAudioId)
            ) {
                downloader.available()
            } else {
                downloader.cancelled()
            }
        } catch (ignored: Exception) {
        } finally {
            // Runs even if available() or cancelled() throws, so a non-null id's Threads entry is
            // dropped in every case.
            val audioId = downloader.mAudioId
            if (audioId != null) {
                StreamTopicDownloader.Threads.remove(audioId)
            }
        }
    }
}
