/*
 * Private extension that only delegates to MainActivity.loadBookmarkedStations and adds nothing
 * else.
 */
package com.miravo.cfr.activity

private fun MainActivity.loadBookmarkedStationsFirst()
{
    loadBookmarkedStations()
}
