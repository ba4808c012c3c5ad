/*
 * Models rows of an artist list: letter Header rows and Artist rows with mutable follow and
 * loading flags.
 */
package com.miravo.cfr.activity.discoverartist

open class DiscoverArtistListItem {
    data class Header(val letter: String) : DiscoverArtistListItem()
    data class Artist(val id: Long, val name: String, val pictureUrl: String?, var following: Int = 0, var loading: Boolean = false) : DiscoverArtistListItem()
}
