/*
 * Deletes the audio cache directory and calls ClearAll only if the directory exists and is a
 * directory. The EMPTY message is logged either way.
 */
package com.miravo.clip.audio

import com.miravo.clip.utility.General
import java.io.File

internal class DeleteAllRunnable : Runnable {
    override fun run() {
        val directory: File? = StreamTopicDownloader.Companion.GetAudioCacheDirectory()
        if (directory != null && directory.isDirectory()) {
            General.DeleteDirectory(directory)
            StreamTopicDownloader.Companion.ClearAll()
        }
        StreamTopicDownloader.Companion.Log("EMPTY")
    }
}
