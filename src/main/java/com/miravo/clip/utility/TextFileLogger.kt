/*
 * Appends text to a log file kept under the shared log cache directory, through one
 * RandomAccessFile handle that open sets and close clears. Calls must go open, then any number of
 * appendLog calls, then close. While no file is open, appendLog does nothing, and every failure is
 * logged instead of thrown.
 */
package com.miravo.clip.utility

import java.io.RandomAccessFile

class TextFileLogger {

    private var randomAccessFile: RandomAccessFile? = null

    /**
     * If either argument is null, the current handle is left unchanged.
     */
    fun open(subDirectory: String?, fileName: String?) {
        if (subDirectory != null && fileName != null) {
            randomAccessFile = createFile(subDirectory, fileName)
        }
    }

    /**
     * The handle is cleared even when close throws, so later appendLog calls do nothing until open
     * is called again.
     */
    fun close() {
        @Suppress("TooGenericExceptionCaught")
        try {
            if (randomAccessFile != null) {
                randomAccessFile?.close()
            }
        } catch (e: Exception) {
            General.Log.d(e.message)
        } finally {
            randomAccessFile = null
        }
    }

    fun appendLog(text: String?) {
        @Suppress("TooGenericExceptionCaught")
        try {
            if (randomAccessFile != null && text != null) {
                // writeBytes keeps only the low byte of each char. Writing starts at the end of
                // the file, so existing content is kept.
                randomAccessFile?.seek(randomAccessFile?.length() ?: 0L)
                randomAccessFile?.writeBytes(text)
            }
        } catch (e: Exception) {
            General.Log.d(e.message)
        }
    }

    private fun getFileName(subDirectory: String, fileName: String) : String? {
        @Suppress("TooGenericExceptionCaught")
        return try {
            // The file path is the log cache directory for subDirectory, a slash, then fileName.
            String.format("%s/%s", Preferences.GetSharedLogCacheDirectory(subDirectory), fileName)
        } catch (e: Exception) {
            General.Log.d(e.message)
            null
        }
    }

    private fun createFile(subDirectory: String, fileName: String) : RandomAccessFile? {
        @Suppress("TooGenericExceptionCaught")
        try {
            // Mode "rw" creates the file if it is missing and does not truncate an existing one,
            // so earlier log text stays.
            return getFileName(subDirectory, fileName)?.let { return@let RandomAccessFile(it, "rw") }
        } catch (e: Exception) {
            General.Log.d(e.message)
            return null
        }
    }

}
