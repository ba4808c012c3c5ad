/*
 * Runs a hidden WebView that loads a polling page for a set of genres and turns the page's
 * navigations to "clip-api:" URLs into topic callbacks. The constructor creates the WebView on the
 * UI thread, with JavaScript and DOM storage on, and loads a blank page. pollGenres later builds
 * the polling URL and loads it, also on the UI thread. BaseWebViewClient intercepts each
 * navigation: custom URLs are parsed into a command and decoded arguments, built into a
 * TopicUpdate or TopicReset and passed to the ITopicPollingCallback, while other URLs load
 * normally. mInitialURL records the URL being shown, so repeated polls of the same URL do not
 * reload it.
 */
package com.miravo.clip.utility.remote.unsolicited

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.unsolicited.topics.TopicReset
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate

import java.net.URLEncoder
import java.util.Locale

class TopicPolling {

    /**
     * URL last passed to loadURL; it stays null while the blank page is showing.
     */
    private var mInitialURL: String? = null
    private var mWebView: WebView? = null
    private var mContext: Activity? = null
    private var mTopicPollingCallback: ITopicPollingCallback? = null

    /**
     * Reachable only through the public constructor, which needs both the activity and the
     * callback.
     */
    private constructor()

    constructor(context: Activity, topicPollingCallback: ITopicPollingCallback) : this() {
        mContext = context
        mTopicPollingCallback = topicPollingCallback
        initialize()
    }

    private fun initialize() {
        // A WebView has to be created and used on the UI thread, so setup is posted there.
        mContext!!.runOnUiThread {
            mWebView = WebView(mContext!!).apply {
                settings.javaScriptEnabled = true
                settings.pluginState = WebSettings.PluginState.ON
                settings.cacheMode = WebSettings.LOAD_DEFAULT
                settings.domStorageEnabled = true
                webViewClient = BaseWebViewClient()
            }
            loadURL(null)
        }
    }

    private fun isCustomURL(url: String): Boolean {
        return url
            .lowercase(Locale.getDefault())
            .trim { it <= ' ' }
            .startsWith(CUSTOM_URL)
    }

    private fun loadURL(url: String?) {
        try {
            // Reloads unless the same non-null URL is already loaded. Polling "rock" twice leaves
            // the second call with nothing to do, while a null URL always stops the page, clears
            // its history and shows the blank page.
            if (mInitialURL == null ||
                url == null ||
                mInitialURL != url
            ) {
                mWebView!!.stopLoading()
                mWebView!!.clearHistory()
                mInitialURL = url
                if (url != null) {
                    mWebView!!.loadUrl(mInitialURL!!)
                } else {
                    mWebView!!.loadUrl(BLANK_URL)
                }
            }
        } catch (e: Exception) { /** Ignore  */
        }
    }

    private fun initializePollGenresURL(genres: String?): String? {
        // Null or empty genres give a null URL, which loadURL turns into the blank page in place
        // of the polling page.
        if (genres == null || genres.isEmpty()) return null
        return try {
            // Fills GENRES_URL's three placeholders in order with the URL-encoded genres, "0" for
            // seconds_to_next_poll and the device id; any exception while building yields null.
            String.format(
                GENRES_URL,
                URLEncoder.encode(genres, "UTF-8"),
                URLEncoder.encode("0", "UTF-8"),
                URLEncoder.encode(Preferences.GetDeviceId(), "UTF-8")
            )
        } catch (e: Exception) {
            null
        }
    }

    fun pollGenres(genres: String?) {
        // The URL is built and loaded on the UI thread, so callers may use any thread.
        mContext!!.runOnUiThread { loadURL(initializePollGenresURL(genres)) }
    }

    /**
     * Each forwarder skips the call when no callback is set.
     */
    private fun onTopicPreset(topic: TopicUpdate) {
        if (mTopicPollingCallback != null) {
            mTopicPollingCallback!!.onTopicPreset(topic)
        }
    }

    private fun onTopicReset(topic: TopicReset) {
        if (mTopicPollingCallback != null) {
            mTopicPollingCallback!!.onTopicReset(topic)
        }
    }

    private fun onTopicSoftReset(topic: TopicReset) {
        if (mTopicPollingCallback != null) {
            mTopicPollingCallback!!.onTopicSoftReset(topic)
        }
    }

    private fun onTopicUnset(topic: TopicReset) {
        if (mTopicPollingCallback != null) {
            mTopicPollingCallback!!.onTopicUnset(topic)
        }
    }

    private fun onTopicUpdated(topic: TopicUpdate) {
        if (mTopicPollingCallback != null) {
            mTopicPollingCallback!!.onTopicUpdated(topic)
        }
    }

