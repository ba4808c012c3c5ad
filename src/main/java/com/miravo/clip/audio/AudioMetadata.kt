/*
 * Turns an ExoPlayer MediaMetadata into a small string map with fixed keys, read through nullable
 * getters. Parse reads the title one of three ways. With an artist set, an "Artist - Song" title
 * is split; otherwise the artist, album and title are copied as they are. Without an artist, a
 * title containing commas is read as key=value pairs, and otherwise it is split on " - ".
 * Alternate key spellings are folded into the canonical keys, and a title that fits none of these
 * leaves the map empty.
 */
package com.miravo.clip.audio

import android.text.TextUtils
import android.util.ArrayMap
import com.google.android.exoplayer2.MediaMetadata

/** Metadata parsed from an ExoPlayer [MediaMetadata]. */
class AudioMetadata private constructor(private val map: ArrayMap<String, String>) {

    /**
     * Gets the raw metadata map (same keys as [MetadataKeys]).
     */
    fun get(): ArrayMap<String, String> = map

    /** Returns the value for the given key, or null if not present. */
    private operator fun get(key: String): String? = map[key]

    /**
     * Each getter returns null when parsing did not set that key; for example, a split "Artist -
     * Song" title leaves album and title null.
     */
    val artist: String? get() = get(MetadataKeys.ARTIST)
    val album: String? get() = get(MetadataKeys.ALBUM)
    val song: String? get() = get(MetadataKeys.SONG)
    val title: String? get() = get(MetadataKeys.TITLE)
    val audioId: String? get() = get(MetadataKeys.AUDIOID)
    val imageUrl: String? get() = get(MetadataKeys.IMAGEURL)
    val lyricsUrl: String? get() = get(MetadataKeys.LYRICSURL)
    val nextTrack: String? get() = get(MetadataKeys.NEXTTRACK)
    val songSpot: String? get() = get(MetadataKeys.SONGSPOT)

    /** Number of key-value pairs in the metadata. */
    fun size(): Int = map.size

    /** Keys of the metadata map. */
    private object MetadataKeys {
        const val ARTIST = "artist"
        const val ALBUM = "album"
        const val SONG = "song"
        const val TITLE = "title"
        const val AUDIOID = "audioId"
        const val IMAGEURL = "imageUrl"
        const val LYRICSURL = "lyricsUrl"
        const val NEXTTRACK = "nextTrack"
        const val SONGSPOT = "songSpot"
        /** Alternate key spellings accepted when parsing */
        const val AUDIO_ID = "audio_id"
        const val IMAGE_URL = "image_url"
        const val SONG_SPOT = "song_spot"
    }

    override fun toString(): String = map.toString()

