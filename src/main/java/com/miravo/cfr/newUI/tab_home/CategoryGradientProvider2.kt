/*
 * Builds the same six-step, left-to-right gradient cycle with 24-pixel corners, drawing colours
 * from GradientColors2, visible only inside the module.
 */
package com.miravo.cfr.newUI.tab_home

import android.graphics.drawable.GradientDrawable

internal object CategoryGradientProvider2 {

    fun gradientForIndex(index: Int): GradientDrawable {
        // Index 7 gives 7 % 6 = 1, purple to pink. Negative indices leave negative remainders, so
        // they reach the grey else branch.
        return when (index % 6) {
            0 -> gradient(GradientColors2.PURPLE, GradientColors2.BLUE)
            1 -> gradient(GradientColors2.PURPLE, GradientColors2.PINK)
            2 -> gradient(GradientColors2.PINK, GradientColors2.ORANGE)
            3 -> gradient(GradientColors2.ORANGE, GradientColors2.YELLOW)
            4 -> gradient(GradientColors2.BLUE, GradientColors2.GREEN)
            5 -> gradient(GradientColors2.PINK, GradientColors2.BLUE)
            else -> gradient(GradientColors2.MEDIUM_COOL_GREY, GradientColors2.MEDIUM_COOL_GREY)
        }
    }

    private fun gradient(startColor: Int, endColor: Int): GradientDrawable {
        // Each call returns a new drawable, so callers never share one instance.
        return GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(startColor, endColor)
        ).apply {
            cornerRadius = 24f
        }
    }
}
