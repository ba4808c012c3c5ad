/*
 * Eleven link types with lowercase strings; X maps to the single letter x, and multiword names use
 * underscores.
 */
package com.miravo.clip.analytics.utility.remote.model.faidr

enum class LinkTypeValue(val firebaseValue: String) {
    INSTAGRAM("instagram"),
    FACEBOOK("facebook"),
    TIKTOK("tiktok"),
    YOUTUBE("youtube"),
    X("x"),
    THREADS("threads"),
    SPOTIFY("spotify"),
    APPLE_MUSIC("apple_music"),
    AMAZON_MUSIC("amazon_music"),
    SOUNDCLOUD("soundcloud"),
    BANDCAMP("bandcamp")
}
