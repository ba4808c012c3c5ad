/*
 * Lists station formats as selectable tiles in a RecyclerView and stores which formats have been
 * added for a station key. initAdapter must run first: it sets the key, formats, subscription flag
 * and activity, then builds one background index per format before refreshing the list. Each bind
 * loads the tile image with Glide, picks a background and derives the selected state from stored
 * preferences. A tap toggles the format in AppPreferences, tags the root view, calls
 * audioSourceOnClick and derives the state again. The ids _DISCOVER_ARTIST, _SHORTCASTS and
 * _STATION follow their own image, state or background rules.
 */
package com.miravo.cfr.newUI.localmixer

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.ItemMixerBinding
import com.miravo.cfr.fragment.searchtab.StationFormatListUtil
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.clip.audio.DiscoverArtistAudio
import com.miravo.clip.audio.ShortcastAudio
import kotlin.random.Random

class LocalMixerAdapter : RecyclerView.Adapter<LocalMixerAdapter.LocalMixerViewHolder>() {
    companion object {
        /**
         * Stored in the root view's tag by setSelected and setDeselected; onAudioSourceClicked
         * reads it to decide whether a tap removes or adds a format.
         */
        private const val SELECTED_TAG = 1
        private const val DESELECTED_TAG = 0
    }

    private var mFormats: List<StationFormatListUtil.StationFormat> = listOf()
    private var mMainActivity: MainActivity? = null
    private var mKey = ""
    private var mStation = ""
    private var mSubscribed = false
    /**
     * Holds one background index per position in mFormats, read by bind as randomValues[position];
     * it stays fixed until the next initAdapter, so tiles keep their colour when rebound.
     */
    private var randomValues: List<Int> = emptyList()

    fun initAdapter(
        key: String,
        station: String,
        formats: List<StationFormatListUtil.StationFormat>,
        subscribed: Boolean,
        mainActivity: MainActivity
    ) {
        mKey = key
        mStation = station
        mFormats = formats
        mSubscribed = subscribed
        mMainActivity = mainActivity
        // Must come after the mFormats assignment, because the list length is taken from
        // mFormats.size and bind indexes it by position.
        randomValues = generateNonContiguousRandomValues()

        notifyDataSetChanged()
    }

