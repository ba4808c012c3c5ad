/*
 * Shows a podcast's episodes in a RecyclerView, each row with date, duration, an explicit tag and
 * either a progress bar or a completed mark. initAdapter replaces the list and sortAdapter
 * reorders it by pubDate; both redraw every row. Each view holder subscribes to its episode's
 * database row on an IO thread, and the results arrive on the main thread, where they set
 * progress, fade completed episodes and change click handling. The subscription is disposed before
 * a holder is bound again and when it is recycled, so a reused row only reacts to the episode it
 * now shows.
 */
package com.miravo.cfr.newUI.tab_radio.music_casts.adapters

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemMusicCastEpisodeBinding
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.CURRENT_POSITION_FINISHED_OD_EPISODE
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MusicCastsEpisodeAdapter : RecyclerView.Adapter<MusicCastsEpisodeAdapter.OnDemandChannelEpisodeViewHolder>() {

    /**
     * When null, taps on a row do nothing.
     */
    private var onEpisodePressed: ((ChannelODEpisodeModel) -> Unit)? = null
    fun setOnEpisodePressed(listener: ((ChannelODEpisodeModel) -> Unit)?) { onEpisodePressed = listener }
    private var episodes: List<ChannelODEpisodeModel> = listOf()
    private var onDemandChannelName: String = ""

    /**
     * Holds the direction for the next sortAdapter call, not the current order; it starts false,
     * so the first call sorts ascending.
     */
    private var sortByDescending = false

    /**
     * Function to start the adapter with the given podcast name and episodes
     */
    @SuppressLint("NotifyDataSetChanged")
    fun initAdapter(podcastName: String, items: List<ChannelODEpisodeModel>) {
        // The list is kept as given; sortAdapter later replaces it with a sorted copy instead of
        // changing it.
        episodes = items
        onDemandChannelName = podcastName
        notifyDataSetChanged()
    }

    /**
     * Function to sort the adapter items by publication date, toggling the order on each call
     */
    @SuppressLint("NotifyDataSetChanged")
    fun sortAdapter() {

        // Example: the first, second and third calls give ascending, descending and ascending
        // order by pubDate; episodes with equal dates keep their relative order because both sorts
        // are stable.
        if (sortByDescending) {
            episodes = episodes.sortedByDescending { it.pubDate }
        } else {
            episodes = episodes.sortedBy { it.pubDate }
        }

        // Flipped after sorting so the next call reverses the order.
        sortByDescending = !sortByDescending
        notifyDataSetChanged()
    }

    inner class OnDemandChannelEpisodeViewHolder(val view: ItemMusicCastEpisodeBinding) :
        RecyclerView.ViewHolder(view.root) {

        /**
         * Subscription to the bound episode's database row; it is disposed before each rebind and
         * on recycle, so emissions for an old episode cannot update this reused row.
         */
        private var disposable: Disposable? = null

        fun bind(onDemandEpisode: ChannelODEpisodeModel, lastEpisode: Boolean) {
            view.apply {
                // Rows are reused, so the faded look, completed mark and progress bar of a
                // previous episode are reset here; the real state is only set once the database
                // emits.
                itemEpisodeCardview.alpha = 1f
                itemEpisodeCompleted.visibility = View.INVISIBLE
                itemEpisodeProgressBar.visibility = View.INVISIBLE

                /*
                    ---------------------------------
                    PROGRESS BAR
                    ---------------------------------
                 */

                disposable?.dispose()

                // Get the observable for the current OD episode by its id
                val flowable =
                    AppDatabase.getDatabase(view.root.context.applicationContext).channelOnDemandEpisodeDao()
                        .getOnDemandEpisodeById(onDemandEpisode.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                // function what the result will invoke
                val function: (ChannelODEpisodeModel) -> Unit = { model: ChannelODEpisodeModel ->
                    if (onDemandEpisode.id == model.id){

                        // Only emissions for the bound id are applied, and a finished episode is
                        // recognised by the sentinel currentPosition rather than by comparing the
                        // position with the duration.
                        if (model.currentPosition == CURRENT_POSITION_FINISHED_OD_EPISODE) {

                            itemEpisodeCardview.alpha = 0.5f
                            itemEpisodeCompleted.visibility = View.VISIBLE
                            itemEpisodeProgressBar.visibility = View.INVISIBLE
                            itemEpisodeProgressBar.max = 0
                            itemEpisodeProgressBar.progress = 0

                            // Completed episodes ignore clicks
                            itemEpisodeCardview.setOnClickListener {

                            }

                        } else {
                            itemEpisodeCompleted.visibility = View.INVISIBLE

                            // Set bar progress
                            itemEpisodeCardview.alpha = 1f
                            itemEpisodeCompleted.visibility = View.INVISIBLE
                            itemEpisodeProgressBar.visibility = View.VISIBLE

                            // The duration is scaled by 1000, and a null duration gives 0.
                            // Example: a duration of 120 gives max 120000; the progress expression
                            // reduces to currentPosition, so 60000 fills half the bar.
                            val max = (model.duration?.toInt() ?: 0) * 1000
                            itemEpisodeProgressBar.max = max
                            itemEpisodeProgressBar.progress = max - ((max) - model.currentPosition)

                            // on pressed
                            itemEpisodeCardview.setOnClickListener {
                                // Passes the episode that was bound, not the emitted model.
                                onEpisodePressed?.invoke(onDemandEpisode)
                            }
                        }
                    }
                }

                // on changes of the flowable invoke the function
                disposable = flowable.subscribe { data -> function.invoke(data) }

                /*
                    ---------------------------------
                    DATA
                    ---------------------------------
                 */

                // Date & duration
                itemEpisodeDateLength.text =
                    UtilityHelper.timestampFormatter(onDemandEpisode.pubDate) + " | " + UtilityHelper.timeFormatter(
                        onDemandEpisode.duration
                    )

                // Explicit tag for the episode
                itemEpisodeTitleExplicit.exploreCardview.setCardBackgroundColor(root.resources.getColor(R.color.color_faidr_red, null))
                // The explicit tag's colour, text and typeface are set on every bind; only its
                // visibility depends on the episode.
                itemEpisodeTitleExplicit.exploreTitle.text =
                    root.resources.getString(R.string.explicit_title_short)
                itemEpisodeTitleExplicit.exploreTitle.typeface = Typeface.DEFAULT_BOLD
                itemEpisodeTitleExplicit.exploreCardview.visibility =
                    if (onDemandEpisode.explicit)
                        View.VISIBLE
                    else
                        View.GONE

                itemEpisodeTitle.text = onDemandEpisode.subtitle
                itemEpisodeDescription.text = onDemandEpisode.title


                // on pressed
                itemEpisodeCardview.setOnClickListener {
                    // Set during bind, before any emission. Because results are delivered on the
                    // main thread after bind returns, the handler set in the subscription replaces
                    // this one, and for completed episodes that handler ignores taps.
                    onEpisodePressed?.invoke(onDemandEpisode)
                }

                // height spacer for player
                episodeSpacer.layoutParams.height = 0
                // Only the last row gets extra height so it can scroll above the minimized player;
                // resetting the height to 0 first stops a recycled last row from carrying the gap
                // to another position.
                if (lastEpisode) {
                    episodeSpacer.layoutParams.height = root.resources.getDimension(R.dimen.player_minimized_spacer).toInt()
                }
            }
        }

        /**
         * Called from onViewRecycled; does nothing if no subscription has been made yet.
         */
        fun dispose() {
            disposable?.dispose()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnDemandChannelEpisodeViewHolder {
        val binding = ItemMusicCastEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return OnDemandChannelEpisodeViewHolder(binding)
    }

    /**
     * Every episode is shown, with no cap on the count.
     */
    override fun getItemCount(): Int = episodes.size

    override fun onBindViewHolder(holder: OnDemandChannelEpisodeViewHolder, position: Int) {
        // Example: with 4 episodes only position 3 is flagged as the last one.
        holder.bind(episodes[position],(position + 1) == episodes.size)
    }

    /**
     * Stops the database subscription of a row leaving the screen so it no longer updates its
     * views.
     */
    override fun onViewRecycled(holder: OnDemandChannelEpisodeViewHolder) {
        super.onViewRecycled(holder)
        holder.dispose()
    }
}
