/*
 * Contract for a paging fragment whose pages come from JSON items and are shown by viewer classes
 * named as strings. Callers also set the position, the offscreen limit, a ViewPager page
 * transformer and the page indicator's look, and move between pages with onNext and onPrevious.
 */
package com.miravo.cfr.fragment

import androidx.viewpager.widget.ViewPager

import org.json.JSONArray
import org.json.JSONObject

interface IPagingFragment {
    fun setItems(items: JSONArray?)
    fun setViewer(className: String)
    fun setViewer(classNames: Array<String>)
    fun addViewerItem(className: String, item: JSONObject)
    fun setOffscreenPageLimit(limit: Int)
    fun getItemCount(): Int
    fun setCurrentItem(item: Int, smoothScroll: Boolean)
    fun setPageTransformer(pageTransformer: ViewPager.PageTransformer)
    fun setPageIndicatorVisibility(visible: Boolean)
    fun setPageIndicatorResources(enabled: Int, disabled: Int)
    fun setPageIndicatorColors(backgroundColor: Int, indicatorColor: Int)
    fun setPageIndicatorAlpha(enabled: Float, disabled: Float)
    fun onNext()
    fun onPrevious()
}
