/*
 * Shows station JSON objects in a RecyclerView, one StationView per row, in a normal or an edit
 * mode set by setStations, which replaces the whole list. In normal mode a card tap selects the
 * station or maximizes the player. In edit mode taps are cleared, and a touch helper reorders rows
 * through onItemMove and removes them through onItemDismiss.
 */
package com.miravo.cfr.fragment.mystufftab.tab_stations.adapters

import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.adapter.IEditMyStationsListener
import com.miravo.cfr.adapter.IItemTouchHelperAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.view.StationView
import com.miravo.clip.utility.General
import org.json.JSONObject
import java.util.Collections

class MyStuffStationsGridAdapter : RecyclerView.Adapter<MyStuffStationsGridAdapter.ViewHolder>(), IItemTouchHelperAdapter {

	private var mStations = mutableListOf<JSONObject>() 						// List of Stations to Display
	private var mEditMode = false
	private var mEditMyStationsListener: IEditMyStationsListener? = null
	private var mMainActivity: MainActivity? = null

	fun setStations(stations: List<JSONObject>?, editMode: Boolean, mainActivity: MainActivity, listener: IEditMyStationsListener?) {
		// Copies the stations into a new mutable list, so reordering here does not change the
		// caller's list; null gives an empty list.
		mStations = stations?.toMutableList() ?: mutableListOf()
		mEditMode = editMode
		mEditMyStationsListener = listener
		mMainActivity = mainActivity

		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val context = parent.context

		val view = StationView(context, mEditMyStationsListener)

		return ViewHolder(view)
	}

	// Dynamically display a station at the specified row position
	override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
		try {
			val station = mStations[position]
			val feedCode = General.GetText(station, "feed_code") ?: ""
			// Only the final row outside edit mode counts as last: with 3 stations, position 2
			// gives 3 == 2 + 1.
			val isLastStation : Boolean = (!mEditMode && itemCount == position + 1)

			viewHolder.mStationView.initialize(station, viewHolder, mEditMode, mEditMode && itemCount > 1, isLastStation)

			if (mEditMode) {
				(viewHolder.mStationView).setOnClickListener(null)
				viewHolder.mStationView.findViewById<View?>(R.id.station_card)?.setOnClickListener(null)
			}
			else {
				viewHolder.mStationView.findViewById<View?>(R.id.station_card)?.setOnClickListener {
					viewHolder.mStationView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

					val currentStationFeedCode = AppPreferences.GetCurrentStation()

					// A tap on the current station maximizes the player only if the activity
					// reports that station as playing, and otherwise does nothing; a tap on any
					// other station makes it the current one.
					if (currentStationFeedCode != null && currentStationFeedCode == feedCode) {
						// if the clicked station is already playing, maximize the player
						if (mMainActivity != null && mMainActivity!!.isPlayingStation(feedCode)) {
							mMainActivity?.maximizePlayer(true)
						}
					}
					else {
						AppPreferences.SetCurrentStation(feedCode)
					}
				}
			}
		}
		catch (ex: Exception) {
		}
	}

	override fun getItemCount(): Int {
		return mStations.size
	}

	// Allows stations item to be moved up and down in the list
	override fun onItemMove(fromPosition: Int, toPosition: Int) {
		// Moves the item by repeated neighbour swaps so the rows between shift by one: a move from
		// 1 to 3 swaps (1,2) then (2,3), and a move from 3 to 1 swaps (3,2) then (2,1).
		if (fromPosition < toPosition) {
			for (i in fromPosition until toPosition) {
				Collections.swap( mStations, i, i + 1)
			}
		}
		else {
			for (i in fromPosition downTo toPosition + 1) {
				Collections.swap( mStations, i, i - 1)
			}
		}

		notifyItemMoved(fromPosition, toPosition)
	}

	override fun onItemDismiss(position: Int) {
		// Removal is handed to the activity by feed code, which is read before the row is reported
		// removed.
		val feedCode = General.GetText(mStations[position], "feed_code") ?: ""
		mMainActivity?.onStationFragmentClickRemove(feedCode)
		notifyItemRemoved(position)
	}

	// Custom adapter class used to display each item in the collection
	class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val mStationView: StationView

		init {
			mStationView = view as StationView
		}
	}
}
