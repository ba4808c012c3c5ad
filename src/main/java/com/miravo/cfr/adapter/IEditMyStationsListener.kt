/*
 * Callbacks that let a station list ask its owner to remove a row or start dragging it.
 */
package com.miravo.cfr.adapter

import androidx.recyclerview.widget.RecyclerView

interface IEditMyStationsListener {
    ///Interface Implementation
    fun onEditMyStationRemove(viewHolder: RecyclerView.ViewHolder)
    fun onEditMyStationStartDrag(viewHolder: RecyclerView.ViewHolder)
}
