/*
 * Shows a screen where the user adds, lists, enables and swipe-removes social-media user handles,
 * backed by a TwitterAudio instance and a recycler adapter. onCreateView wires the views,
 * onViewCreated creates mTwitterAudio and loads the saved handles, and the add button starts an
 * async add whose result returns through onAddUserHandle or onAddUserHandleException. Both
 * callbacks stop the progress animation and the busy overlay that the click started. On back,
 * Twitter is switched on for favourite stations that have no stored setting yet, provided at least
 * one handle exists.
 */
package com.miravo.cfr.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.adapter.TwitterRecyclerViewAdapter
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.view.BusyView
import com.miravo.clip.audio.ITwitterAudioAddUserCallback
import com.miravo.clip.audio.TwitterAudio
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject

/**
 * Acts as its own add-user callback and as the adapter's listener, so results and row toggles come
 * back here.
 */
class TwitterFragment : BaseFragment(), ITwitterAudioAddUserCallback, TwitterRecyclerViewAdapter.OnTwitterFragmentInteractionListener {

    private lateinit var mAddTwitterButton: CardView
    private lateinit var mAddTwitterButtonText: TextView
    private lateinit var mAddTwitterButtonIcon: TextView
    private lateinit var mProgressBar: LottieAnimationView
    private lateinit var mTextInputLayout: TextInputLayout
    private lateinit var mTextInputEditText: TextInputEditText
    /**
     * Created in onViewCreated, after the click listener that uses it is set, so a click must not
     * arrive before the view is created.
     */
    private lateinit var mTwitterAudio: TwitterAudio
    private lateinit var mTwitterRecyclerViewAdapter: TwitterRecyclerViewAdapter
    private lateinit var mTwitterRecyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_twitter_list, container, false)

        val twitterActionLeftIcon: ImageView = view.findViewById(R.id.action_icon_left)
        twitterActionLeftIcon.setOnClickListener { mainActivity.onBackPressed() }

        mTextInputLayout = view.findViewById(R.id.add_twitter_layout)
        mTextInputLayout.hint = resources.getString(R.string.twitter_handle_hint)
        mTextInputLayout.prefixText = resources.getString(R.string.twitter_handle_prefix)

        mTextInputEditText = view.findViewById(R.id.add_twitter_text)
        // Typed handles are upper-cased as they are entered, so later lookups by "handle" see
        // upper-case text.
        mTextInputEditText.filters = arrayOf(InputFilter.AllCaps())

        mAddTwitterButton = view.findViewById(R.id.add_twitter_button)
        mAddTwitterButtonIcon = view.findViewById(R.id.add_twitter_button_icon)
        mAddTwitterButtonIcon.typeface = BaseActivity.clipAppTypeface
        mAddTwitterButtonIcon.text = resources.getString(R.string.icon_twitter_selected)
        mAddTwitterButtonText = view.findViewById(R.id.add_twitter_button_text)
        mAddTwitterButtonText.text = resources.getString(R.string.twitter_handle_add)

        // Must run after the input layout, edit text and button text are found, since it reads all
        // three.
        initializeAddButtonState()

        mTwitterRecyclerViewAdapter = TwitterRecyclerViewAdapter(this)
        mTwitterRecyclerView = view.findViewById(R.id.twitter_list)
        // Loaded in the same order as TwitterAudio.GetExistingUserHandles, which onEditDelete
        // indexes by adapter position.
        mTwitterRecyclerView.layoutManager = LinearLayoutManager(Preferences.GetContext())
        mTwitterRecyclerView.adapter = mTwitterRecyclerViewAdapter

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.my_stations_divider)!!)

        mTwitterRecyclerView.addItemDecoration(dividerItemDecoration)

        // Swiping an entry to the left removes that user handle
        val itemTouchHelper = ItemTouchHelper(object :
                ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
            ): Int {
                return super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
                // The row is not removed by the touch helper itself; the list is reset from what
                // removeUserHandle returns.
                onEditDelete(viewHolder.adapterPosition)
            }

            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }
        })
        itemTouchHelper.attachToRecyclerView(mTwitterRecyclerView)

        mProgressBar = view.findViewById(R.id.progressBar)
        mProgressBar.visibility = View.GONE

        return view
    }

    private fun initializeAddButtonState() {
        // One state with one color, so the hint and prefix use the same color whenever the field
        // is enabled.
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
        val colors = intArrayOf(-0x1)
        mTextInputLayout.setHintTextColor(ColorStateList(states, colors))
        mTextInputLayout.setPrefixTextColor(ColorStateList(states, colors))
        // The button starts disabled and hidden until the field holds text.
        mAddTwitterButtonText.isEnabled = false
        mAddTwitterButton.visibility = View.GONE
        mTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The enabled flag doubles as the visibility switch, so an emptied field hides the
                // button again.
                mAddTwitterButtonText.isEnabled = !TextUtils.isEmpty(s)
                if (mAddTwitterButtonText.isEnabled) {
                    mAddTwitterButton.visibility = View.VISIBLE
                } else {
                    mAddTwitterButton.visibility = View.GONE
                }
            }
        })
        mTextInputEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Pressing Done submits through the same click handler as tapping the button.
                mAddTwitterButtonText.performClick()
                return@setOnEditorActionListener true
            }
            false
        }
        mAddTwitterButtonText.setOnClickListener {
            mAddTwitterButtonText.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            mProgressBar.setAnimation(R.raw.faidr_animated_data)
            mProgressBar.playAnimation()
            mProgressBar.visibility = View.VISIBLE
            BusyView.Show(mainActivity, true, null)
            // Trims the text and removes every occurrence of the prefix string, so a handle typed
            // with the prefix is sent without it. For example, if the prefix were "x" then " xABC
            // " would become "ABC". The progress views stay visible until a callback hides them.
            mTwitterAudio.addUserHandles(this@TwitterFragment, mTextInputEditText.text.toString().trim().replace(resources.getString(R.string.twitter_handle_prefix), ""))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the player and bottom navigation while this screen is shown.
        onEnable()
        mTwitterAudio = TwitterAudio()
        mTwitterRecyclerViewAdapter.setUserHandles(TwitterAudio.GetExistingUserHandles())
    }

    override fun onEnable() {
        mainActivity.hidePlayer()
        mainActivity.hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()

        // Only the player is restored here; the bottom navigation hidden in onEnable is not shown
        // again by this class.
        mainActivity.showPlayer()
    }

    private fun onEditDelete(position: Int) {
        // Looks up the handle by list position in the stored handles, which relies on the adapter
        // rows being in the same order.
        val userHandle: JSONObject? = TwitterAudio.GetExistingUserHandles()[position]
        // A missing "handle" value becomes the empty string before it is passed to
        // removeUserHandle.
        mTwitterRecyclerViewAdapter.setUserHandles(mTwitterAudio.removeUserHandle(General.GetText(userHandle, "handle") ?: ""))
    }

    /**
     * Clears the input, which also hides the add button through the text watcher, then shows the
     * updated list and ends the busy state.
     */
    override fun onAddUserHandle(userHandles: List<JSONObject?>?) {
        mTextInputEditText.setText("")
        mTwitterRecyclerViewAdapter.setUserHandles(userHandles)
        mProgressBar.cancelAnimation()
        mProgressBar.visibility = View.GONE
        BusyView.Hide()
    }

    /**
     * On failure only the busy state ends; the typed text stays so the user can retry.
     */
    override fun onAddUserHandleException() {
        mProgressBar.cancelAnimation()
        mProgressBar.visibility = View.GONE
        BusyView.Hide()
    }

    override fun onBackPressed(forced: Boolean): Boolean {
        // Runs only when at least one handle is stored.
        if (TwitterAudio.GetExistingUserHandles(true).size > 0) {
            // The favourite codes are one comma-joined string, so "A,,B," splits into "A", "", "B"
            // and "", and the empty parts are skipped.
            val stationFeedCodes = AppPreferences.GetFavoriteStationFeedCodes().split(",")
            for (code in stationFeedCodes) {
                if (!TextUtils.isEmpty(code)) {
                    enableStationTwitter(code)
                }
            }
        }
        return super.onBackPressed(forced)
    }

    private fun enableStationTwitter(code: String) {
        // Stations missing from favourites are skipped. Only an unset value is turned on, so an
        // explicit choice of false is kept.
        if (AppPreferences.GetFavoriteStation(code) != null) {
            if (AppPreferences.GetTwitterEnabled(code) == null) {
                AppPreferences.SetTwitterEnabled(code, true)
            }
        }
    }

    override fun onTwitterEnabledFragmentClick(userHandle: JSONObject?, enabled: Boolean) {
        // Persists a row's toggle by handle text; a missing handle is passed as the empty string.
        mTwitterAudio.updateUserHandleEnable(General.GetText(userHandle, "handle") ?: "", enabled)
    }

    companion object {

        /**
         * Builds the fragment with the given bundle as its arguments.
         */
        fun create(bundle: Bundle): TwitterFragment {
            val fragment = TwitterFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
