/*
 * Maps a position index to one of six two-colour, left-to-right gradients with 24-pixel rounded
 * corners, so successive items cycle through the palette.
 */
package com.miravo.cfr.newUI.tab_home

import android.graphics.drawable.GradientDrawable

object CategoryGradientProvider {

    fun gradientForIndex(index: Int): GradientDrawable {
        // Index 8 gives 8 % 6 = 2, pink to orange. A negative index such as -1 leaves remainder -1
        // and falls to the grey else branch.
        return when (index % 6) {
            0 -> gradient(GradientColors.PURPLE, GradientColors.BLUE)
            1 -> gradient(GradientColors.PURPLE, GradientColors.PINK)
            2 -> gradient(GradientColors.PINK, GradientColors.ORANGE)
            3 -> gradient(GradientColors.ORANGE, GradientColors.YELLOW)
            4 -> gradient(GradientColors.BLUE, GradientColors.GREEN)
            5 -> gradient(GradientColors.PINK, GradientColors.BLUE)
            else -> gradient(GradientColors.MEDIUM_COOL_GREY, GradientColors.MEDIUM_COOL_GREY)
        }
    }

    private fun gradient(startColor: Int, endColor: Int): GradientDrawable {
        return GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(startColor, endColor)
        ).apply {
            cornerRadius = 24f
        }
    }
}
