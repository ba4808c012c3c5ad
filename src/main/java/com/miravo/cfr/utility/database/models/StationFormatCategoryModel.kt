/*
 * Holds one station format as a pair of its id and its display text.
 */
package com.miravo.cfr.utility.database.models

data class StationFormatCategoryModel(
    val formatId: String,
    val format: String
)