    override  fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalMixerViewHolder {
        return LocalMixerViewHolder(
                ItemMixerBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
    }

    override  fun onBindViewHolder(holder: LocalMixerViewHolder, position: Int) {
        val format = mFormats[position]

        holder.bind(format, position)
    }

    override  fun getItemCount(): Int {
        return mFormats.size
    }

    inner class LocalMixerViewHolder(val view: ItemMixerBinding) : RecyclerView.ViewHolder(view.root) {

        fun bind(format: StationFormatListUtil.StationFormat, position: Int){
            with(view) {
                //Load the image asynchronously with Glide
                var fUtil = StationFormatListUtil()
                // _DISCOVER_ARTIST and _STATION use getUrlForFormat; every other id, including
                // _SHORTCASTS, uses getNewUrlForFormat.
                val url =
                    if (format.formatId != "_DISCOVER_ARTIST" && format.formatId != "_STATION")
                        fUtil.getNewUrlForFormat(format.imageUrlId)
                    else
                        fUtil.getUrlForFormat(format.imageUrlId)

                Glide.with(root)
                    .load(url)
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(view.itemImage)

                itemCardview.setOnClickListener {
                    onAudioSourceClicked(view, format)
                }
                view.itemTitle.text = UtilityHelper.stringFormatter(format.name)
                this@LocalMixerAdapter.setActiveAudioSourceState(view, format)
                // Ordinary formats take their colour from randomValues, so neighbouring tiles
                // differ; the three special ids take a fixed colour chosen by position instead.
                if (format.formatId != "_DISCOVER_ARTIST" && format.formatId != "_SHORTCASTS" && format.formatId != "_STATION")
                    view.itemMixerBackground.setImageDrawable(ResourcesCompat.getDrawable(view.root.resources,getRandomBackground(randomValues[position]),null))
                else
                    view.itemMixerBackground.setImageDrawable(ResourcesCompat.getDrawable(view.root.resources,getStaticBackground(position),null))
            }



        }
    }

    private fun setActiveAudioSourceState(view: ItemMixerBinding, audioSource: StationFormatListUtil.StationFormat) {
        // Reset first because rows are recycled: a row dimmed to 0.5 for an unsubscribed user
        // would otherwise keep that alpha when rebound to another format.
        view.root.alpha = 1.0f
        when (audioSource.formatId) {
            "_DISCOVER_ARTIST" -> {
                // Discover artist shows as selected only for a subscriber who has at least one
                // artist returned by DiscoverArtistAudio.GetSelected for this key.
                if (mSubscribed) {
                    if (DiscoverArtistAudio.GetSelected(mKey).size > 0)
                        setSelected(view)
                    else
                        setDeselected(view)
                }
                else
                    setDeselected(view)
                view.itemEndCarrot.visibility = View.VISIBLE
            }
            "_SHORTCASTS" -> {
                if (ShortcastAudio.GetEnabledShortcasts(mKey).size > 0)
                    setSelected(view)
                else
                    setDeselected(view)
            }
            else -> {
                val audioFormatsAdded = HashSet<String>()
                audioFormatsAdded.addAll(AppPreferences.GetAudioFormatsAdded(mKey))
                if (mSubscribed) {
                    if (audioFormatsAdded.contains(audioSource.formatId))
                        setSelected(view)
                    else
                        setDeselected(view)
                }
                else {
                    setDeselected(view)
                    view.root.alpha = 0.5f
                }
                view.itemEndCarrot.visibility = View.GONE
            }
        }
    }

    private fun onAudioSourceClicked(view: ItemMixerBinding, audioSource: StationFormatListUtil.StationFormat) {
        view.root.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        // Taps on the two special tiles change no stored state here, but they still reach
        // audioSourceOnClick below.
        if (audioSource.formatId == "_DISCOVER_ARTIST" || audioSource.formatId == "_SHORTCASTS") {
            // do nothing
        }
        else if (mSubscribed) {
            // The tag left by the last bind or tap sets the direction of the toggle: selected
            // removes the format id from the stored list, and anything else adds it. Each branch
            // writes back only when the list actually changes.
            if (view.root.tag == SELECTED_TAG) {
                // remove the item
                val audioFormatsAdded = AppPreferences.GetAudioFormatsAdded(mKey)
                if (audioFormatsAdded.contains(audioSource.formatId)) {
                    audioFormatsAdded.remove(audioSource.formatId)
                    AppPreferences.SetAudioFormatsAdded(mKey, audioFormatsAdded)
                }

                setDeselected(view)
            }
            else {
                // add the item
                val audioFormatsAdded = AppPreferences.GetAudioFormatsAdded(mKey)
                if (!audioFormatsAdded.contains(audioSource.formatId)) {
                    audioFormatsAdded.add(audioSource.formatId)
                    AppPreferences.SetAudioFormatsAdded(mKey, audioFormatsAdded)
                }

                setSelected(view)
            }
        }
        // Runs on every tap, subscribed or not; the state is then derived again from preferences
        // so the tile matches what was stored.
        audioSourceOnClick?.invoke(audioSource)
        setActiveAudioSourceState(view, audioSource)
    }

    private fun setSelected(view: ItemMixerBinding) {
        view.root.tag = SELECTED_TAG
        view.itemSelectable.setSelected(true)
    }

    private fun setDeselected(view: ItemMixerBinding) {
        view.root.tag = DESELECTED_TAG
        view.itemSelectable.setSelected(false)
    }

    /**
     * Draws one value in 0..8 per format and draws again while the value equals the previous one,
     * so adjacent tiles never share a value. For example, draws of 3, 3 and 5 give 3 for the first
     * position and 5 for the second. An empty format list gives an empty result.
     */
    private fun generateNonContiguousRandomValues(): List<Int> {
        val values = mutableListOf<Int>()

        repeat(mFormats.size) {
            var value: Int
            do {
                value = Random.nextInt(0, 9) // Random number from 0 to 8
            } while (value == values.lastOrNull()) // Ensure no consecutive numbers are repeated

            values.add(value)
        }

        return values
    }

    /**
     * Set by the host to react to taps; if it is left null, taps still update preferences and the
     * tile.
     */
    var audioSourceOnClick: ((StationFormatListUtil.StationFormat) -> Unit)? = null
    private fun getStaticBackground(position: Int): Int {
        // Positions from 10 upward are shifted down by 10 before matching, so position 11 maps to
        // 1 (soft blue). Any other result after the shift, such as 2 or position 20's value of 10,
        // gets mint green.
        return when (val it = if (position > 9) position - 10 else position) {
            0 -> {
                R.drawable.gradient_button_bg_bright_pink
            }

            1 -> {
                R.drawable.gradient_button_bg_soft_blue
            }

            else -> {
                R.drawable.gradient_button_bg_mint_green
            }
        }
    }
    private fun getRandomBackground(position: Int): Int {
        // Applies the same minus-10 shift as getStaticBackground, then maps the value to a
        // gradient drawable; for example, a randomValues entry of 6 gives purple and 2 gives
        // orange.
        return when (val it = if (position > 9) position - 10 else position) {
            0 -> {
                R.drawable.gradient_button_bg_blue
            }

            1 -> {
                R.drawable.gradient_button_bg_red
            }

            2 -> {
                R.drawable.gradient_button_bg_orange
            }

            3 -> {
                R.drawable.gradient_button_bg_yellow
            }

            4 -> {
                R.drawable.gradient_button_bg_green
            }

            5 -> {
                R.drawable.gradient_button_bg_greenorange
            }

            6 -> {
                R.drawable.gradient_button_bg_purple
            }

            7 -> {
                R.drawable.gradient_button_bg_purpgreen
            }

            8 -> {
                R.drawable.gradient_button_bg_greenorange
            }

            9 -> {
                R.drawable.gradient_button_bg_yellow
            }

            else -> {
                R.drawable.gradient_button_bg_blue
            }
        }
    }
}
