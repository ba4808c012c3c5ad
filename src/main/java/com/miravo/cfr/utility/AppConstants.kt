package com.miravo.cfr.utility

/**
 * Values shared by several screens.
 */
object AppConstants {

    /** Station format ids that count as news ("News & Talk" in the format list). */
    val STATION_FORMAT_TYPES_NEWS = listOf("NEWS_TALK")
}
