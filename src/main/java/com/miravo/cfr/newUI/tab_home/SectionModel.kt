/*
 * position, title and layoutType have defaults, but callers must always pass all three string
 * lists.
 */
package com.miravo.cfr.newUI.tab_home

data class SectionModel(
    val position: Int = 0,
    val title: String = "",
    val layoutType: Int = 0,
    val myStuffItems: List<String>,
    val myTrendingIcons: List<String>,
    val myTrendingTiles: List<String>,
)
