package com.miravo.cfr.fragment.search

import android.graphics.drawable.Drawable

/**
 * Represents a browsable item on the search page: special items
 * (Radio Near You, Discovr Artists), station formats and podcast categories.
 */
sealed class SearchBrowseItem {

    /**
     * Special items carry fixed ids and titles; station formats and podcast categories get theirs
     * from the caller.
     */
    abstract val id: String
    abstract val title: String
    abstract val imageUrl: String?
    abstract val backgroundDrawable: Drawable?

    /** A podcast category row (PODCAST by default). */
    data class PodcastCategory(
        override val id: String,
        override val title: String,
        val categoryName: String,
        override val imageUrl: String?,
        override val backgroundDrawable: Drawable?,
        val scope: SearchScope = SearchScope.PODCASTS
    ) : SearchBrowseItem()

    /** Static feature items with fixed ids and titles. */
    sealed class Special(
        override val id: String,
        override val title: String,
        override val imageUrl: String?,
        override val backgroundDrawable: Drawable?
    ) : SearchBrowseItem() {
        // Narrows imageUrl to non-null with a default asset, so this item always has an image URL;
        // InYourArea defaults to none.
        data class DiscovrArtists(
            override val imageUrl: String = "https://storage.googleapis.com/cfr-assets/v3/formats/adult_hits.png",
            override val backgroundDrawable: Drawable? = null
        ) : Special(
            id = "DISCOVR_ARTISTS",
            title = "New! Discovr Artists",
            imageUrl = imageUrl,
            backgroundDrawable = backgroundDrawable
        )

        // Both Special data classes compare only imageUrl and backgroundDrawable, since id and
        // title are constants passed to the parent.
        data class InYourArea(
            override val imageUrl: String? = null,
            override val backgroundDrawable: Drawable? = null
        ) : Special(
            id = "IN_YOUR_AREA",
            title = "Radio Near You",
            imageUrl = imageUrl,
            backgroundDrawable = backgroundDrawable
        )
    }

    /** A station format row (AMFM by default). */
    data class StationFormat(
        override val id: String,
        override val title: String,
        val formatId: String,
        val formatName: String,
        override val imageUrl: String?,
        override val backgroundDrawable: Drawable?,
        val scope: SearchScope = SearchScope.AMFM
    ) : SearchBrowseItem()
}
