/*
 * Shows the user's favorite stations from AppPreferences in a one-column list. In edit mode, rows
 * can be dragged to reorder them and swiped left to remove them. initializeStationState does most
 * of the work: it rereads the stored list, switches between the list and an empty-state layout,
 * sets the right-hand Edit/Done action and the player's visibility, rebuilds the touch helper and
 * gives the stations to the adapter. It runs on resume, on each edit-mode toggle, after a removal
 * and whenever the favorite_stations preference changes. The preference observer is live from
 * onResume to onStop, and a back press leaves edit mode before falling through to normal
 * navigation.
 */
package com.miravo.cfr.fragment.mystufftab.tab_stations

import android.content.Context
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.adapter.IEditMyStationsListener
import com.miravo.cfr.fragment.BaseFragment
import com.miravo.cfr.fragment.home.HomeBaseFragment
import com.miravo.cfr.fragment.mystufftab.tab_stations.adapters.MyStuffStationsGridAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.utility.PreferenceChangeObserver
import org.json.JSONObject
import timber.log.Timber

class MyStuffStationsTabFragment : BaseFragment(),
    IEditMyStationsListener,
    PreferenceChangeObserver.OnPreferenceChangeListener {
    private lateinit var mView: View
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mEmptyListLayout: View
    private var mStations: List<JSONObject>? = null
    private lateinit var mMyStuffStationGridAdapter: MyStuffStationsGridAdapter
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * When true, rows show edit controls, swipe-left removal is on and the player is hidden; only
     * toggleEditMode flips it.
     */
    private var mEditMode = false
    /**
     * Set by the explore button so that onDetach knows to switch the home screen to the AM/FM tab
     * once this fragment is torn down.
     */
    private var mExploringStations = false
    private var mPreferenceChangeObserver: PreferenceChangeObserver? = null
    private lateinit var mExploreStations: View

    //region Fragment Life
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_my_stations, container, false)
        mMyStuffStationGridAdapter = MyStuffStationsGridAdapter()
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView = mView.findViewById(R.id.stations_recyclerview)
        mEmptyListLayout = mView.findViewById(R.id.explore_empty_layout)
        mExploreStations = mView.findViewById(R.id.explore_stations)
        // Pops to the home tab root, which detaches this fragment; onDetach then reads the flag
        // set here.
        mExploreStations.setOnClickListener {
            mExploringStations = true
            getMainActivity().popToTabRoot(R.id.homeBaseFragment)
        }
        val dividerItemDecoration = DividerItemDecoration(context, GridLayoutManager.VERTICAL)
        val drawable = ContextCompat.getDrawable(requireContext(),R.drawable.my_stations_divider)
        dividerItemDecoration.setDrawable(drawable!!)
        mRecyclerView.addItemDecoration(dividerItemDecoration)
        mRecyclerView.layoutManager = GridLayoutManager(context, 1)
        mRecyclerView.adapter = mMyStuffStationGridAdapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Add Call back to handle back button intercept for exiting edit mode and/or returning to My Stuff tabsview
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (mEditMode) {
                        toggleEditMode()
                    } else {
                        // Switch off the callback so the default back gesture is called
                        this.isEnabled = false
                        requireActivity().onBackPressed()
                    }
                }
            }
        )
    }
    override fun onDetach() {
        super.onDetach()

        // After exploring stations, return to the AM/FM tab
        if(mExploringStations) {
            mExploringStations = false
            getMainActivity().selectHomeBaseTab(HomeBaseFragment.Tabs.AM_FM)
        }
    }

    override fun onResume() {
        super.onResume()
        initializeStationState()
        registerSharedPreferenceChangeListener()
    }

    override fun onStop() {
        super.onStop()
        unregisterSharedPreferenceChangeListener()
    }
    //endregion

    //region Recycler View and IEditListener Methods
    /**
     * Swipe to delete
     */
    private fun initializeItemTouchHelper() {
        // Detaches any earlier helper so that only one is attached to the RecyclerView, since this
        // runs on every state refresh.
        mItemTouchHelper?.attachToRecyclerView(null)
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        // Swiping is on only in edit mode; outside it swipeFlags is 0 and rows cannot be swiped
        // away.
        val swipeFlags = if(mEditMode) ItemTouchHelper.LEFT else 0
        val callback = object : ItemTouchHelper.SimpleCallback(dragFlags, swipeFlags) {
            // Long-press dragging is off, so a drag can only start through
            // onEditMyStationStartDrag, which the adapter calls.
            override fun isLongPressDragEnabled(): Boolean = false
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return onEditMove(viewHolder.adapterPosition,target.adapterPosition)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                onEditMyStationRemove(viewHolder)
            }
        }
        mItemTouchHelper = ItemTouchHelper(callback).apply {
            attachToRecyclerView(mRecyclerView)
        }
    }

    /**
     * Moves the row in the adapter and then stores mStations through AppPreferences. Returns true
     * so ItemTouchHelper keeps the move, or false if any step throws, and the exception is
     * dropped.
     */
    @Synchronized
    private fun onEditMove(from: Int, to: Int): Boolean {
        try {
            mMyStuffStationGridAdapter.onItemMove(from,to)
            mStations?.let {
                AppPreferences.SetFavoriteStationsList(it)
            }
            return true
        }
        catch(_: Exception) { }
        return false
    }

    override fun onEditMyStationStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper?.startDrag(viewHolder)
    }

    override fun onEditMyStationRemove(viewHolder: RecyclerView.ViewHolder) {
        // Rereading the state afterwards shows the empty layout if this was the last station.
        mMyStuffStationGridAdapter.onItemDismiss(viewHolder.adapterPosition)
        initializeStationState()
    }
    //endregion

    //region Station State
    private fun initializeStationState() {
        try {
            val actionRight = mView.findViewById<TextView>(R.id.action_text_right)
            mStations = AppPreferences.GetFavoriteStationsList()
            // A null list does not count as empty: it falls to the else branch and shows the
            // RecyclerView.
            if (mStations != null && mStations!!.isEmpty()) {
                mEmptyListLayout.visibility = View.VISIBLE
                mRecyclerView.visibility = View.GONE
                if(getMainActivity().isPlaying()) getMainActivity().showPlayer()
                actionRight.text = ""
                actionRight.setOnClickListener(null)
                // Leaving edit mode here calls back into this method once; on that pass mEditMode
                // is false, so it does not toggle again.
                if (mEditMode) toggleEditMode()
            } else {
                mEmptyListLayout.visibility = View.GONE
                mRecyclerView.visibility = View.VISIBLE
                if (mEditMode) {
                    actionRight.text = resources.getString(R.string.my_stations_done)
                    getMainActivity().hidePlayer()
                } else {
                    actionRight.text = resources.getString(R.string.my_stations_edit)
                    getMainActivity().showPlayer()
                }
                actionRight.setOnClickListener {
                    actionRight.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    toggleEditMode()
                }
            }
            initializeItemTouchHelper()
            // With zero stations the adapter is not updated, so its earlier rows stay in it while
            // the RecyclerView is hidden.
            if ((mStations?.size ?: 0) > 0) mMyStuffStationGridAdapter.setStations(
                mStations,
                mEditMode,
                getMainActivity(),
                this
            )
        } catch (e: Exception ) {
            // Any failure while refreshing is only logged at debug level, and the views keep
            // whatever state they had reached.
            Timber.d("JL_ expception was made... %s",e.localizedMessage)
        }
    }

    private fun toggleEditMode() {
        mEditMode = !mEditMode
        initializeStationState()
    }
    //endregion

    //region User Defaults Related Methods
    private fun registerSharedPreferenceChangeListener() {
        // Dropping the old observer first stops repeated onResume calls from stacking listeners.
        unregisterSharedPreferenceChangeListener()
        val keys = HashSet<String>().apply { add("favorite_stations") }
        mPreferenceChangeObserver = PreferenceChangeObserver(requireContext(), keys, this)
    }

    private fun unregisterSharedPreferenceChangeListener() {
        mPreferenceChangeObserver?.unregisterListener()
        mPreferenceChangeObserver = null
    }

    /**
     * Only the favorite_stations key is observed; a change to it rebuilds the whole view state
     * from the stored list.
     */
    override fun onPreferenceChanged(key: String, newValue: String) {
        when (key) {
            "favorite_stations" -> initializeStationState()
        }
    }
    //endregion
}
