/*
 * Shows a list of JSON objects as either section headers or toggleable shortcast rows.
 * setShortcasts swaps in a new list and rebinds everything. getItemViewType reads an integer from
 * each object to choose which layout and holder onCreateViewHolder builds, and onBindViewHolder
 * fills that holder from the same object. Tapping a row flips its check icons and reports the new
 * state to the listener. It also writes "enabled" back into the shared JSONObject, so later
 * rebinds show the flipped state.
 */
package com.miravo.cfr.newUI.shortcasts

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.adapter.IItemTouchHelperAdapter
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences

import org.json.JSONObject

/**
 * [RecyclerView.Adapter] that can display a [JSONObject] and makes a call to the
 * specified [OnShortcastsFragmentInteractionListener].
 */
class ShortcastsRecyclerViewAdapter
    (
    private val mOnShortcastsFragmentInteractionListener: OnShortcastsFragmentInteractionListener?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), IItemTouchHelperAdapter
{
    companion object
    {
        // Only an item whose "item_view_type" equals 1 becomes a header; any other value,
        // including the default 0, becomes a shortcast row.
        const val ITEM_VIEW_TYPE_SECTION_HEADER = 1
        const val ITEM_VIEW_TYPE = "item_view_type"
    }

    private var mShortcasts: List<JSONObject> = emptyList() // Cached copy of Shortcasts

    // Called with the tapped item and the enabled state it has after the tap.
    interface OnShortcastsFragmentInteractionListener
    {
        fun onShortcastEnabledFragmentClick(shortcast: JSONObject, enabled: Boolean)
    }

    // A null list becomes empty, so getItemCount returns 0 and nothing is shown.
    fun setShortcasts(shortcasts: List<JSONObject>?)
    {
        this.mShortcasts = shortcasts ?: listOf()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int
    {
        // Starts from the base adapter's default of 0, which selects the row layout.
        var itemViewType = super.getItemViewType(position)
        try
        {
            val shortcasts = mShortcasts[position]
            if (shortcasts.has(ITEM_VIEW_TYPE))
                itemViewType = shortcasts.getInt(ITEM_VIEW_TYPE)
        }
        catch (_: Exception) {}
        return itemViewType
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val view: View
        if (viewType == ITEM_VIEW_TYPE_SECTION_HEADER)
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_section_header, parent, false)
        else
            view = LayoutInflater.from(parent.context).inflate(R.layout.view_shortcast, parent, false)

        // ViewHolderSectionHeader casts its root view to CardView, so fragment_section_header must
        // have a CardView root.
        if (viewType == ITEM_VIEW_TYPE_SECTION_HEADER)
        {
            return ViewHolderSectionHeader(view)
        }
        return ViewHolderShortcast(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int)
    {
        // Any exception while binding is swallowed, so the holder keeps whatever it showed before
        // that point.
        try
        {
            if (viewHolder.itemViewType == ITEM_VIEW_TYPE_SECTION_HEADER)
            {
                val viewHolderSectionHeader = viewHolder as ViewHolderSectionHeader
                val shortcastItem = mShortcasts[position]
                viewHolderSectionHeader.mItem = shortcastItem
                viewHolderSectionHeader.mHeaderText.text = shortcastItem.getString("title")
                // Deselected now and selected again after 5000 ms on the main thread. The posted
                // callback is never cancelled and keeps its holder, so it still fires if the
                // holder is rebound within that time.
                viewHolderSectionHeader.mHeaderText.isSelected = false
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    { viewHolderSectionHeader.mHeaderText.isSelected = true }, 5000
                )
            }
            else
            {
                val viewHolderShortcast = viewHolder as ViewHolderShortcast
                val shortcastItem = mShortcasts[position]
                viewHolderShortcast.mShortcast = shortcastItem
                // Missing or null values fall back to "false". toBoolean is true only for "true"
                // in any case, so "TRUE" enables the row but "1" does not.
                val isChecked = (General.GetText(shortcastItem, "enabled", "false") ?: "false").toBoolean()
                setChecked(viewHolderShortcast, isChecked)

                // The listener is set again on every bind, so it captures the item currently at
                // this position.
                viewHolderShortcast.mShortcastLayout.setOnClickListener {
                    viewHolderShortcast.mShortcastLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    // The current state is read from icon visibility, which setChecked keeps as
                    // the only live toggle state on screen.
                    val wasChecked = viewHolderShortcast.mShortcastChecked.visibility == View.VISIBLE
                    setChecked(viewHolderShortcast, !wasChecked)
                    if (mOnShortcastsFragmentInteractionListener != null)
                    {
                        // Notify the active callbacks, this interface on the parent
                        mOnShortcastsFragmentInteractionListener.onShortcastEnabledFragmentClick(shortcastItem, !wasChecked)
                    }
                    // The listener is notified before the JSON changes. Writing back lets a
                    // recycled rebind show the toggled state, and a failed put is ignored.
                    try { shortcastItem.put("enabled", !wasChecked) } catch (_: Exception) {}
                }

                // A missing "image_url" loads an empty string. The same drawable shows while
                // loading and on failure.
                Glide.with(viewHolderShortcast.itemView)
                    .load(General.GetText(shortcastItem, "image_url").orEmpty())
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(viewHolderShortcast.mShortcastLogoImage)

                viewHolderShortcast.mShortcastTitle.text = General.GetText(shortcastItem, "title").orEmpty()
                viewHolderShortcast.mShortcastTitle.isSelected = false
                val handlerTitle = Handler(Looper.getMainLooper())
                handlerTitle.postDelayed(
                    { viewHolderShortcast.mShortcastTitle.isSelected = true }, 5000
                )

                viewHolderShortcast.mShortcastDescription.text = General.GetText(shortcastItem, "description").orEmpty()
                viewHolderShortcast.mShortcastDescription.isSelected = false
                val handlerDescription = Handler(Looper.getMainLooper())
                handlerDescription.postDelayed(
                    { viewHolderShortcast.mShortcastDescription.isSelected = true }, 5000
                )

                val isExplicit = (General.GetText(shortcastItem, "explicit", "false") ?: "false").toBoolean()
                if (isExplicit)
                {
                    viewHolderShortcast.mExplicitTitle.text = Preferences.GetContext().getResources().getString(R.string.explicit_title)
                    viewHolderShortcast.mExplicitTitle.visibility = View.VISIBLE
                }
                else
                {
                    // Holders are recycled, so the badge must be cleared here or an earlier
                    // explicit item's badge would stay visible.
                    viewHolderShortcast.mExplicitTitle.text = ""
                    viewHolderShortcast.mExplicitTitle.visibility = View.GONE
                }

                // The recently-added badge is hidden on every bind.
                viewHolderShortcast.mRecentlyAddedTitle.text = ""
                viewHolderShortcast.mRecentlyAddedTitle.visibility = View.GONE
            }
        }
        catch (_: Exception) { }
    }

    // Exactly one of the two icons is visible. INVISIBLE keeps the hidden icon's space, so the row
    // layout does not shift when toggled.
    private fun setChecked(viewHolderShortcast: ViewHolderShortcast, isChecked: Boolean)
    {
        if (isChecked)
        {
            viewHolderShortcast.mShortcastChecked.visibility = View.VISIBLE
            viewHolderShortcast.mShortcastUnchecked.visibility = View.INVISIBLE
        }
        else
        {
            viewHolderShortcast.mShortcastChecked.visibility = View.INVISIBLE
            viewHolderShortcast.mShortcastUnchecked.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = mShortcasts.size

    // Both touch-callback bodies are empty, so a dismiss or move leaves mShortcasts and the
    // display unchanged.
    override fun onItemDismiss(position: Int)
    {
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int)
    {
    }

    class ViewHolderShortcast(view: View) : RecyclerView.ViewHolder(view)
    {
        /**
         * The whole row is the click target.
         */
        val mShortcastLayout: View = view
        /**
         * Set on each bind; nothing in this adapter reads it.
         */
        var mShortcast: JSONObject? = null
        val mShortcastChecked: ImageView = view.findViewById(R.id.shortcast_checked)
        val mShortcastUnchecked: ImageView = view.findViewById(R.id.shortcast_unchecked)
        val mShortcastLogoImage: ImageView = view.findViewById(R.id.shortcast_logo_image)
        val mShortcastTitle: TextView = view.findViewById(R.id.shortcast_title)
        val mShortcastDescription: TextView = view.findViewById(R.id.shortcast_description)

        /**
         * Both badges hold a TextView with the id explore_title, so each lookup is scoped to its
         * own card to get the right one.
         */
        private val explicitCardView : CardView = view.findViewById(R.id.shortcast_explicit)
        val mExplicitTitle : TextView = explicitCardView.findViewById(R.id.explore_title)

        private val recentlyAddedCardView : View = view.findViewById(R.id.shortcast_recently_added)
        val mRecentlyAddedTitle : TextView = recentlyAddedCardView.findViewById(R.id.explore_title)

        init
        {
            // The explicit badge's background colour is set once when the holder is created, not
            // on each bind.
            explicitCardView.setCardBackgroundColor(ContextCompat.getColor(Preferences.GetContext(), R.color.color_faidr_red))
        }
    }

    class ViewHolderSectionHeader(view: View) : RecyclerView.ViewHolder(view)
    {
        val mView: View = view
        val mHeaderIcon: TextView = view.findViewById(R.id.section_header_icon)
        val mHeaderText: TextView = view.findViewById(R.id.section_header_text)
        var mItem: JSONObject? = null

        init
        {
            // Constructing the holder throws ClassCastException unless the inflated root is a
            // CardView.
            val cardView = mView as CardView
            // Zero radius and elevation plus a transparent background make the card draw as a
            // plain, flat header.
            cardView.radius = 0F
            cardView.elevation = 0F
            cardView.setCardBackgroundColor(Color.TRANSPARENT)
            mHeaderIcon.setTextColor(ContextCompat.getColor(Preferences.GetContext(), R.color.primary_purple))
            mHeaderText.setTextColor(ContextCompat.getColor(Preferences.GetContext(), R.color.primary_purple))
        }
    }
}
