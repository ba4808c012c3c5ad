/*
 * One static search entry: id, genre, title, optional drawables, remote image URL and format id.
 */
package com.miravo.cfr.fragment.search

import android.graphics.drawable.Drawable

data class SearchStaticModel(
    val id: Int,
    val genre: Int,
    val title: String,
    val img: Drawable?,
    val background: Drawable?,
    val imageUrl: String? = null,
    val formatId: String? = null
)
