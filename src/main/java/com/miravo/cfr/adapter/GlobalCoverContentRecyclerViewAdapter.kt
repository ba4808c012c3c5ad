/*
 * Shows favorite stations from a JSONArray as StationView cards, and opens a station's cover
 * content in the main activity when its card is tapped. setFavoriteStations replaces both the
 * array and the activity, then redraws every row. getItemCount and onBindViewHolder read that same
 * array, so a null array shows no rows. Each bind reads one JSON object by position, renders it,
 * and attaches a click listener that carries the station's feed code.
 */
package com.miravo.cfr.adapter

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.view.StationView
import com.miravo.clip.utility.General
import org.json.JSONArray

class GlobalCoverContentRecyclerViewAdapter : RecyclerView.Adapter<GlobalCoverContentRecyclerViewAdapter.ViewHolder>() {

    /**
     * Source of all rows; null means zero items.
     */
    private var mFavoriteStations: JSONArray? = null
    /**
     * Receives card taps; a tap does nothing while this is null.
     */
    private var mMainActivity: MainActivity? = null

    /// Public Implementation - UI --------------------------------------------------------------------------------------

    fun setFavoriteStations(favoriteStations: JSONArray?, activity: MainActivity?) {
        // Initialize
        mFavoriteStations = favoriteStations
        // Both values are replaced together and the whole list is redrawn, because there is no
        // per-item change tracking.
        mMainActivity = activity

        // Notify the component that data changed.
        notifyDataSetChanged()
    }

    /// Public Implementation - RecyclerView Adapter ------------------------------------------------------------------------

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row is a StationView; ViewHolder casts itemView back to that type, so this view
        // type must not change.
        return ViewHolder(
            StationView(parent.context, null)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception while reading or rendering an entry is swallowed, so one bad JSON entry
        // does not stop binding.
        try {
            // Initialize Station.
            mFavoriteStations?.run {
                getJSONObject(position)?.run {
                    // Get Station.
                    val station = this

                    // Get Station Key & Render.
                    val stationKey = General.GetText(station, "feed_code")
                    // True only for the final row; for example, with 5 stations, position 4 gives
                    // 5 == 4 + 1.
                    val isLast = itemCount == position + 1
                    holder.mStationView.initialize(station, holder, false, false, isLast)

                    // Assign Click Event.
                    holder.mStationView.findViewById<View>(R.id.station_card).run {
                        // The listener is reassigned on every bind, so a recycled card opens the
                        // station it now shows.
                        this.setOnClickListener {
                            // Provide Haptic Feedback.
                            holder.mStationView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

                            // Assign Arguments.
                            val data = Bundle()
                            // The station's feed_code value is passed to the fragment under the
                            // "key" argument.
                            data.putString("key", stationKey)
                            mMainActivity?.displayMixerStationCoverContentFragment(data)
                        }
                    }
                }
            }
        } catch (exception: Exception) {
        }
    }

    override fun getItemCount(): Int {
        mFavoriteStations?.run {
            return length()
        }

        return 0
    }


    /// Private | Protected Implementation - RecyclerView ViewHolder ---------------------------------------------------------------------------
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This cast succeeds only because onCreateViewHolder always creates a StationView.
         */
        val mStationView: StationView =  view as StationView
    }
}
