/*
 * Shows the saved favorite stations as a two-column grid and keeps that grid in step with changes
 * made elsewhere. onCreateView builds the view, then onViewCreated runs onEnable, which loads the
 * list from AppPreferences into one reused adapter and asks the main activity to refresh its state
 * and show the player. While the fragment is attached, it reloads the same list whenever a
 * playback broadcast arrives or the favorite_stations preference changes. onAttach registers both
 * listeners and onDetach removes them.
 */
package com.miravo.cfr.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miravo.cfr.R
import com.miravo.cfr.adapter.FavoritesRecyclerViewAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.utility.PreferenceChangeObserver
import com.miravo.clip.utility.Preferences

import java.util.HashSet

import org.json.JSONArray
import org.json.JSONObject

class FavoritesFragment : BaseFragment(), PreferenceChangeObserver.OnPreferenceChangeListener {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mView: View
    /**
     * Created on the first load and kept for the fragment's lifetime, so a recreated view gets the
     * same adapter back instead of a new one.
     */
    private var mFavoritesRecyclerViewAdapter: FavoritesRecyclerViewAdapter? = null
    /**
     * Set in onAttach and stays null if the fragment never attached, which is why unregistering
     * checks for null first.
     */
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_favorites, container, false)
        // Must run before onViewCreated, because the station load there reads mRecyclerView, which
        // is only assigned here.
        initializeControls()
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val icLeft = view.findViewById<ImageView>(R.id.action_icon_left)
        icLeft.setOnClickListener { getMainActivity().onBackPressed() }
        // Loads the list once per view creation; later reloads come from the broadcast receiver
        // and the preference observer.
        onEnable()
    }

    override fun onEnable() {
        initializeState()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        registerBroadcastReceivers()
        registerSharedPreferenceChangeListener()
    }

    override fun onDetach() {
        super.onDetach()
        unregisterBroadcastReceivers()
        unregisterSharedPreferenceChangeListener()
    }

    private fun initializeControls() {
        mRecyclerView = mView.findViewById(R.id.favorites_list)
        // Lays out two stations per row.
        mRecyclerView.layoutManager = GridLayoutManager(context, 2)
        // In dark mode both the root and the list are painted black; otherwise their layout
        // backgrounds stay.
        if (Preferences.DarkModeEnabled()) {
            mView.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_black))
            mRecyclerView.setBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_black))
        }
    }

    private fun initializeState() {
        initializeStationState()
        getMainActivity().updateState()
        getMainActivity().showPlayer()
    }

    private fun initializeStationState() {
        // Any failure, such as malformed JSON in the stored string, ends the load silently and
        // leaves the grid as it was.
        try {
            val favoriteStations = AppPreferences.GetFavoriteStations()
            // An empty or missing stored string gives an empty list instead of a parse error.
            val favorites = if (TextUtils.isEmpty(favoriteStations)) JSONArray() else JSONArray(favoriteStations)
            // With fewer than six stored stations, one extra entry with item_view_type 1 is
            // appended. For example, 3 stations give 4 items and 0 give 1, while 6 or more pass
            // through unchanged.
            if (favorites.length() == 0 || favorites.length() < 6) {
                favorites.put(JSONObject().put("item_view_type", 1))
            }
            if (null == mFavoritesRecyclerViewAdapter) {
                mFavoritesRecyclerViewAdapter = FavoritesRecyclerViewAdapter(favorites, getMainActivity())
                mRecyclerView.adapter = mFavoritesRecyclerViewAdapter
            } else {
                // A RecyclerView recreated with a new view has no adapter, so the kept adapter is
                // reattached before it is refilled.
                if (mRecyclerView.adapter !== mFavoritesRecyclerViewAdapter) mRecyclerView.adapter = mFavoritesRecyclerViewAdapter
                mRecyclerView.scrollToPosition(0)
                mFavoritesRecyclerViewAdapter?.setFavoriteStations(favorites)
            }
        } catch (e: Exception) {
        }
    }

    private fun registerBroadcastReceivers() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_PLAYING")
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_STOPPED")
        intentFilter.addAction("com.miravo.clip.audio.NOTIFICATION_ACTION_ERROR")
        // Registered on the context from Preferences rather than on the fragment, and removed
        // again in onDetach.
        Preferences.GetContext().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
    }

    private fun unregisterBroadcastReceivers() {
        try {
            // unregisterReceiver throws when the receiver is not registered; the exception is
            // swallowed so detaching goes on.
            Preferences.GetContext().unregisterReceiver(broadcastReceiver)
        }
        catch (ex: Exception) {

        }
    }

    private fun registerSharedPreferenceChangeListener() {
        val keys = HashSet<String>()
        keys.add("favorite_stations")
        // Only changes to favorite_stations reach onPreferenceChanged through this observer.
        mPreferenceChangeObserver = PreferenceChangeObserver(requireContext(), keys, this)
    }

    private fun unregisterSharedPreferenceChangeListener() {
        if (null != mPreferenceChangeObserver) mPreferenceChangeObserver!!.unregisterListener()
    }

    /**
     * Created along with the fragment instance, so it already exists when onAttach registers it.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        // Synchronized on the receiver object, so two deliveries never rebuild the list at the
        // same time.
        @Synchronized
        override fun onReceive(context: Context, intent: Intent) {
            // Playing, stopped and error broadcasts all trigger the same reload; any other action
            // is ignored.
            when (intent.action) {
                "com.miravo.clip.audio.NOTIFICATION_ACTION_PLAYING",
                "com.miravo.clip.audio.NOTIFICATION_ACTION_ERROR",
                "com.miravo.clip.audio.NOTIFICATION_ACTION_STOPPED" -> initializeStationState()
                else -> {}
            }
        }
    }

    /**
     * newValue is not used; the list is read again from AppPreferences.
     */
    override fun onPreferenceChanged(key: String, newValue: String) {
        when (key) {
            "favorite_stations" -> initializeStationState()
            else -> {}
        }
    }

    companion object {
        /**
         * Attaches the given bundle as the fragment's arguments.
         */
        fun create(bundle: Bundle): FavoritesFragment {
            val fragment = FavoritesFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
