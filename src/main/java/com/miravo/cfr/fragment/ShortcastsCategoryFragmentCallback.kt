/*
 * Declares one no-argument callback for reporting that shortcasts category work has completed.
 */
package com.miravo.cfr.fragment

interface ShortcastsCategoryFragmentCallback {
    fun onShortcastsCategoryFragmentComplete()
}
