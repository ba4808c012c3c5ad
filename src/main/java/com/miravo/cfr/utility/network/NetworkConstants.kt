package com.miravo.cfr.utility.network

/**
 * The one backend setting. The system property [BACKEND_PROPERTY] (a URL ending in "/") points the
 * whole app at one server; without it the radio API is [DEFAULT_BASE_URL] and every other client
 * keeps the host written at its call site.
 */
object NetworkConstants {

    const val BACKEND_PROPERTY = "cfr.backend.url"
    private const val DEFAULT_BASE_URL = "https://api.example/"

    /**
     * Read on every access, so a value set before a client is built applies to that client.
     */
    val baseUrl: String
        @JvmName("baseUrl") get() = System.getProperty(BACKEND_PROPERTY) ?: DEFAULT_BASE_URL

    /**
     * The home screen's hero cards are catalog 1 ("1" is the relative path the client asks for).
     */
    val heroCardsBaseUrl: String
        get() = baseUrl + "catalogs/"

    fun getBaseUrl(): String = baseUrl

    /**
     * With the setting present, replaces the scheme and host of [url] (http, https, ws or wss)
     * with the setting and keeps its path and query; without it, returns [url] unchanged.
     */
    fun rebase(url: String): String {
        val backend = System.getProperty(BACKEND_PROPERTY) ?: return url
        if (url.startsWith(backend)) return url
        return backend + url.replaceFirst(Regex("^[a-zA-Z]+://[^/]*/?"), "")
    }
}
