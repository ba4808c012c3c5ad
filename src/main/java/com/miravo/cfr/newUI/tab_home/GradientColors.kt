/*
 * Named ARGB colour ints parsed once from hex strings when the object is first used, shared as
 * fixed palette values.
 */
package com.miravo.cfr.newUI.tab_home

import android.graphics.Color

object GradientColors {
    val PURPLE = Color.parseColor("#896FFF")
    val PINK = Color.parseColor("#F83C88")
    val BLUE = Color.parseColor("#53A2EA")
    val GREEN = Color.parseColor("#4DDDB9")
    val ORANGE = Color.parseColor("#FF7B30")
    val YELLOW = Color.parseColor("#FFE249")
    val MEDIUM_COOL_GREY = Color.parseColor("#B0B0B0")
}
