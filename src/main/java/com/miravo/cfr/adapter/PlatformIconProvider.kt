/*
 * Maps platform ids from the backend to local drawable icons. Any unknown, null or blank id
 * resolves to FALLBACK, so the caller always gets a usable icon.
 */
package com.miravo.cfr.adapter

import com.miravo.cfr.R

enum class PlatformIconProvider(val id: String, val iconRes: Int) {
    SPOTIFY("spotify", R.drawable.spotify),
    APPLE_MUSIC("apple_music", R.drawable.apple_music),
    AMAZON_MUSIC("amazon_music", R.drawable.amazon_music),
    YOUTUBE("youtube", R.drawable.youtube_music),
    SOUNDCLOUD("soundcloud", R.drawable.soundcloud),

    INSTAGRAM("instagram", R.drawable.instagram),
    FACEBOOK("facebook", R.drawable.facebook),
    TIKTOK("tiktok", R.drawable.tiktok),
    X_URL("x_url", R.drawable.x_logo),
    THREADS("threads", R.drawable.threads),

    FALLBACK("fallback", R.drawable.fallback_icon);

    companion object {
        /**
         * Convert 'platform_id' from backend into correct local icon. Never returns null.
         */
        fun fromId(platformId: String?): PlatformIconProvider {
            // A null id, an empty id, or an id of only whitespace gives FALLBACK.
            if (platformId.isNullOrBlank()) return FALLBACK

            // lowercases + strips surrounding whitespace
            val clean = platformId.lowercase().trim()

            // Linear search over all entries by exact id; for example, " Spotify " cleans to
            // "spotify" and matches SPOTIFY, while "fallback" itself matches FALLBACK.
            return PlatformIconProvider.entries.firstOrNull { it.id == clean }
                ?: FALLBACK
        }
    }
}
