/*
 * Maps a podcast RSS feed, parsed as XML by TikXml, into nested data classes: InitialResponse
 * holds the channel element, whose title, description and repeated item elements fill
 * ChannelObject. Episode and the two attribute holders it references are Parcelable through
 * Parcelize, so parsed episodes can be passed in Android Bundles.
 */
package com.miravo.cfr.utility.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import kotlinx.parcelize.Parcelize

class EpisodeResponse {

    @Xml
    data class InitialResponse(
        @Element(name = "channel")
        val channel: ChannelObject
    )

    @Xml
    data class ChannelObject(
        @PropertyElement(name = "title")
        val podCastTitle: String,

        @PropertyElement(name = "description")
        val podcastDescription: String,

        @Element(name = "item")
        val episodes: List<Episode>
    )

    /**
     * guid, title and pubDate are declared non-null; the other five properties are nullable, so
     * items lacking those elements can still be represented.
     */
    @Parcelize
    @Xml
    data class Episode(
        @PropertyElement(name = "guid")
        val guid: String,

        @PropertyElement(name = "title")
        val title: String,

        @PropertyElement(name = "description")
        val description: String?,

        @PropertyElement(name = "pubDate")
        val pubDate: String,

        @PropertyElement(name = "itunes:duration")
        val duration: String?,

        @PropertyElement(name = "link")
        val link: String?,

        @Element(name = "enclosure")
        val contentUrl: EpisodeUrl?,

        @Element(name = "itunes:image")
        val imageUrl: ImageUrl?
    ) : Parcelable

    @Parcelize
    @Xml
    data class EpisodeUrl(
        @Attribute(name = "url")
        val url: String
    ) : Parcelable

    /**
     * The itunes:image element keeps its address in an href attribute, stored here as url.
     */
    @Parcelize
    @Xml
    data class ImageUrl(
        @Attribute(name = "href")
        val url: String
    ) : Parcelable

}
