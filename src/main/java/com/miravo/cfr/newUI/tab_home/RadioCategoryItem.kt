/*
 * One radio category: id keys list diffing, and format labels the card and names its thumbnail.
 */
package com.miravo.cfr.newUI.tab_home

data class RadioCategoryItem(
    val id: Int,
    val format: String,
    val formatId: String
)
