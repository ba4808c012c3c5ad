/*
 * Callbacks for dismissing the item at a position or moving one between positions.
 */
package com.miravo.cfr.adapter

interface IItemTouchHelperAdapter {

    fun onItemDismiss(position: Int)
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
