/*
 * Pairs a layout resource with a callback that fills the inflated view; equality and hashing
 * ignore the callback, so two banners sharing a layout count as the same.
 */
package com.miravo.cfr.newUI.banner.banners

import android.view.View
import androidx.annotation.LayoutRes

data class Banner
(
        @LayoutRes val layoutResId: Int,
        val viewBinder: (View) -> Unit
)
{
    // Banners are identified by their layout only
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is Banner) return false
        return layoutResId == other.layoutResId
    }

    override fun hashCode(): Int = layoutResId.hashCode()
}
