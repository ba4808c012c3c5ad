/*
 * Shows podcast shows as tappable category cards in a RecyclerView. Lists submitted to the adapter
 * are diffed by podcastId. onCreateViewHolder inflates the category row layout, and
 * onBindViewHolder passes each show to the holder with its position and a last-row flag. bind then
 * sets a background chosen by position, the title, a Glide-loaded thumbnail and click handlers
 * that forward the show to the constructor's onClick. The thumbnail URL comes only from the title,
 * so shows with the same title get the same image.
 */
package com.miravo.cfr.newUI.tab_home

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemRadioCategoryBinding
import com.miravo.cfr.utility.network.responses.PodcastResponse

class PodcastCategoryListAdapter(val onClick: (PodcastResponse.PodcastShow) -> Unit) :
    ListAdapter<PodcastResponse.PodcastShow, PodcastCategoryListAdapter.PodcastCategoryViewHolder>(categoryDiffUtil) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastCategoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemRadioCategoryBinding.inflate(inflater, parent, false)
        return PodcastCategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PodcastCategoryViewHolder, position: Int) {
        val product = getItem(position)
        // The flag is true only for the final position; in a three-item list only position 2 gets
        // isLast = true.
        holder.bind(product, position, position == itemCount - 1)
    }

    /**
     * The holder is inner so its click handlers can reach the adapter's onClick.
     */
    inner class PodcastCategoryViewHolder(val view: ItemRadioCategoryBinding): RecyclerView.ViewHolder(view.root) {

        fun bind(category: PodcastResponse.PodcastShow, index: Int, isLast: Boolean) {
            view.run {
                // The gradient follows the adapter position, not the show, so a reordered list can
                // give the same show a different background.
                itemCardview.background = CategoryGradientProvider2.gradientForIndex(index)
                itemCategory.text = category.podcastTitle
                val imageUrl = buildImageUrl(category.podcastTitle)
                Glide
                    .with(root)
                    .load(imageUrl)
                    .dontAnimate()
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(itemImage)
                // Visibility is set in both cases because holders are recycled; otherwise a reused
                // former last row would keep its spacer.
                categorySpacer.visibility = if (isLast) View.VISIBLE else View.GONE

                // setOnClickListener replaces any earlier listener, so a recycled holder reports
                // the show bound now; the card and the arrow call the same callback.
                itemCardview.setOnClickListener {
                    onClick(category)
                }
                itemNextCarrot.setOnClickListener {
                    onClick(category)
                }
            }
        }
    }

    companion object {
        const val THUMBNAIL_URL_PREFIX = "https://storage.googleapis.com/cfr-assets/v3/podcast_categories/"

        // Turns a category name into its thumbnail file name, e.g. "R&B" -> "r_and_b"
        fun buildImageUrl(formatName: String?): String? {
            // A null or blank title gives no URL and skips the log line.
            if (formatName.isNullOrBlank()) return null

            // The replacements run in order: "Sports & Sports Talk" becomes
            // "sports_&_sports_talk", then "sports_and_sports_talk", then "sports". The "randb"
            // step can only match once "&" has become "and".
            val newName = formatName
                .lowercase()
                .replace(" ", "_")
                .replace("&", "and")
                .replace("sports_and_sports_talk", "sports")
                .replace("randb", "r_and_b")

            Log.d("IMAGE-URL", "buildImageUrl: $formatName - $newName")

            return THUMBNAIL_URL_PREFIX + newName + ".png"
        }


        val categoryDiffUtil = object: DiffUtil.ItemCallback<PodcastResponse.PodcastShow>() {
            override fun areItemsTheSame(
                oldItem: PodcastResponse.PodcastShow,
                newItem: PodcastResponse.PodcastShow
            ): Boolean {
                // A show with the same podcastId counts as the same row, and == on the contents
                // decides whether that row is rebound.
                return oldItem.podcastId == newItem.podcastId
            }

            override fun areContentsTheSame(
                oldItem: PodcastResponse.PodcastShow,
                newItem: PodcastResponse.PodcastShow
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
