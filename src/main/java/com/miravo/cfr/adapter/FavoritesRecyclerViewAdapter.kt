/*
 * Shows favourite stations from a JSONArray as tiles, plus elements whose "item_view_type" is 1
 * rendered as an "add station" tile. getItemViewType reads that key for each element, and
 * onCreateViewHolder and onBindViewHolder use the result to choose the layout and holder class.
 * The current station key lives in AppPreferences: binding highlights the matching tile, and a tap
 * either stores the tile's key as current or, if it already is current and playing, maximizes the
 * player through MainActivity. A long press opens EditStationDialogFragment. setFavoriteStations
 * replaces the whole array and redraws every row.
 */
package com.miravo.cfr.adapter

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.fragment.EditStationDialogFragment
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.view.BusyView
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Both arguments may be null: a null array gives zero rows, and a null activity makes the add, tap
 * and long-press actions do nothing.
 */
class FavoritesRecyclerViewAdapter(_FavoriteStations: JSONArray?,
                                   _MainActivity: MainActivity?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row order is element order in this array; the adapter holds the caller's JSONArray
     * reference, so changes made to it elsewhere appear when rows are next bound.
     */
    private var mFavoriteStations: JSONArray? = null
    private var mMainActivity: MainActivity? = null

    init {
        mFavoriteStations = _FavoriteStations
        mMainActivity = _MainActivity
    }

    /**
     * There is no per-row diff; every row is rebound after the reference is swapped.
     */
    fun setFavoriteStations(_FavoriteStations: JSONArray?) {
        mFavoriteStations = _FavoriteStations
        this.notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // RecyclerView.Adapter returns 0 by default, so an element without the key, or one that
        // fails to parse, is a station tile.
        var type: Int = super.getItemViewType(position)

        // A non-object element or a value getInt cannot read lands in the catch and keeps the
        // default type.
        try {
            if ((mFavoriteStations != null)) {
                val item: JSONObject = mFavoriteStations!!.getJSONObject(position)
                if (item != null) {
                    if (item.has(ITEM_VIEW_TYPE)) {
                        type = item.getInt(ITEM_VIEW_TYPE)
                    }
                }
            }
        } catch (e: Exception) {
        }

        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // Only the value 1 selects the add layout; any other type, including 0, uses the station
        // layout and holder.
        if ((viewType == ITEM_VIEW_TYPE_ADD_FAVORITE)) {
            view =
                LayoutInflater.from(parent.context).inflate(R.layout.fragment_add_station, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_station, parent, false)
        }

        if ((viewType == ITEM_VIEW_TYPE_ADD_FAVORITE)) {
            return ViewHolderAddFavoriteStation(view)
        } else {
            return ViewHolderFavoriteStation(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception is swallowed. A missing "name", "image_url", "call_sign", "format" or
        // "skip_commercials" key reads as empty or false. After any other failure the row is left
        // with whatever was set before it.
        try {
            if ((holder.getItemViewType() == ITEM_VIEW_TYPE_ADD_FAVORITE)) {
                val viewHolder: ViewHolderAddFavoriteStation =
                    holder as ViewHolderAddFavoriteStation
                if ((mFavoriteStations != null)) {
                    viewHolder.mItem = mFavoriteStations!!.getJSONObject(position)
                    if ((viewHolder.mItem != null)) {
                        viewHolder.mAddStation!!.setText("+")
                        // The busy view is shown at once; hiding the player and opening the
                        // station fragment with an empty Bundle run 100 ms later on the main
                        // looper.
                        viewHolder.mView!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if ((mMainActivity != null)) {
                                    BusyView.Show(mMainActivity!!, true, null)
                                    val handler: Handler = Handler(Looper.getMainLooper())
                                    handler.postDelayed(object : java.lang.Runnable {
                                        override fun run() {
                                            mMainActivity!!.hidePlayer()
                                            mMainActivity!!.displayStationFragment(Bundle())
                                        }
                                    },100)
                                }
                            }
                        })
                    }
                }
            } else {
                val viewHolder: ViewHolderFavoriteStation =
                    holder as ViewHolderFavoriteStation
                if ((mFavoriteStations != null)) {
                    viewHolder.mItem = mFavoriteStations!!.getJSONObject(position)
                    if ((viewHolder.mItem != null)) {
                        // A null feed code becomes the empty string, so every tile has a non-null
                        // key for matching the current station and for the edit dialog.
                        val feed: String? = General.GetText(viewHolder.mItem!!, "feed_code")
                        val key: String = ((feed) ?: "")
                        // A clickable child consumes its touches, so taps on the playing indicator
                        // do not reach the tile's click listener below.
                        viewHolder.mStationPlaying!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                            }
                        })
                        val background: Int
                        // Dark mode pairs a white circle with black glyph text; otherwise a gray
                        // circle with white text.
                        if (Preferences.DarkModeEnabled()) {
                            background = R.drawable.circle_white
                        } else {
                            background = R.drawable.circle_gray
                        }
                        viewHolder.mStationPlayingImage!!.setImageDrawable(ContextCompat.getDrawable(
                            Preferences.GetContext()!!, background))
                        viewHolder.mStationPlayingText!!.setTypeface(BaseActivity.clipAppTypeface)
                        viewHolder.mStationPlayingText!!.setText(R.string.icon_playing)
                        viewHolder.mStationPlayingText!!.setTextColor(if (Preferences.DarkModeEnabled()) Color.BLACK else Color.WHITE)
                        viewHolder.mStationRemove!!.setVisibility(View.GONE)
                        // optBoolean reads a missing key as false, so the triangle and indicator
                        // show unless skip_commercials is true.
                        if (viewHolder.mItem!!.optBoolean("skip_commercials")) {
                            viewHolder.mCommercialFreeTriangle!!.setVisibility(View.GONE)
                            viewHolder.mCommercialFreeTriangle!!.setOnClickListener(null)
                            viewHolder.mCommercialFreeIndicator!!.setVisibility(View.GONE)
                            viewHolder.mCommercialFreeIndicator!!.setOnClickListener(null)
                        } else {
                            viewHolder.mCommercialFreeTriangle!!.setVisibility(View.VISIBLE)
                            // Layout params are in raw pixels: a 130 by 130 triangle pinned to the
                            // end edge; -2 is WRAP_CONTENT for the indicator, with 20 px margins
                            // and 15sp text.
                            val layout: FrameLayout.LayoutParams = FrameLayout.LayoutParams(130, 130,
                                Gravity.END)
                            viewHolder.mCommercialFreeTriangle!!.setLayoutParams(layout)
                            viewHolder.mCommercialFreeIndicator!!.setVisibility(View.VISIBLE)
                            val frame: FrameLayout.LayoutParams = FrameLayout.LayoutParams(-2, -2,
                                Gravity.END)
                            frame.setMargins(20, 20, 20, 20)
                            viewHolder.mCommercialFreeIndicator!!.setLayoutParams(frame)
                            viewHolder.mCommercialFreeIndicator!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            viewHolder.mCommercialFreeIndicator!!.setTypeface(BaseActivity.clipAppTypeface)
                            viewHolder.mCommercialFreeIndicator!!.setText(Preferences.GetContext()!!.getResources().getString(R.string.icon_frowny_face))
                        }

                        // While no station is stored, the first station tile to bind becomes
                        // current and is written to AppPreferences; which tile that is depends on
                        // bind order.
                        var station: String? = AppPreferences.GetCurrentStation()
                        if ((station == null)) {
                            AppPreferences.SetCurrentStation(key)
                            station = key
                        }

                        if ((station == key)) {
                            // The overlay fades to 0.95 only if the activity reports playback;
                            // otherwise it fades to 0. Non-matching tiles drop to 0 at once,
                            // without animating.
                            viewHolder.mStationPlaying!!.animate().alpha(if ((((mMainActivity != null)) && mMainActivity!!.isPlaying())) 0.95f else 0f)
                            viewHolder.mStationCard!!.setCardBackgroundColor(ContextCompat.getColor(Preferences.GetContext()!!, R.color.color_very_light_gray))
                            viewHolder.mStationName!!.setTextColor(ContextCompat.getColor(Preferences.GetContext()!!, R.color.color_black))
                            viewHolder.mStationFormat!!.setTextColor(ContextCompat.getColor(Preferences.GetContext()!!, R.color.color_black))
                        } else {
                            viewHolder.mStationPlaying!!.setAlpha(0f)
                            viewHolder.mStationCard!!.setCardBackgroundColor(ContextCompat.getColor(Preferences.GetContext()!!, R.color.color_white))
                            viewHolder.mStationName!!.setTextColor(ContextCompat.getColor(Preferences.GetContext()!!, R.color.color_black))
                            viewHolder.mStationFormat!!.setTextColor(ContextCompat.getColor(Preferences.GetContext()!!, R.color.color_black))
                        }

                        // getDimension returns pixels as a float, which toInt truncates; the tile
                        // size is the same for every station.
                        val layout: ViewGroup.LayoutParams = viewHolder.mStationTileView!!.getLayoutParams()
                        layout.width = Preferences.GetContext()!!.getResources().getDimension(R.dimen.favorite_station_width).toInt()
                        layout.height = Preferences.GetContext()!!.getResources().getDimension(R.dimen.favorite_station_height).toInt()
                        viewHolder.mStationTileView!!.requestLayout()
                        // Clearing the image first removes the previous station's art from a
                        // recycled tile before the new load.
                        viewHolder.mStationTileView!!.setImageDrawable(null)
                        Glide.with(viewHolder.mView!!).load(viewHolder.mItem!!.optString("image_url")).placeholder(R.drawable.image_unavailable).error(R.drawable.image_unavailable).into(viewHolder.mStationTileView!!)

                        // TextView marquee scrolling, when the layout enables it, runs only while
                        // the view is selected; it is reset here and set again 5000 ms later.
                        // Runnables from earlier binds are not cancelled, so a rebind within that
                        // window can be selected sooner.
                        viewHolder.mStationName!!.isSelected = false
                        val handler: Handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(object : java.lang.Runnable {
                            override fun run() {
                                viewHolder.mStationName!!.isSelected = true
                            }
                        }, 5000)

                        viewHolder.mStationName!!.setText(viewHolder.mItem!!.optString("name"))
                        viewHolder.mStationCallSign!!.setText(viewHolder.mItem!!.optString("call_sign"))
                        viewHolder.mStationFormat!!.setText(viewHolder.mItem!!.optString("format"))


                        // If the tile is already current, a tap maximizes the player only while
                        // that station is playing and does nothing otherwise. A tile that is not
                        // current has its key stored, but no row is redrawn here, so the highlight
                        // moves when rows are next bound.
                        viewHolder.mView!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val previous: String? = AppPreferences.GetCurrentStation()
                                if ((previous != null) && (previous == key)) {
                                    if ((((mMainActivity != null)) && mMainActivity!!.isPlayingStation(key))) {
                                        if ((mMainActivity != null)) {
                                            mMainActivity!!.maximizePlayer(true)
                                        }
                                    }
                                } else {
                                    AppPreferences.SetCurrentStation(key)
                                }
                            }
                        })
                        // Returning true consumes the long press, so no click follows it.
                        viewHolder.mView!!.setOnLongClickListener(object : View.OnLongClickListener {
                            override fun onLongClick(v: View?): Boolean {
                                displayEditStationDialog(key, viewHolder.mItem!!)
                                return true
                            }
                        })
                    }
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * The tag check stops repeated long presses from stacking dialogs; the station is passed as
     * its JSON text under "station", beside its key.
     */
    private fun displayEditStationDialog(key: String, station: JSONObject) {
        if ((mMainActivity != null)) {
            val fragmentManager: FragmentManager = mMainActivity!!.getSupportFragmentManager()
            val isEditStationVisible: Boolean = mMainActivity!!.isDialogFragmentShowing(fragmentManager, "edit_station_dialog")
            if (!(isEditStationVisible)) {
                val frag: EditStationDialogFragment = EditStationDialogFragment()
                val args: Bundle = Bundle()
                args.putString("key", key)
                args.putString("station", station.toString())
                frag.setArguments(args)
                frag.show(fragmentManager, "edit_station_dialog")
            }
        }
    }

    override fun getItemCount(): Int {
        // A null array gives zero rows.
        if ((mFavoriteStations != null)) return mFavoriteStations!!.length()
        return 0
    }
    /**
     * Looks up every child view once per inflated row; mItem holds the JSON object from the latest
     * bind, and the long-press listener reads it.
     */
    class ViewHolderFavoriteStation(view: View) :
        RecyclerView.ViewHolder(view) {
        val mView: View
        var mItem: JSONObject? = null
        val mStationCard: CardView
        val mStationTileView: ImageView
        val mCommercialFreeTriangle: View
        val mCommercialFreeIndicator: TextView
        val mStationPlaying: android.view.View
        val mStationPlayingImage: ImageView
        val mStationPlayingText: TextView
        val mStationRemove: android.view.View
        val mStationName: TextView
        val mStationCallSign: TextView
        val mStationFormat: TextView

        init {
            mView = view
            mStationCard = view.findViewById<CardView>(R.id.station_card)
            mStationTileView = view.findViewById<ImageView>(R.id.station_tile)
            mCommercialFreeTriangle = view.findViewById<android.view.View>(R.id.commercial_free_triangle)
            mCommercialFreeIndicator = view.findViewById<TextView>(R.id.commercial_free_indicator)
            mStationPlaying = view.findViewById<android.view.View>(R.id.station_playing)
            mStationPlayingImage = view.findViewById<ImageView>(R.id.station_playing_image)
            mStationPlayingText = view.findViewById<TextView>(R.id.station_playing_text)
            mStationRemove = view.findViewById<android.view.View>(R.id.remove_station)
            mStationName = view.findViewById<TextView>(R.id.station_name)
            mStationCallSign = view.findViewById<TextView>(R.id.station_call_sign)
            mStationFormat = view.findViewById<TextView>(R.id.station_format)
            // The indicator's typeface and glyph are set here at creation and again each time a
            // row with commercials is bound.
            mCommercialFreeIndicator.setTypeface(BaseActivity.clipAppTypeface)
            mCommercialFreeIndicator.setText(Preferences.GetContext()!!.getResources().getString(R.string.icon_frowny_face))
        }
    }

    /**
     * Holds the "+" label of the add tile; mItem is set on bind but is only checked for null.
     */
    class ViewHolderAddFavoriteStation(view: View) :
        RecyclerView.ViewHolder(view) {
        val mView: View
        var mItem: JSONObject? = null
        val mAddStation: TextView

        init {
            mView = view
            mAddStation = view.findViewById<TextView>(R.id.add_station)
        }
    }

    companion object {
        /**
         * The element key read by getItemViewType, and the value in that key that marks an
         * add-station element.
         */
        const val ITEM_VIEW_TYPE: String = "item_view_type"
        const val ITEM_VIEW_TYPE_ADD_FAVORITE: Int = 1
    }
}
