/*
 * Lists user handles as toggle cards, each showing @handle with a checked or unchecked mark. A
 * bind reads the handle's enabled field to choose the mark. A tap flips the mark, tells the
 * listener, and writes the new value into the same JSONObject, so a later rebind shows the same
 * state. setUserHandles swaps in a new list and rebinds all rows.
 */
package com.miravo.cfr.adapter

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.miravo.cfr.R
import com.miravo.clip.utility.General

import org.json.JSONObject

class TwitterRecyclerViewAdapter(private val mOnTwitterFragmentInteractionListener: OnTwitterFragmentInteractionListener?) : RecyclerView.Adapter<TwitterRecyclerViewAdapter.ViewHolder>(),
    IItemTouchHelperAdapter {
    private var mUserHandles: List<JSONObject?> = emptyList()

    fun setUserHandles(userHandles: List<JSONObject?>?) {
        // A null list is treated as empty, so getItemCount returns 0.
        mUserHandles = userHandles ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_mixer_audio_source, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.mUserHandle = mUserHandles[position]

        // Get enabled value, default to "true" if null
        val enabledStr = General.GetText(viewHolder.mUserHandle, "enabled", "true") ?: "true"
        val enabled = enabledStr.toBoolean()
        setChecked(viewHolder, enabled)

        viewHolder.mView.setOnClickListener {
            viewHolder.mView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // The new state comes from the visible mark, not from the JSON, so it is always the
            // opposite of what is shown.
            val newEnabled = viewHolder.mMixerChecked.visibility != View.VISIBLE
            setChecked(viewHolder, newEnabled)

            // Notify listener
            mOnTwitterFragmentInteractionListener?.onTwitterEnabledFragmentClick(viewHolder.mUserHandle, newEnabled)

            // Update the local JSON object
            try {
                // A null handle skips the write, and any exception from put is ignored, so the
                // listener has already been told even if the JSON keeps the old value.
                viewHolder.mUserHandle?.put("enabled", newEnabled)
            } catch (e: Exception) {
                // Ignored
            }
        }
        // When GetText returns null, the title is just "@".
        viewHolder.mMixerTitle.text = String.format("@%s", General.GetText(viewHolder.mUserHandle, "handle") ?: "")
    }

    private fun setChecked(holder: ViewHolder, enabled: Boolean) {
        if (enabled) {
            holder.mMixerChecked.visibility = View.VISIBLE
            holder.mMixerUnchecked.visibility = View.INVISIBLE
        } else {
            holder.mMixerChecked.visibility = View.INVISIBLE
            holder.mMixerUnchecked.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = mUserHandles.size

    override fun onItemDismiss(position: Int) {
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
    }

    /**
     * The configure text and chevron of view_mixer_audio_source are hidden on every handle card.
     * The layout's root must be a CardView.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mView: CardView = view as CardView
        var mUserHandle: JSONObject? = null
        val mMixerChecked: ImageView = mView.findViewById(R.id.mixer_checked)
        val mMixerUnchecked: ImageView = mView.findViewById(R.id.mixer_unchecked)
        val mMixerTitle: TextView = mView.findViewById(R.id.mixer_title)
        private val mMixerConfigureText: TextView = mView.findViewById(R.id.mixer_configure_text)
        private val mMixerConfigureChevron: ImageView = mView.findViewById(R.id.mixer_configure_chevron)

        init {
            mMixerConfigureText.visibility = View.GONE
            mMixerConfigureChevron.visibility = View.GONE
        }
    }

    interface OnTwitterFragmentInteractionListener {
        fun onTwitterEnabledFragmentClick(userHandle: JSONObject?, enabled: Boolean)
    }
}
