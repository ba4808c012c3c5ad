/*
 * Logs a dashed separator at debug level, then the message and the downloader's padded state at
 * verbose level. Any exception raised while logging is swallowed.
 */
package com.miravo.clip.audio

import com.miravo.clip.utility.General

internal class LogRunnable(message: String?) : Runnable {
    private val message: String?

    init {
        this.message = message
    }

    override fun run() {
        try {
            General.Log.d(General.PadLeft("", 75, '-'))
            General.Log.v(message)
            General.Log.v(General.PadLeft(StreamTopicDownloader.Companion.GetState(), 12, ' '))
        } catch (ignored: Exception) {
        }
    }
}
