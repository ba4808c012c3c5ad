/*
 * Declares the callbacks a StreamAnalyzer listener implements: playback finished, text messages,
 * errors with a code and a flag saying whether the stream had started, loading errors, buffered
 * content gained or lost, back and forward availability, classifications, approximate live
 * commercial breaks and audio changes. Only the finished and message callbacks take a non-null
 * analyzer.
 */
package com.miravo.clip.audio

import com.miravo.clip.mfcc.TypeClassifier
import org.json.JSONObject

interface IStreamAnalyzerListener {
    fun streamAnalyzerHasFinishedPlaying(analyzer: StreamAnalyzer)
    fun streamAnalyzerMessage(analyzer: StreamAnalyzer, message: String?)
    fun streamAnalyzerError(analyzer: StreamAnalyzer?, errorCode: Int, message: String?, streamStartedSuccessfully: Boolean)
    fun streamAnalyzerLoadingError(analyzer: StreamAnalyzer?)
    /**
     * Overloaded: this one reports lag in seconds, and the next one passes a JSONObject.
     */
    fun streamAnalyzerAudioChanged(analyzer: StreamAnalyzer?, secondsBehindLive: Long)
    fun streamAnalyzerAudioChanged(analyzer: StreamAnalyzer?, audio: JSONObject?)
    fun streamAnalyzerClassification(analyzer: StreamAnalyzer?, classifications: List<TypeClassifier.Recognition?>?)
    fun streamAnalyzerApproximateLiveCommercialBreakDetected(analyzer: StreamAnalyzer?)
    fun streamAnalyzerHasBufferedContent(analyzer: StreamAnalyzer?)
    fun streamAnalyzerLostBufferedContent(analyzer: StreamAnalyzer?)
    fun streamAnalyzerCanGoBack(analyzer: StreamAnalyzer?, canGoBack: Boolean)
    fun streamAnalyzerCanGoForward(analyzer: StreamAnalyzer?, canGoForward: Boolean)
}