    companion object {
        /**
         * Parses [MediaMetadata] into an [AudioMetadata].
         * Handles comma-separated "key=value" title when artist is empty.
         */
        @JvmStatic
        fun Parse(mediaMetadata: MediaMetadata): AudioMetadata {
            val aMetadata = ArrayMap<String, String>()
            // Any exception ends parsing, and the entries added so far are still returned.
            try {
                val title = mediaMetadata.title
                val artist = mediaMetadata.artist
                val album = mediaMetadata.albumTitle

                if (!TextUtils.isEmpty(title)) {
                    val titleString = title.toString()

                    if (!TextUtils.isEmpty(artist)) {
                        // With an artist present, a " - " in the title takes precedence and the
                        // metadata artist and album are ignored. A title like "Artist - " keeps
                        // only one part once trailing empties are dropped, so it adds nothing.
                        if (titleString.contains(" - ")) {
                            addArtistAndSongToMap(aMetadata, titleString)
                        } else {
                            aMetadata[MetadataKeys.ARTIST] = artist.toString()

                            if (!TextUtils.isEmpty(album)) {
                                aMetadata[MetadataKeys.ALBUM] = album.toString()
                            }

                            aMetadata[MetadataKeys.SONG] = titleString
                        }
                    } else {
                        // Without an artist, the title may carry "key=value" pairs or "Artist - Song".
                        if (titleString.contains(",")) {
                            // Commas win over " - ": "A - B, live" takes this path, and because
                            // neither piece contains "=", nothing is added.
                            handleCommaSeparatedTitle(aMetadata, titleString)
                        } else if (titleString.contains(" - ")) {
                            addArtistAndSongToMap(aMetadata, titleString)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
            }

            return AudioMetadata(aMetadata)
        }

        /**
         * Parse "key=value,key=value,..." into the metadata map.
         */
        private fun handleCommaSeparatedTitle(aMetadata: ArrayMap<String, String>, titleString: String) {
            val splitSongInformationStrings = if (titleString.isNotEmpty()) {
                // Trailing empty pieces are dropped, so "artist=X,title=Y,," yields two pieces;
                // empty pieces in the middle stay and are skipped below. A comma inside a value
                // also splits it.
                titleString.split(",").run { take(indexOfLast { it.isNotEmpty() } + 1) }
            } else {
                emptyList()
            }.toTypedArray()

            for (i in splitSongInformationStrings.indices) {
                val keyValuePair = if (splitSongInformationStrings[i].isNotEmpty()) {
                    // Splitting at the first "=" only lets values keep their own "=", so
                    // "imageUrl=a?b=c" gives ["imageUrl", "a?b=c"]; "artist=" loses its empty
                    // value and leaves one part.
                    splitSongInformationStrings[i].replaceFirst("=".toRegex(), ":=:").split(":=:").run {
                        take(indexOfLast { it.isNotEmpty() } + 1)
                    }
                } else {
                    emptyList()
                }.toTypedArray()

                // A piece with no "=", with an empty value, or with ":=:" in the value does not
                // give exactly two parts and is skipped.
                if (keyValuePair.size == 2) {
                    val key = keyValuePair[0].trim { it <= ' ' }
                    // Quotes are removed anywhere in the value, and spaces and control characters
                    // are trimmed, so ` title="Hey"` gives the key "title" and the value "Hey".
                    val value = keyValuePair[1].replace("\"".toRegex(), "").trim { it <= ' ' }
                    // Keys match case-sensitively, unknown keys are dropped, and a repeated key
                    // keeps its last value.
                    when (key) {
                        MetadataKeys.ARTIST -> aMetadata[MetadataKeys.ARTIST] = value
                        MetadataKeys.ALBUM -> aMetadata[MetadataKeys.ALBUM] = value
                        // A title entry fills both song and title.
                        MetadataKeys.TITLE -> {
                            aMetadata[MetadataKeys.SONG] = value
                            aMetadata[MetadataKeys.TITLE] = value
                        }
                        MetadataKeys.AUDIOID, MetadataKeys.AUDIO_ID ->
                            aMetadata[MetadataKeys.AUDIOID] = value
                        MetadataKeys.IMAGEURL, MetadataKeys.IMAGE_URL ->
                            aMetadata[MetadataKeys.IMAGEURL] = value
                        MetadataKeys.LYRICSURL ->
                            aMetadata[MetadataKeys.LYRICSURL] = value
                        MetadataKeys.NEXTTRACK ->
                            aMetadata[MetadataKeys.NEXTTRACK] = value
                        MetadataKeys.SONGSPOT, MetadataKeys.SONG_SPOT ->
                            aMetadata[MetadataKeys.SONGSPOT] = value
                    }
                }
            }
        }

        /**
         * Parse "Artist - Song" into artist and song entries.
         */
        private fun addArtistAndSongToMap(
            aMetadata: ArrayMap<String, String>,
            titleString: String
        ) {
            val artistSongStrings = if (titleString.isNotEmpty()) {
                // Only the first two pieces are used, so "A - B - C" gives artist "A" and song
                // "B".
                titleString.split(" - ").run { take(indexOfLast { it.isNotEmpty() } + 1) }
            } else {
                emptyList()
            }.toTypedArray()

            if (artistSongStrings.size >= 2) {
                aMetadata[MetadataKeys.ARTIST] = artistSongStrings[0].trim { it <= ' ' }
                aMetadata[MetadataKeys.SONG] = artistSongStrings[1].trim { it <= ' ' }
            }
        }
    }
}
