/*
 * Logs archive usage against StreamTopicDownloader.MAX_ARCHIVE_BYTES, then deletes archived
 * entries in ArchiveIndex(true) order until usage is within the cap. Any exception, such as a null
 * index entry, ends pruning silently.
 */
package com.miravo.clip.audio

import java.util.Locale

internal class PruneArchiveRunnable : Runnable {
    override fun run() {
        try {
            var usedBytes: Long = StreamTopicDownloader.Companion.GetTotalArchivedBytesUsed()
            // Usage above 999999 bytes is shown in MB, otherwise in KB, both by integer division:
            // 2,500,000 bytes logs as 2 MB and 45,000 bytes as 45 KB.
            StreamTopicDownloader.Companion.Log(String.format(
                Locale.US,
                "ARCHIVED    (%s of %s)",
                String.format(
                    Locale.US, "%d %s",
                    if (usedBytes > 999999) usedBytes / 1000000 else usedBytes / 1000,
                    if (usedBytes > 999999) "MB" else "KB"
                ),
                String.format(
                    Locale.US, "%d %s",
                    if (StreamTopicDownloader.MAX_ARCHIVE_BYTES > 999999) StreamTopicDownloader.MAX_ARCHIVE_BYTES / 1000000 else (StreamTopicDownloader.MAX_ARCHIVE_BYTES / 100000),
                    if (StreamTopicDownloader.MAX_ARCHIVE_BYTES > 999999) "MB" else "KB"
                )
            )
            )
            var totalUsedBytesLast: Long = -1
            // The loop also stops when a pass leaves usage unchanged, for example when no entry
            // could be deleted, so it cannot loop forever.
            while (usedBytes > StreamTopicDownloader.MAX_ARCHIVE_BYTES && totalUsedBytesLast != usedBytes) {
                totalUsedBytesLast = usedBytes
                val orderedList: List<String?> = StreamTopicDownloader.Companion.ArchiveIndex(true)
                // Only one archive is deleted per pass
                for (index in orderedList.indices) {
                    if (StreamTopicDownloader.Companion.Delete(orderedList.get(index)!!, true)) {
                        break
                    }
                }
                // Usage is read again after each pass, and the next check compares it with the
                // value from before that pass.
                usedBytes = StreamTopicDownloader.Companion.GetTotalArchivedBytesUsed()
            }
        } catch (ignored: Exception) {
        }
    }
}
