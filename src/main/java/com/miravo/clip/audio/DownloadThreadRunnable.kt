/*
 * Downloads one audio URL into a local file on the current thread, optionally stopping once a time
 * budget is spent, and always runs the completion callback at the end. A first connection only
 * reads the HTTP response code, and a second stream fetches the body. A failure, an interruption
 * or an early end of stream deletes the cached file for the id, removes the id from
 * StreamTopicDownloader.Threads and logs why.
 */
package com.miravo.clip.audio

import com.miravo.clip.utility.General
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.Locale

internal class DownloadThreadRunnable(
    audioURL: URL, audioId: String, filename: String,
    durationMillis: Long, completionCallback: Runnable
) : Runnable {
    private val audioURL: URL
    private val audioId: String
    private val filename: String
    /**
     * Zero means no time limit. Otherwise reading continues only while DurationNotExceeded(start,
     * durationMillis) returns true.
     */
    private val durationMillis: Long
    private val completionCallback: Runnable

    init {
        this.audioURL = audioURL
        this.audioId = audioId
        this.filename = filename
        this.durationMillis = durationMillis
        this.completionCallback = completionCallback
    }

    override fun run() {
        try {
            var audioAvailable = 0
            var eofReached = false
            var interrupted = false
            var start: Long = 0
            // Every path through the body ends in break, so the request is made once and never
            // retried.
            while (true) {
                var bis: InputStream? = null
                var fos: OutputStream? = null
                try {
                    val connection: URLConnection =
                        FirebasePerfUrlConnection.instrument(audioURL.openConnection()) as URLConnection
                    // The connection is closed right after the code is read. A non-HTTP URL fails
                    // the cast and takes the failure path.
                    val responseCode: Int = try {
                        (connection as HttpURLConnection).responseCode
                    } finally {
                        (connection as HttpURLConnection).disconnect()
                    }
                    if (responseCode != 200) {
                        StreamTopicDownloader.Companion.Log(String.format(
                            Locale.US,
                            "FAILED      [%s] Code: %d URL: %s",
                            audioId,
                            responseCode,
                            audioURL.toString()
                        )
                        )
                        // Thrown so that the shared catch does the cleanup. Both flags are still
                        // false, so no INTERRUPTED or EOF line is logged.
                        throw InterruptedException()
                    }
                    // The time budget counts from here, after the status check.
                    start = System.currentTimeMillis()
                    bis = BufferedInputStream(
                        FirebasePerfUrlConnection.openStream(audioURL)
                    )
                    fos = FileOutputStream(filename)
                    val data = ByteArray(1024)
                    // Stops on interruption, on the duration being used up, or at the end of the stream
                    while (!interrupted && (durationMillis == 0L || (StreamTopicDownloader.Companion.DurationNotExceeded(start, durationMillis)
                                .also({ eofReached = it }))) &&
                        ((bis.read(data).also({ audioAvailable = it }))) != -1
                    ) {
                        fos.write(data, 0, audioAvailable)
                        // Thread.interrupted() also clears the interrupt flag. If Padding returns
                        // true, the interruption is ignored and reading goes on.
                        interrupted = Thread.interrupted()
                        if (interrupted) {
                            interrupted =
                                !StreamTopicDownloader.Companion.Padding(start, durationMillis)
                        }
                    }
                    fos.flush()
                    fos.close()
                    bis.close()
                    // eofReached holds the last DurationNotExceeded result. If it is still true,
                    // the stream ended before the time ran out, which counts as failure. If the
                    // budget runs out, it becomes false and the partial file is kept. With a zero
                    // duration it is never set, so reaching the end of the stream is success.
                    if (interrupted || eofReached) {
                        throw InterruptedException()
                    }
                    break
                } catch (ignored: Exception) {
                    try { fos?.close() } catch (closeError: Exception) { }
                    try { bis?.close() } catch (closeError: Exception) { }
                    if (interrupted) {
                        StreamTopicDownloader.Companion.Log(String.format(
                            Locale.US, "INTERRUPTED [%s]", audioId
                        ))
                    } else if (eofReached) {
                        StreamTopicDownloader.Companion.Log(String.format(
                            Locale.US, "FAILED      [%s] EOF: %s URL: %s",
                            audioId,
                            General.GetTitleCaseText(
                                (audioAvailable == -1).toString()
                            ),
                            audioURL.toString()
                        ))
                    }
                    // The file deleted is the one GetFile returns for this id. Close errors above
                    // are ignored so that this cleanup always runs.
                    if (StreamTopicDownloader.Companion.GetFile(audioId).delete()) {
                        StreamTopicDownloader.Companion.Log(String.format(
                            Locale.US, "DELETED     [%s]", audioId
                        ))
                    }
                    StreamTopicDownloader.Threads.remove(audioId)
                    break
                }
            }
        } finally {
            // Runs on success and failure alike. On failure the id has already been removed from
            // Threads.
            completionCallback.run()
        }
    }
}
