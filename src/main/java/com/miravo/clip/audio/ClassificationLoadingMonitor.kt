/*
 * When run, compares the slice count it was created with against the analyzer's total; if they
 * still match, loading made no progress and an error is reported.
 */
package com.miravo.clip.audio

class ClassificationLoadingMonitor(
    private val totalSlices: Int,
    private val streamAnalyzer: StreamAnalyzer,
) : Runnable {
    override fun run() {
        if (totalSlices == streamAnalyzer.mTotalSlices) {
            val info = String.format(
                "%s: %s",
                streamAnalyzer.mAudioStream!!.source,
                "The audioStream is currently unavailable"
            )
            streamAnalyzer.errorAction(
                -1,
                info,
                true
            )
        }
    }
}
