package com.miravo.cfr.utility.analytics

/**
 * Constants for analytics event properties.
 */
object TrackingAnalyticsConstants {

    // Default values
    const val DEFAULT_ENTRY_POINT = "discovr_directory"
    /**
     * Fallback value for the source-context analytics property.
     */
    const val DEFAULT_SOURCE_CONTEXT = "artist_profile"
}