    private fun loadCustomURL(url: String): Boolean {
        // Network.ParseURLCommand supplies the command name; a name matching none of the five
        // constants dispatches nothing.
        when (Network.ParseURLCommand(url)) {
            CUSTOM_URL_TOPIC_RESET -> customUrlTopicReset(url)
            CUSTOM_URL_TOPIC_UNSET -> setCustomUrlTopicUnset(url)
            CUSTOM_URL_TOPIC_SOFT_RESET -> customUrlTopicSoftReset(url)
            CUSTOM_URL_TOPIC_PRESET -> setCustomUrlTopicPreset(url)
            CUSTOM_URL_TOPIC_UPDATED -> customURLTopicUpdated(url)
        }
        // Always true, so the WebView does not load the URL itself after the command has been
        // dispatched.
        return true
    }

    /**
     * Builds a TopicUpdate from the decoded query arguments. Fields the URL does not carry are
     * passed as null or false. commercial_free is true only for the text "true" in any case, so a
     * missing value gives false.
     */
    private fun setCustomUrlTopicPreset(url: String) {
        val arguments = Network.ParseAndDecodeURLArguments(url)
        onTopicPreset(
            TopicUpdate(
                arguments["domain"],
                arguments["level"],
                arguments["code"],
                arguments["commercial_free"].toBoolean(),
                null,
                arguments["start_time"],
                null,
                arguments["end_time"],
                false,
                arguments["key"],
                arguments["value"],
                arguments["audio_id"],
                null,
                false,
                arguments["playlist_id"]
            )
        )
    }

    /**
     * Reset, soft reset and unset build the same TopicReset from code, times, key, value, audio_id
     * and playlist_id; only the callback they reach differs.
     */
    private fun customUrlTopicReset(url: String) {
        val arguments = Network.ParseAndDecodeURLArguments(url)
        onTopicReset(
            TopicReset(
                arguments["code"],
                arguments["start_time"],
                arguments["end_time"],
                false,
                arguments["key"],
                arguments["value"],
                arguments["audio_id"],
                arguments["playlist_id"]
            )
        )
    }

    private fun customUrlTopicSoftReset(url: String) {
        val arguments = Network.ParseAndDecodeURLArguments(url)
        onTopicSoftReset(
            TopicReset(
                arguments["code"],
                arguments["start_time"],
                arguments["end_time"],
                false,
                arguments["key"],
                arguments["value"],
                arguments["audio_id"],
                arguments["playlist_id"]
            )
        )
    }

    private fun setCustomUrlTopicUnset(url: String) {
        val arguments = Network.ParseAndDecodeURLArguments(url)
        onTopicUnset(
            TopicReset(
                arguments["code"],
                arguments["start_time"],
                arguments["end_time"],
                false,
                arguments["key"],
                arguments["value"],
                arguments["audio_id"],
                arguments["playlist_id"]
            )
        )
    }

    /**
     * Builds exactly the TopicUpdate that preset builds, but reports it as an update.
     */
    private fun customURLTopicUpdated(url: String) {
        val arguments = Network.ParseAndDecodeURLArguments(url)
        onTopicUpdated(
            TopicUpdate(
                arguments["domain"],
                arguments["level"],
                arguments["code"],
                arguments["commercial_free"].toBoolean(),
                null,
                arguments["start_time"],
                null,
                arguments["end_time"],
                false,
                arguments["key"],
                arguments["value"],
                arguments["audio_id"],
                null,
                false,
                arguments["playlist_id"]
            )
        )
    }

    /**
     * Apart from URL interception, each override only defers to the default WebViewClient
     * behaviour.
     */
    private inner class BaseWebViewClient : WebViewClient() {

        @Suppress("OVERRIDE_DEPRECATION")
        override fun onReceivedError(
            webview: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(webview, errorCode, description, failingUrl)
        }

        override fun onReceivedSslError(webview: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(webview, handler, error)
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(webview: WebView?, url: String): Boolean {
            // Returning false lets the WebView load ordinary URLs itself.
            return if (isCustomURL(url)) {
                loadCustomURL(url)
            } else false
        }

        override fun onPageStarted(webview: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webview, url, favicon)
        }

        override fun onPageFinished(webview: WebView?, url: String?) {
            super.onPageFinished(webview, url)
        }
    }

    companion object {
        /**
         * Compared against the lowercased, trimmed URL, so it must stay lowercase.
         */
        private const val CUSTOM_URL = "clip-api:"
        private const val CUSTOM_URL_TOPIC_RESET = "topic-reset"
        private const val CUSTOM_URL_TOPIC_PRESET = "topic-preset"
        private const val CUSTOM_URL_TOPIC_UNSET = "topic-unset"
        private const val CUSTOM_URL_TOPIC_UPDATED = "topic-updated"
        private const val CUSTOM_URL_TOPIC_SOFT_RESET = "topic-soft-reset"
        private const val BLANK_URL = "about:blank"
        private const val GENRES_URL = "https://cms.example/mobile/stream/poll?station_code=EXAMPLE-FM&topics=%s&seconds_to_next_poll=%s&device_id=%s"
    }
}
