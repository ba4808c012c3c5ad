/*
 * Shows radio formats as tappable category cards in a RecyclerView, the same way the podcast
 * adapter does but over RadioCategoryItem. Each row is bound with its position, which picks the
 * background from CategoryGradientProvider and decides whether the trailing spacer shows. The
 * format name labels the card and builds its thumbnail URL for Glide. Taps on the card or its
 * arrow go to the constructor's onClick, and submitted lists are diffed by id.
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

class RadioCategoryListAdapter(val onClick: (RadioCategoryItem) -> Unit) :
    ListAdapter<RadioCategoryItem, RadioCategoryListAdapter.RadioCategoryViewHolder>(categoryDiffUtil) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioCategoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemRadioCategoryBinding.inflate(inflater, parent, false)
        return RadioCategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RadioCategoryViewHolder, position: Int) {
        val product = getItem(position)
        // isLast is true only for position itemCount - 1.
        holder.bind(product, position, position == itemCount - 1)
    }

    inner class RadioCategoryViewHolder(val view: ItemRadioCategoryBinding): RecyclerView.ViewHolder(view.root) {

        fun bind(category: RadioCategoryItem, index: Int, isLast: Boolean) {
            view.run {
                // The background is keyed to position, so it shifts when rows move.
                itemCardview.background = CategoryGradientProvider.gradientForIndex(index)
                itemCategory.text = category.format
                val imageUrl = buildImageUrl(category.format)
                Glide
                    .with(root)
                    .load(imageUrl)
                    .dontAnimate()
                    .placeholder(R.drawable.image_unavailable)
                    .error(R.drawable.image_unavailable)
                    .into(itemImage)
                // Visibility is reset on every bind so that recycled rows don't keep a stale
                // spacer.
                categorySpacer.visibility = if (isLast) View.VISIBLE else View.GONE

                // Each bind replaces the listeners, so taps report the item currently shown.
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
        const val THUMBNAIL_URL_PREFIX = "https://storage.googleapis.com/cfr-assets/v3/formats/"

        // Turns a format name into its thumbnail file name, e.g. "R&B" -> "r_and_b"
        fun buildImageUrl(category: String): String {
            // For example, "Classic Rock" becomes "classic_rock", and "R&B" only reaches "r_and_b"
            // because "&" is replaced before "randb".
            val newName = category
                .lowercase()
                .replace(" ", "_")
                .replace("&", "and")
                .replace("sports_and_sports_talk", "sports")
                .replace("randb", "r_and_b")

            Log.d("IMAGE-URL", "buildImageUrl: $category - $newName")

            return THUMBNAIL_URL_PREFIX + newName + ".png"
        }

        val categoryDiffUtil = object: DiffUtil.ItemCallback<RadioCategoryItem>() {
            override fun areItemsTheSame(oldItem: RadioCategoryItem, newItem: RadioCategoryItem): Boolean {
                // Rows keep their identity while id matches.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: RadioCategoryItem, newItem: RadioCategoryItem): Boolean {
                // Data-class equality compares id, format and formatId, so a renamed format
                // rebinds its row.
                return oldItem == newItem
            }
        }
    }
}
