/*
 * Inflates the view_station_thumbnail_more layout into itself at construction. It holds no state
 * and binds no data, so everything it shows comes from that layout.
 */
package com.miravo.cfr.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.miravo.cfr.R

class StationThumbnailMoreView(context: Context) : RelativeLayout(context)
{
    init
    {
        configureView(context)
    }

    private fun configureView(context: Context)
    {
        LayoutInflater.from(context).inflate(R.layout.view_station_thumbnail_more, this)

    }
}
