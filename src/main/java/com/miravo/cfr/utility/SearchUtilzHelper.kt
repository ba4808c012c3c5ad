/*
 * Builds the fixed set of search categories as SearchStaticModel entries, each pairing a
 * SearchFragment type constant and a title with a thumbnail drawable and a gradient background
 * drawable loaded from app resources. Both public methods run the same sequence of sixteen adds
 * and produce equal contents, so a change to one list has to be copied by hand into the other to
 * keep them matching. Nothing is cached: every call reads the resources again through the given
 * Context and returns a new ArrayList.
 */
package com.miravo.cfr.utility

import android.content.Context

import androidx.core.content.res.ResourcesCompat

import com.miravo.cfr.R
import com.miravo.cfr.fragment.search.SearchFragment
import com.miravo.cfr.fragment.search.SearchStaticModel

import java.util.ArrayList

/**
 * Holds no state, so one instance can serve any number of calls and the methods can be called in
 * any order; the only input is the Context whose resources supply the drawables.
 */
class SearchUtilzHelper {


    /**
     * Returns sixteen entries in the order they are added, which is alphabetical by title when
     * case is ignored: seven tagged AMFM, three FAIDR and six PODCAST. ResourcesCompat.getDrawable
     * is called with a null theme, so no theme is applied to the drawables, and its declared
     * result is nullable, so the model receives Drawable? values.
     */
    fun getDefaultSearchList(context: Context): List<SearchStaticModel>{
        // A local ArrayList is filled and returned as a read-only List type; each call gets its
        // own list.
        val categoryList= ArrayList<SearchStaticModel>()
        // Every entry passes 0 as the first argument; the second is the SearchFragment constant
        // that tags the entry, then the title, the thumbnail and the background.
        categoryList.add(
            SearchStaticModel(
                0, SearchFragment.AMFM, "Adult Contemporary",
                ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_adult_contemporary, null),
                ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_green, null)))

        // Entries tagged FAIDR are interleaved with the others rather than grouped, since position
        // follows the title, not the type.
        categoryList.add(SearchStaticModel(0, SearchFragment.FAIDR, "Alt of the Aughts",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_alt_aughts, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_blue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Alternative",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_alternative, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_redblue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "Comedy",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_comedy, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_red, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Country",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_country, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_blue, null)))

        // This title starts with a lowercase letter yet sits between Country and Fiction, keeping
        // the case-insensitive order; it has no dedicated thumbnail and uses thmb_default, as do
        // two later entries.
        categoryList.add(SearchStaticModel(0, SearchFragment.FAIDR, "faidr Rock Flashback with Simon",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_default, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_redblue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "Fiction",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_fiction, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_yellow, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Hip Hop",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_hiphop, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_red, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "History",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_history, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_green, null)))

        // News (PODCAST) and News & Talk (AMFM) share the orange background but differ in type and
        // thumbnail, so the type constant is what tells them apart.
        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "News",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_news, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_orange, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "News & Talk",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_news_talk, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_orange, null)))
        // Uses thmb_default like the FAIDR entry above; background drawable ids recur across
        // entries, so colour alone does not identify a category.
        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Professor Maze Presents: The Traveling Medicine Show",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_default, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_blue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "Society & Culture",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_society_culture, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_redblue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.FAIDR, "Tall Cup Of Random",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_default, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_green, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Top 40 & Pop",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_top_pop, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_yellow, null)))
        // Last entry; with it the list holds sixteen items, the same count the second method
        // produces.
        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "True Crime",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_truecrime, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_blue, null)))

        // Returned directly, so the caller owns this list and edits to it do not affect other
        // calls.
        return categoryList

    }


    /**
     * Builds the same sixteen entries, in the same order and with the same types, titles and
     * drawable ids, as getDefaultSearchList, so its result includes the FAIDR and PODCAST entries
     * alongside the seven AMFM ones. Its drawables are loaded by separate calls, so the two
     * results share no list.
     */
    fun getAmFmCategories(context: Context): List<SearchStaticModel>{
        // Fresh list per call, as in the method above.
        val categoryList= ArrayList<SearchStaticModel>()
        categoryList.add(
            SearchStaticModel(
                0, SearchFragment.AMFM, "Adult Contemporary",
                ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_adult_contemporary, null),
                ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_green, null)))

        // Same position and values as in the default list; keep both sequences aligned when
        // adding, removing or reordering a category.
        categoryList.add(SearchStaticModel(0, SearchFragment.FAIDR, "Alt of the Aughts",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_alt_aughts, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_blue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Alternative",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_alternative, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_redblue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "Comedy",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_comedy, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_red, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Country",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_country, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_blue, null)))

        // Uses thmb_default, one of three entries without their own thumbnail.
        categoryList.add(SearchStaticModel(0, SearchFragment.FAIDR, "faidr Rock Flashback with Simon",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_default, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_redblue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "Fiction",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_fiction, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_yellow, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Hip Hop",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_hiphop, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_red, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "History",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_history, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_green, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "News",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_news, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_orange, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "News & Talk",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_news_talk, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_orange, null)))
        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Professor Maze Presents: The Traveling Medicine Show",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_default, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_blue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "Society & Culture",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_society_culture, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_redblue, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.FAIDR, "Tall Cup Of Random",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_default, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_green, null)))

        categoryList.add(SearchStaticModel(0, SearchFragment.AMFM, "Top 40 & Pop",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_top_pop, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_yellow, null)))
        // Final add; the entry order here matches the default list item for item.
        categoryList.add(SearchStaticModel(0, SearchFragment.PODCAST, "True Crime",
            ResourcesCompat.getDrawable(context.resources, R.drawable.thmb_truecrime, null),
            ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_button_bg_blue, null)))

        // Handed to the caller as a List; the backing ArrayList is not kept by this class.
        return categoryList

    }
}
