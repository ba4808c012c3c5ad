/*
 * Reads an RSS podcast feed from a stream with an XML pull parser and turns each item element into
 * a JSONObject of episode fields stored under fixed string keys. A single forward loop walks the
 * parser events. Inside an item, it fills the current object and holds description, duration and
 * image until the item closes. Outside an item, it records channel-level description and artwork,
 * which serve as fallbacks for later items. Only items with an episode URL are returned, and a
 * parse failure stops the walk but keeps the episodes already collected.
 */
package com.miravo.clip.utility.remote.model.adapter

import java.io.InputStream
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Supplies the parsing entry point of IPodcastAdapter; the getAttributes and FormatPubDateToLocal
 * helpers used below come from the PodcastAdapter base class.
 */
class iTunesPodcastAdapter : PodcastAdapter(), IPodcastAdapter {

    /**
     * Returns a new list on every call; a null stream gives an empty list, and a stream that fails
     * partway gives only the items completed before the failure.
     */
    override fun parsePodcasts(rawPodcasts: InputStream?): List<JSONObject> {
        val podcasts = ArrayList<JSONObject>()
        // Channel values persist across items as fallbacks, so they reach only items that close
        // after the channel element holding them has been read.
        var channelDescription: String? = null
        var channelImage: String? = null
        try {
            if(rawPodcasts != null) {
                val factory = XmlPullParserFactory.newInstance()
                val parser = factory.newPullParser()
                parser.setInput(rawPodcasts, "UTF-8")
                val itemTag = "item"
                val titleTag = "title"
                val descriptionTag = "description"
                val dateTag = "pubDate"
                val guidTag = "guid"
                val enclosureTag = "enclosure"
                val durationTag = "itunes:duration"
                val summaryTag = "itunes:summary"
                val imageTag = "image"
                // Non-null only between an item's start and end tags, which is how the branches
                // below tell an episode tag from a channel tag.
                var podcast: JSONObject? = null
                // These three are held back so precedence and channel fallbacks can be applied
                // once, at the item's end tag; each is reset after being written so it cannot leak
                // into the next item.
                var description: String? = null
                var image: String? = null
                var duration: String? = null
                var eventType = parser.eventType
                // Tag names are compared case-insensitively; prefixed names such as
                // itunes:duration match only when the parser reports the prefix as part of the
                // name, as it does with namespace processing off.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG &&
                        itemTag.equals(parser.name, true)
                    ) {
                        podcast = JSONObject()
                    } else if (eventType == XmlPullParser.END_TAG && itemTag.equals(
                            parser.name,
                            true
                        ) &&
                        podcast != null
                    ) {
                        // The episode's own description wins over the channel one; an item with
                        // neither gets no description key.
                        if (description != null) {
                            podcast.put(
                                "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_DESCRIPTION",
                                description
                            )
                            description = null
                        } else if (channelDescription != null) {
                            podcast.put(
                                "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_DESCRIPTION",
                                channelDescription
                            )
                        }
                        if (duration != null) {
                            podcast.put(
                                "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_DURATION",
                                duration
                            )
                            duration = null
                        }
                        if (image != null) {
                            podcast.put(
                                "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_IMAGE",
                                image
                            )
                            image = null
                        } else if (channelImage != null) {
                            podcast.put(
                                "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_IMAGE",
                                channelImage
                            )
                        }
                        // Only episodes with a playable URL are kept
                        if (podcast.has("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL")) {
                            podcasts.add(podcast)
                        }
                        // Clearing the object makes later tags count as channel tags until the
                        // next item starts.
                        podcast = null
                    } else if (eventType == XmlPullParser.START_TAG && podcast != null) {
                        // nextText consumes the element's text and leaves the parser on its end
                        // tag, so the main loop's next() continues after the element.
                        if (titleTag.equals(parser.name, true)) {
                            podcast.put(
                                "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_TITLE",
                                parser.nextText()
                            )
                        } else if (dateTag.equals(
                                parser.name,
                                true
                            )
                        ) {
                            val pubDate = parser.nextText()
                            // The raw date and a subtitle derived from it by FormatPubDateToLocal
                            // are written together.
                            if (pubDate != null) {
                                podcast.put(
                                    "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_PUB_DATE",
                                    pubDate
                                )
                                podcast.put(
                                    "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_SUBTITLE",
                                    FormatPubDateToLocal(pubDate, false)
                                )
                            }
                        } else if (guidTag.equals(
                                parser.name,
                                true
                            )
                        ) {
                            // Attributes must be read before nextText, because nextText moves the
                            // parser off the start tag.
                            val attributes = getAttributes(parser)
                            val guid = parser.nextText()
                            if (guid != null && guid.isNotEmpty()) {
                                if (!attributes.isNullOrEmpty() && attributes.containsKey("isPermaLink") && attributes["isPermaLink"].toBoolean() &&
                                    guid.startsWith("http")
                                ) {
                                    podcast.put(
                                        "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL",
                                        guid
                                    )
                                }
                                podcast.put(
                                    "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_GUID",
                                    guid
                                )
                            }
                        } else if (enclosureTag.equals(
                                parser.name,
                                true
                            )
                        ) {
                            val attributes = getAttributes(parser)
                            if (!attributes.isNullOrEmpty() && attributes.containsKey("url")) {
                                val url = attributes["url"]
                                if (url != null && url.isNotEmpty()) {
                                    if (url.startsWith("http")) {
                                        val cleanUrl = url.replace(" ".toRegex(), "+")
                                        podcast.put(
                                            "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_URL",
                                            cleanUrl
                                        )
                                        // The cleaned enclosure URL doubles as the identifier only
                                        // when no guid has been seen yet in this item.
                                        if (!podcast.has("com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_GUID")) {
                                            podcast.put(
                                                "com.auddia.vodacast.adapter.PodcastAdapter.EPISODE_GUID",
                                                cleanUrl
                                            )
                                        }
                                    }
                                }
                            }
                        } else if (summaryTag.equals(
                                parser.name,
                                true
                            )
                        ) {
                            // Trimming with it <= ' ' strips spaces and control characters at both
                            // ends, and whitespace-only text becomes null so fallbacks still
                            // apply. A summary always replaces any held description, so it wins
                            // whether it comes before or after description.
                            description = parser.nextText().trim { it <= ' ' }
                            if (description.isEmpty()) {
                                description = null
                            }
                        } else if (descriptionTag.equals(
                                parser.name,
                                true
                            )
                        ) {
                            // A plain description is taken only when no summary or earlier
                            // description is being held.
                            if (description == null) {
                                description = parser.nextText().trim { it <= ' ' }
                                if (description.isEmpty()) {
                                    description = null
                                }
                            }
                        } else if (durationTag.equals(
                                parser.name,
                                true
                            )
                        ) {
                            duration = parser.nextText().trim { it <= ' ' }
                            if (duration.isEmpty()) {
                                duration = null
                            }
                        } else if ("itunes:image".equals(
                                parser.name,
                                true
                            )
                        ) {
                            val attributes = getAttributes(parser)
                            if (!attributes.isNullOrEmpty() && attributes.containsKey("href")) {
                                val `val` = attributes["href"]
                                // Only hrefs starting with http are accepted; anything else leaves
                                // the held image unchanged.
                                if (`val` != null && `val`.isNotEmpty() &&
                                    `val`.startsWith("http") &&
                                    "false" != `val`
                                ) {
                                    image = `val`.trim { it <= ' ' }
                                    if (image!!.isEmpty()) {
                                        image = null
                                    }
                                }
                            }
                        } else if (imageTag.equals(
                                parser.name,
                                true
                            )
                        ) {
                            // Reads ahead inside the image element until a non-blank url child is
                            // found or the closing image tag arrives, and break leaves only this
                            // while loop. The loop runs only while no image is held, so an earlier
                            // itunes:image keeps priority, whereas a later itunes:image overwrites
                            // this url.
                            while (image == null) {
                                when (parser.next()) {
                                    XmlPullParser.START_TAG -> if ("url".equals(
                                            parser.name,
                                            true
                                        )
                                    ) {
                                        image = parser.nextText().trim { it <= ' ' }
                                        if (image!!.isEmpty()) {
                                            image = null
                                        }
                                    }

                                    XmlPullParser.END_TAG -> if (imageTag.equals(
                                            parser.name,
                                            true
                                        )
                                    ) {
                                        break
                                    }
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.START_TAG && summaryTag.equals(parser.name, true)) {
                        // Outside an item the same precedence holds for channel text: a summary
                        // overwrites, and a description only fills an empty slot.
                        channelDescription = parser.nextText().trim { it <= ' ' }
                        if (channelDescription.isEmpty()) {
                            channelDescription = null
                        }
                    } else if (eventType == XmlPullParser.START_TAG && descriptionTag.equals(
                            parser.name,
                            true
                        )
                    ) {
                        if (channelDescription == null) {
                            channelDescription = parser.nextText().trim { it <= ' ' }
                            if (channelDescription.isEmpty()) {
                                channelDescription = null
                            }
                        }
                    } else if (eventType == XmlPullParser.START_TAG && "itunes:image".equals(
                            parser.name,
                            true
                        )
                    ) {
                        // Channel artwork comes from the itunes:image href and passes the same
                        // http filter as episode images.
                        val attributes = getAttributes(parser)
                        if (!attributes.isNullOrEmpty() && attributes.containsKey("href")) {
                            val `val` = attributes["href"]
                            if (`val` != null && `val`.isNotEmpty() &&
                                `val`.startsWith("http") &&
                                "false" != `val`
                            ) {
                                channelImage = `val`.trim { it <= ' ' }
                                if (channelImage.isEmpty()) {
                                    channelImage = null
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.START_TAG && imageTag.equals(
                            parser.name,
                            true
                        )
                    ) {
                        // Same read-ahead as the episode image, here filling the channel fallback.
                        while (channelImage == null) {
                            when (parser.next()) {
                                XmlPullParser.START_TAG -> if ("url".equals(
                                        parser.name,
                                        true
                                    )
                                ) {
                                    channelImage = parser.nextText().trim { it <= ' ' }
                                    if (channelImage.isEmpty()) {
                                        channelImage = null
                                    }
                                }

                                XmlPullParser.END_TAG -> if (imageTag.equals(
                                        parser.name,
                                        true
                                    )
                                ) {
                                    break
                                }
                            }
                        }
                    }
                    // Advances one event; branches that called nextText or read ahead have already
                    // moved the parser, so this steps past the tag where they stopped.
                    eventType = parser.next()
                }
            }
        } catch (e: Exception) {
            // Any parse or I/O failure ends parsing; the stack trace is printed and the partial
            // list is returned.
            e.printStackTrace()
        }
        return podcasts
    }
}
