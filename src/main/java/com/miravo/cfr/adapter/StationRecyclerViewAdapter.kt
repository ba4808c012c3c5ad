/*
 * Feeds a grid from a JSON array whose elements are either section headers or stations.
 * getItemViewType reads an element's optional item_view_type field, onCreateViewHolder uses that
 * type to build a header card or a StationThumbnailView, and onBindViewHolder fills the holder
 * from the element at the same position. Setting the stations property swaps the array and rebinds
 * everything. Tapping a station either makes it the current station or, if it is already current
 * and playing, opens the player.
 */
package com.miravo.cfr.adapter

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.fragment.StationFragment
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.view.StationThumbnailView
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences

import org.json.JSONArray
import org.json.JSONObject

/**
 * mStations may be null, and then the grid is empty; when mListener is null, taps on stations do
 * nothing.
 */
class StationRecyclerViewAdapter(private val mKey: String?, private var mStations: JSONArray?, private val mMainActivity: MainActivity?, private val mListener: StationFragment.OnStationFragmentInteractionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Only ITEM_VIEW_TYPE_SECTION_HEADER is handled specially; any other value of this key
         * binds as a station.
         */
        const val ITEM_VIEW_TYPE = "item_view_type"
        const val ITEM_VIEW_TYPE_SECTION_HEADER = 1
    }

    var stations: JSONArray?
        get() = mStations
        set(stations) {
            mStations = stations
            notifyDataSetChanged()
        }

    /**
     * Falls back to the base adapter's type 0 when the array is null, the element lacks the key,
     * or reading throws, so malformed elements show as stations. Example:
     * {"item_view_type":1,"title":"Rock"} yields 1 and becomes a header.
     */
    override fun getItemViewType(position: Int): Int {
        var itemType = super.getItemViewType(position)
        try {
            if (mStations != null) {
                val jStation = mStations!!.getJSONObject(position)
                if (jStation != null && jStation.has(ITEM_VIEW_TYPE)) {
                    itemType = jStation.getInt(ITEM_VIEW_TYPE)
                }
            }
        } catch (ex: Exception) {
        }
        return itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        if (viewType == ITEM_VIEW_TYPE_SECTION_HEADER) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_section_header, parent, false)
        } else {
            view = StationThumbnailView(parent.context)
        }
        return if (viewType == ITEM_VIEW_TYPE_SECTION_HEADER) {
            ViewHolderSectionHeader(view)
        } else {
            ViewHolderStation(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Any exception while binding, such as a missing element or title, is swallowed and leaves
        // the holder partly bound.
        try {
            val type = viewHolder.itemViewType
            if (type == ITEM_VIEW_TYPE_SECTION_HEADER) {
                val viewHolderSectionHeader = viewHolder as ViewHolderSectionHeader
                if (mStations != null) {
                    val jSectionHeader = mStations!!.getJSONObject(position)
                    if (jSectionHeader != null) {
                        viewHolderSectionHeader.mItem = jSectionHeader
                        val layoutParams = viewHolderSectionHeader.mView.layoutParams as GridLayoutManager.LayoutParams
                        // Only the first header gets the 0dp value; every later header gets 24dp
                        // above it. The margin is set on each bind because holders are recycled.
                        val size = if (position == 0) General.ConvertDpToPx(0f) else General.ConvertDpToPx(24f)
                        layoutParams.topMargin = size.toInt()
                        viewHolderSectionHeader.mHeaderText.text = jSectionHeader.getString("title")
                        // Selection is cleared now and set again on the main looper 5000 ms later.
                        // The callback keeps this holder, so after a rebind within that time it
                        // selects the new header's text.
                        viewHolderSectionHeader.mHeaderText.isSelected = false
                        Handler(Looper.getMainLooper()).postDelayed({
                            viewHolderSectionHeader.mHeaderText.isSelected = true
                        },
                            5000)
                    }
                }
            } else {
                val viewHolderStation = viewHolder as ViewHolderStation
                if (mStations != null) {
                    val jStation = mStations!!.getJSONObject(position)
                    if (jStation != null) {
                        viewHolderStation.mItem = jStation

                        // True only for the last element: with 10 elements, position 9 gives
                        // itemCount 10 == 9 + 1.
                        val draw_applause = itemCount == position + 1
                        viewHolderStation.mStationThumbnailView.initialize(jStation, draw_applause)
                        // The listener is replaced on each bind and captures this element, so a
                        // recycled view acts on its current station.
                        viewHolderStation.mStationThumbnailView.setOnClickListener {
                            if (mListener != null) {
                                viewHolderStation.mStationThumbnailView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                                val feed_code = General.GetText(jStation, "feed_code")
                                val station = AppPreferences.GetCurrentStation()
                                // A tap on the current station does something only while
                                // MainActivity reports it playing: the keyboard is hidden and the
                                // player is maximized 500 ms later. A current station that is not
                                // playing is left alone, and any other station becomes current.
                                if (station !== null && station == feed_code) {
                                    if (mMainActivity != null && mMainActivity.isPlayingStation(feed_code)) {
                                        val handler = Handler(Looper.getMainLooper())
                                        mMainActivity?.hideSoftKeyboard()
                                        handler.postDelayed({
                                            mMainActivity?.maximizePlayer(true)
                                        }, 500)
                                    }
                                } else {
                                    AppPreferences.SetCurrentStation(feed_code)
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    override fun getItemCount(): Int {
        var nCount = 0
        if (mStations != null) {
            nCount = mStations!!.length()
        }
        return nCount
    }

    /**
     * The cast assumes the item view is the StationThumbnailView built in onCreateViewHolder.
     */
    class ViewHolderStation(view: View) : RecyclerView.ViewHolder(view) {
        val mStationThumbnailView: StationThumbnailView
        var mItem: JSONObject? = null

        init {
            mStationThumbnailView = view as StationThumbnailView
        }
    }

    /**
     * The root of fragment_section_header must be a CardView and the header text's parent a
     * RelativeLayout, or init throws. The card is drawn transparent, with square corners, no
     * shadow, and white icon and text.
     */
    class ViewHolderSectionHeader(view: View) : RecyclerView.ViewHolder(view) {
        val mHeaderText: TextView
        val mHeaderIcon: TextView
        val mView: View
        var mItem: JSONObject? = null

        init {
            mView = view
            mHeaderIcon = view.findViewById(R.id.section_header_icon)
            mHeaderText = view.findViewById(R.id.section_header_text)
            val cardView = view as CardView
            cardView.radius = 0.0f
            cardView.elevation = 0.0f
            cardView.setCardBackgroundColor(Color.TRANSPARENT)
            mHeaderIcon.setTextColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_white))
            mHeaderText.setTextColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_white))
            val layoutParams = mHeaderText.layoutParams as RelativeLayout.LayoutParams
            layoutParams.leftMargin = General.ConvertDpToPx(0f).toInt()
        }
    }
}
