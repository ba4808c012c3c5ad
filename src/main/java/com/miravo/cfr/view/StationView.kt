/*
 * Shows one saved station as a list row and lets an editing screen remove or reorder it through a
 * listener. The constructor inflates the row layout and caches its child views. The owner then
 * calls initialize each time the row is bound: it stores the row's view holder, fills the logo,
 * name and details from the station JSON, and switches the remove button and drag handle on or
 * off. The remove click reads the stored holder when it fires; the drag handle uses the holder
 * passed to that bind.
 */
package com.miravo.cfr.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.adapter.IEditMyStationsListener
import com.miravo.clip.utility.General

import org.json.JSONObject

class StationView : RelativeLayout {
    private lateinit var mStationCard: CardView
    private lateinit var mStationLogoImage: ImageView
    private lateinit var mStationLogoCard: CardView
    private lateinit var mStationRemove: ImageView
    private lateinit var mStationDragHandle: ImageView
    private lateinit var mStationFooter: View
    private lateinit var mStationName: TextView
    private lateinit var mStationDetails: TextView
    private lateinit var mSkipCommercialsTitle: TextView
    private lateinit var mRecentlyAddedTitle: TextView
    /**
     * Null when the one-argument constructor is used, so remove clicks and drag starts then reach
     * no one.
     */
    private var mEditMyStationsListener: IEditMyStationsListener? = null
    /**
     * Set by initialize and read by the remove click listener, so a click always reports the
     * holder from the most recent bind.
     */
    private var mViewolder: RecyclerView.ViewHolder? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, editMyStationsListener: IEditMyStationsListener?) : super(context) {
        mEditMyStationsListener = editMyStationsListener
        configureView(context)
    }

    /**
     * Inflating with this as root attaches the row's children directly to this layout. The logo
     * card starts at edit width and hidden, and the footer starts gone, until initialize applies
     * the real state.
     */
    private fun configureView(context: Context) {
        val v = LayoutInflater.from(context).inflate(R.layout.view_station, this)
        mStationLogoCard = v.findViewById(R.id.station_logo_card)
        val logoCardParams = mStationLogoCard.layoutParams as ConstraintLayout.LayoutParams
        logoCardParams.width = resources.getDimensionPixelSize(R.dimen.station_logo_card_edit_width)
        logoCardParams.height = resources.getDimensionPixelSize(R.dimen.station_logo_card_height)
        mStationLogoCard.visibility = View.INVISIBLE
        mStationCard = v.findViewById(R.id.station_card)
        mStationLogoImage = v.findViewById(R.id.station_logo_image)
        mStationRemove = v.findViewById(R.id.station_remove)
        mStationName = v.findViewById(R.id.station_name)
        mStationDetails = v.findViewById(R.id.station_details)
        // Both banners hold a view with the id explore_title, so each title is looked up inside
        // its own container to keep the two apart.
        val vSkipCommercials = v.findViewById<View>(R.id.station_skip_commercials)
        mSkipCommercialsTitle = vSkipCommercials.findViewById(R.id.explore_title)
        val vRecentlyAdded = v.findViewById<View>(R.id.station_recently_added)
        mRecentlyAddedTitle = vRecentlyAdded.findViewById(R.id.explore_title)
        mStationDragHandle = v.findViewById(R.id.station_drag_handle)
        mStationFooter = v.findViewById(R.id.station_footer)
        mStationFooter.visibility = View.GONE
    }

    /**
     * Edit mode shows the remove button and resizes the logo card to the edit width, leaving it
     * hidden. Normal mode hides the button and shows the logo card at normal width. The layout
     * params object is changed in place, not replaced.
     */
    private fun setEditModeRemove(editModeRemove: Boolean) {
        if (editModeRemove) {
            mStationRemove.visibility = View.VISIBLE
            mStationRemove.setOnClickListener { view: View? ->
                val viewHolder = mViewolder
                // The holder is still null if initialize has not run, and the click is then
                // ignored.
                if (viewHolder != null && mEditMyStationsListener != null) {
                    mEditMyStationsListener!!.onEditMyStationRemove(viewHolder)
                }
            }
            val logoCardParams = mStationLogoCard.layoutParams as ConstraintLayout.LayoutParams
            logoCardParams.width = resources.getDimensionPixelSize(R.dimen.station_logo_card_edit_width)
            logoCardParams.height = resources.getDimensionPixelSize(R.dimen.station_logo_card_height)
            mStationLogoCard.visibility = View.INVISIBLE
        } else {
            mStationRemove.visibility = View.GONE
            val logoCardParams = mStationLogoCard.layoutParams as ConstraintLayout.LayoutParams
            logoCardParams.width = resources.getDimensionPixelSize(R.dimen.station_logo_card_width)
            logoCardParams.height = resources.getDimensionPixelSize(R.dimen.station_logo_card_height)
            mStationLogoCard.visibility = View.VISIBLE
        }
    }

    /**
     * A touch that starts on the handle asks the listener to begin dragging this holder. The
     * listener returns false for every event, so the handle never consumes the touch. When reorder
     * is off, the handle is only hidden and its touch listener stays attached.
     */
    private fun setEditModeReorder(editModeReorder: Boolean, holder: RecyclerView.ViewHolder) {
        if (editModeReorder) {
            mStationDragHandle.visibility = View.VISIBLE
            mStationDragHandle.setOnTouchListener { view: View, motionEvent: MotionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN && mEditMyStationsListener != null) {
                    if (mEditMyStationsListener != null) {
                        mEditMyStationsListener!!.onEditMyStationStartDrag(holder)
                    }
                    return@setOnTouchListener false
                } else {
                    view.performClick()
                }
                false
            }
        } else {
            mStationDragHandle.visibility = View.GONE
        }
    }

    /**
     * Called on every bind of a reused row, so each field is set on both branches to clear what
     * the last station left. Any exception ends binding at that step with no report, and the
     * edit-mode setup at the end is then skipped.
     */
    fun initialize(station: JSONObject?, viewHolder: RecyclerView.ViewHolder, editModeRemove: Boolean, editModeReorder: Boolean, last: Boolean) {
        try {
            mViewolder = viewHolder
            mStationFooter.visibility = if (last) View.VISIBLE else View.GONE
            // Clears the reused row's old logo so it does not show while the new image loads.
            mStationLogoImage.setImageDrawable(null)
            Glide.with(this)
                    .load(General.GetText(station, "image_url") ?: "")
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(mStationLogoImage)
            mStationName.text = General.GetText(station, "name") ?: ""
            // Selecting the text later lets the marquee start scrolling after a pause
            mStationName.isSelected = false
            // Every bind posts a new 5000 ms callback, and callbacks from earlier binds are not
            // cancelled.
            Handler(Looper.getMainLooper()).postDelayed({ mStationName.isSelected = true }, 5000)
            // Only the first market counts: markets [{"name":"Austin"}] gives " | Austin", and a
            // missing or empty array leaves this empty.
            var market = ""
            if (station != null && station.has("markets")) {
                val markets = station.getJSONArray("markets")
                if (markets.length() > 0) {
                    val marketObj = markets.getJSONObject(0)
                    market = String.format(" | %s", General.GetText(marketObj, "name") ?: "")
                }
            }
            // With call_sign "KABC", format "Talk" and market " | Austin", this gives "KABC Talk |
            // Austin". A missing format gives "KABC  | Austin".
            val stationDetails = String.format("%s %s%s",
                    General.GetText(station, "call_sign") ?: "",
                    General.GetText(station, "format") ?: "",
                    market)
            mStationDetails.text = stationDetails
            mStationDetails.isSelected = false
            Handler(Looper.getMainLooper()).postDelayed({ mStationDetails.isSelected = true }, 5000)
            // optBoolean reads a missing or non-boolean "skip_commercials" as false, so the
            // edit-mode setup that follows still runs.
            if (station != null && station.optBoolean("skip_commercials")) {
                // The skip_commercials_title string is used as a format string, with the app name
                // filled into its placeholder.
                val skipCommercialsTitle = String.format(
                        resources.getString(R.string.skip_commercials_title),
                        resources.getString(R.string.app_name))
                mSkipCommercialsTitle.text = skipCommercialsTitle
                mSkipCommercialsTitle.visibility = View.VISIBLE
            } else {
                mSkipCommercialsTitle.text = ""
                mSkipCommercialsTitle.visibility = View.GONE
            }
            // The recently-added banner is cleared and hidden on every bind.
            mRecentlyAddedTitle.text = ""
            mRecentlyAddedTitle.visibility = View.GONE
            setEditModeRemove(editModeRemove)
            setEditModeReorder(editModeReorder, viewHolder)
        } catch (ex: Exception) {
        }
    }
}
