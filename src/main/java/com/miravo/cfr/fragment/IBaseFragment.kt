/*
 * Hooks a fragment exposes for enabling, disabling, back presses and location coordinate updates.
 */
package com.miravo.cfr.fragment

interface IBaseFragment {
    fun onEnable()
    fun onBackPressed(forced: Boolean): Boolean
    fun onDisable()
    fun onLocationCoordinatesUpdated()
}
