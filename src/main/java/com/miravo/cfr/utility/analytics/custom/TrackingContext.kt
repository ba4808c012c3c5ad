/*
 * Supplies the context that track builds payloads from; artistId stays mutable and timestamps come
 * from timestampProvider.
 */
package com.miravo.cfr.utility.analytics.custom

data class TrackingContext(
    var artistId: Long? = 0,
    val entryPoint: String? = "discovr_directory",
    val sourceContext: String? = "artist_profile",
    val timestampProvider: () -> Long = { System.currentTimeMillis() }
)
