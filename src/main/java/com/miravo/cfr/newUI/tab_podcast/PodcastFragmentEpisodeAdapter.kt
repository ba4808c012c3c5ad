/*
 * Shows one podcast's episodes in a RecyclerView and marks which episode is current and whether it
 * is playing. The host fills the list with initAdapter and flips the date order with sortAdapter.
 * It reports playback through setPlayingEpisode and clearPlayingEpisode, which rebind only the
 * rows found by guid. Each view holder reads the stored listening progress for its episode from
 * the app database on an IO thread and draws it on the main thread. It disposes the previous query
 * on rebind and on recycle. Taps on a row or its play button go back to the host through the two
 * listener lambdas.
 */
package com.miravo.cfr.newUI.tab_podcast

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemPodcastEpisodeBinding
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.CURRENT_POSITION_FINISHED_EPISODE
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PodcastFragmentEpisodeAdapter : RecyclerView.Adapter<PodcastFragmentEpisodeAdapter.PodcastEpisodeViewHolder>() {

    private var adapterItems = emptyList<EpisodeResponse.Episode>()
    private var podcastName = ""
    private var podcastImg = ""
    /**
     * Holds the direction of the next sortAdapter call, not of the current order, and initAdapter
     * leaves it unchanged.
     */
    private var sortByDescending = false

    /**
     * Holds the guid and play state of the current episode; bind reads both, so only the row whose
     * guid matches while isPlaying is true shows the pause icon.
     */
    private var currentlyPlayingGuid: String? = null
    private var isPlaying = false

    private var onPlayPressed: ((EpisodeResponse.Episode) -> Unit)? = null
    fun setOnPlayPressed(listener: ((EpisodeResponse.Episode) -> Unit)?) { onPlayPressed = listener }
    private var onEpisodePressed: ((EpisodeResponse.Episode) -> Unit)? = null
    fun setOnEpisodePressed(listener: ((EpisodeResponse.Episode) -> Unit)?) { onEpisodePressed = listener }

    /**
     * Marks the given episode as the current one with its play state.
     * Only rebinds 1-2 items instead of the whole list.
     */
    fun setPlayingEpisode(guid: String, playing: Boolean) {
        val oldGuid = currentlyPlayingGuid
        currentlyPlayingGuid = guid
        isPlaying = playing
        // The previous row is rebound first so its icon goes back to play; findPositionByGuid
        // returns -1 when no item has that guid.
        if (oldGuid != null) {
            notifyItemChanged(findPositionByGuid(oldGuid))
        }
        notifyItemChanged(findPositionByGuid(guid))
    }

    /** Clears the current episode and rebinds its item */
    fun clearPlayingEpisode() {
        val oldGuid = currentlyPlayingGuid
        currentlyPlayingGuid = null
        isPlaying = false
        if (oldGuid != null) {
            notifyItemChanged(findPositionByGuid(oldGuid))
        }
    }

    private fun findPositionByGuid(guid: String): Int {
        return adapterItems.indexOfFirst { it.guid == guid }
    }

    /**
     * Returns a snapshot, so a later sortAdapter or initAdapter, which replace the list, does not
     * change what the caller holds.
     */
    fun getAllEpisodes(): List<EpisodeResponse.Episode> {
        return adapterItems.toList()
    }

    fun initAdapter(podcastImg: String, podcastName: String, items: List<EpisodeResponse.Episode>) {
        this.podcastImg = podcastImg
        adapterItems = items
        this.podcastName = podcastName
        notifyDataSetChanged()
    }

    /**
     * Flips the order on each call: starting from false, the first call sorts ascending by
     * UtilityHelper.getDateFormat(pubDate), the second descending, the third ascending again.
     */
    fun sortAdapter() {
        if (sortByDescending) {
            adapterItems = adapterItems.sortedByDescending { UtilityHelper.getDateFormat(it.pubDate) }
        } else {
            adapterItems = adapterItems.sortedBy { UtilityHelper.getDateFormat(it.pubDate) }
        }
        sortByDescending = !sortByDescending
        notifyDataSetChanged()
    }

    inner class PodcastEpisodeViewHolder(val view: ItemPodcastEpisodeBinding) : RecyclerView.ViewHolder(view.root) {
        private var disposable: Disposable? = null

        fun bind(episode: EpisodeResponse.Episode, lastEpisode: Boolean) {
            // Holders are reused, so both progress views are hidden before the asynchronous lookup
            // decides what to show.
            view.itemEpisodeCompleted.visibility = View.INVISIBLE
            view.itemEpisodeProgressBar.visibility = View.INVISIBLE

            val playButtonIcon = if (episode.guid == currentlyPlayingGuid && isPlaying) {
                R.drawable.ic_pause_artist
            } else {
                R.drawable.ic_play_artist
            }
            Glide.with(view.root)
                .load(playButtonIcon)
                .placeholder(0)
                .dontAnimate()
                .error(R.drawable.image_unavailable)
                .into(view.itemEpisodePlay)

            // Disposing the earlier subscription keeps a late result for the episode this row
            // showed before from drawing here.
            disposable?.dispose()
            disposable = AppDatabase.getDatabase(view.root.context.applicationContext)
                .episodeDao().getEpisodeByGuid(episode.guid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { episodeModel1 ->
                    if (episode.guid == episodeModel1.guid) {
                        if (episodeModel1.currentPosition == CURRENT_POSITION_FINISHED_EPISODE) {
                            view.itemEpisodeCompleted.visibility = View.VISIBLE
                            view.itemEpisodeProgressBar.visibility = View.INVISIBLE
                            // A finished episode shows the completed mark and an emptied, hidden
                            // bar.
                            view.itemEpisodeProgressBar.max = 0
                            view.itemEpisodeProgressBar.progress = 0
                        } else {
                            view.itemEpisodeCompleted.visibility = View.INVISIBLE
                            view.itemEpisodeProgressBar.visibility = View.VISIBLE
                            view.itemEpisodeProgressBar.visibility = View.VISIBLE
                            view.itemEpisodeProgressBar.max = episodeModel1.currentDuration
                            // This works out to currentPosition; for example, duration 600 and
                            // position 150 give 600 - (600 - 150) = 150 out of 600.
                            view.itemEpisodeProgressBar.progress = episodeModel1.currentDuration - (episodeModel1.currentDuration - episodeModel1.currentPosition)
                        }
                    }
                }

            val dateTime = UtilityHelper.dateFormatter(episode.pubDate)+ " | " + UtilityHelper.timeFormatter(episode.duration)
            view.itemEpisodeDateLength.text = dateTime
            view.itemEpisodePodcastName.text = UtilityHelper.stringFormatter(episode.title)
            // Handler() takes the looper of the calling thread, the main thread during binding, so
            // the selection runs on the UI thread two seconds later.
            Handler().postDelayed({
                view.itemEpisodePodcastName.isSelected = true
            },2000)
            if (episode.description != null) {
                view.itemEpisodeTitle.text = UtilityHelper.stringFormatter(episode.description)
            } else {
                view.itemEpisodeTitle.text = ""
            }
            view.itemPodcastCardview.setOnClickListener {
                onEpisodePressed?.invoke(episode)
            }
            view.itemEpisodePlay.setOnClickListener {
                onPlayPressed?.invoke(episode)
            }
            // Only the last row shows the spacer.
            view.episodeSpacer.visibility = if(!lastEpisode) View.GONE else View.VISIBLE;
        }
        fun dispose() {
            disposable?.dispose()
        }
    }
    override fun getItemCount(): Int {
        return adapterItems.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastEpisodeViewHolder {
        return PodcastEpisodeViewHolder(view = ItemPodcastEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Stops the row's database subscription once the holder is recycled.
     */
    override fun onViewRecycled(holder: PodcastEpisodeViewHolder) {
        super.onViewRecycled(holder)
        holder.dispose()
    }
    override fun onBindViewHolder(holder: PodcastEpisodeViewHolder, position: Int) {
        // lastEpisode is true only when position equals size - 1.
        holder.bind(adapterItems[position], position + 1 == adapterItems.size)
    }


}
