/*
 * Holds string identifiers for bumper clips and measures audio length in milliseconds with
 * MediaMetadataRetriever, either from a bundled resource or from a URL. The URL path prefers a
 * copy that FileDownloader already holds and streams the remote address only when none is found.
 */
package com.miravo.clip.audio

import android.media.MediaMetadataRetriever

import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.downloader.file.FileDownloader

import java.util.HashMap

import kotlin.jvm.JvmStatic

object AudioBumper {

    @JvmField
    val S_1_0S : String = "s_1_0s"

    @JvmField
    val S_1_5S : String = "s_1_5s"

    @JvmField
    val S_2_0S : String = "s_2_0s"

    @JvmField
    val S_2_5S : String = "s_2_5s"

    @JvmField
    val TBB_01 : String = "tbb_01"

    @JvmField
    val TBI_01 : String = "tbi_01"

    @JvmField
    val TBI_02 : String = "tbi_02"

    @JvmField
    val TBO_01 : String = "tbo_01"

    /**
     * Retrieve the duration of the specified resource file.
     */
    @JvmStatic
    fun GetFileDuration(resourceId: Int): Long {
        // A missing descriptor makes the method return 0 rather than throw.
        val afd = Preferences.GetResourceFileDescriptor(resourceId)

        if (afd != null) {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length)
                val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                return durationStr!!.toLong()
            } finally {
                mmr.release()
                afd.close()
            }
        }

        return 0
    }

    /**
     * Retrieve the duration of the specified remote url.
     */
    @JvmStatic
    fun GetURLDuration(url: String): Long {
        val mmr = MediaMetadataRetriever()
        try {
            val id = FileDownloader.IsDownloaded("url", url)

            // -1 marks a URL that has not been downloaded; the empty map sends no extra request
            // headers.
            if (id == -1L) {
                mmr.setDataSource(url, HashMap())

            } else {
                val afd = FileDownloader.OpenDownloadedFile("url", url)
                if (afd != null) {
                    try {
                        val fd = afd.fileDescriptor

                        if (fd != null) {
                            mmr.setDataSource(fd)
                        }
                    } finally {
                        // The descriptor is closed once setDataSource returns, and the retriever
                        // is released in the outer finally.
                        afd.close()
                    }
                }
            }

            val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            return durationStr!!.toLong()
        } finally {
            mmr.release()
        }
    }
}
