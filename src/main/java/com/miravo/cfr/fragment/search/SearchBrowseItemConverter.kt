/*
 * Maps a SearchBrowseItem onto a SearchStaticModel for the search list: toSearchStaticModel picks
 * the genre from the item's subtype, uses the list position as the id and gets a bundled drawable
 * from getDefaultImageDrawable, which only the two Special items receive.
 */
package com.miravo.cfr.fragment.search

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat

import com.miravo.cfr.R

object SearchBrowseItemConverter {

    /**
     * Converts a browse item to a SearchStaticModel for the list.
     */
    fun toSearchStaticModel(
        context: Context,
        item: SearchBrowseItem,
        position: Int
    ): SearchStaticModel {
        // The when covers every subtype of the sealed hierarchy, so a new subtype without a branch
        // will not compile; InYourArea shares AMFM with station formats.
        val fragmentType = when (item) {
            is SearchBrowseItem.Special.DiscovrArtists -> SearchFragment.FAIDR
            is SearchBrowseItem.Special.InYourArea -> SearchFragment.AMFM
            is SearchBrowseItem.StationFormat -> SearchFragment.AMFM
            is SearchBrowseItem.PodcastCategory -> SearchFragment.PODCAST
        }

        // The id is the position, not item.id, so it shifts when the list order shifts; formatId
        // is null for every subtype except StationFormat.
        return SearchStaticModel(
            id = position,
            genre = fragmentType,
            title = item.title,
            img = getDefaultImageDrawable(context, item),
            background = item.backgroundDrawable,
            imageUrl = item.imageUrl,
            formatId = (item as? SearchBrowseItem.StationFormat)?.formatId
        )
    }

    /**
     * Default image drawable for the special items; null for all others.
     */
    private fun getDefaultImageDrawable(context: Context, item: SearchBrowseItem): Drawable? {
        // A null theme loads the drawable without resolving theme attributes.
        return when (item) {
            is SearchBrowseItem.Special.DiscovrArtists -> {
                ResourcesCompat.getDrawable(context.resources, R.drawable.img_hero_discover, null)
            }
            is SearchBrowseItem.Special.InYourArea -> {
                ResourcesCompat.getDrawable(context.resources, R.drawable.img_card_artist_home, null)
            }
            else -> null
        }
    }

    private fun getDefaultBackground(context: Context, position: Int): Drawable? {
        return null
    }
}
