/*
 * Binds SearchStaticModel entries as cards in a RecyclerView. initAdapter replaces the whole list
 * and notifies a full change, without any layout animation. Each bind disambiguates two shared
 * titles by genre, loads imageUrl through Glide or else shows the model's own drawable, picks a
 * background from the model or from a colour cycle by position, and shows a bottom spacer only on
 * the last row. The click listener is read at tap time.
 */
package com.miravo.cfr.fragment.search

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemStaticSearchBinding

class SearchStaticAdapter : RecyclerView.Adapter<SearchStaticAdapter.StaticSearchAdapterViewHolder>() {
    var adapterItems: List<SearchStaticModel> = emptyList()

    private var onItemClicked: ((SearchStaticModel) -> Unit)? = null
    fun setOnItemClicked(listener: ((SearchStaticModel) -> Unit)?) { onItemClicked = listener }

    fun initAdapter(recyclerView: RecyclerView, items: List<SearchStaticModel>) {
        adapterItems = items
        refreshAdapter(recyclerView)
    }

    private fun refreshAdapter(recyclerView: RecyclerView) {
        // Every visible row is rebound, since no finer change information is kept.
        this@SearchStaticAdapter.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StaticSearchAdapterViewHolder {
        return StaticSearchAdapterViewHolder(
            ItemStaticSearchBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return adapterItems.size
    }

    override fun onBindViewHolder(
        holder: StaticSearchAdapterViewHolder,
        position: Int
    ) {
        holder.bind(adapterItems[position], position)
    }

    inner class StaticSearchAdapterViewHolder(val view: ItemStaticSearchBinding) :
        RecyclerView.ViewHolder(view.root) {

        fun bind(model: SearchStaticModel, position: Int) {
            val genre = model.genre
            val title = model.title
            // The same two titles can appear under more than one genre, so a suffix keeps them
            // apart: title "Comedy" with genre PODCAST shows "Comedy (Podcasts)", and with any
            // other genre "Comedy (Radio)". All other titles pass through unchanged.
            val disambiguatedTitle = when {
                title == "Comedy" -> when (genre) {
                    SearchFragment.PODCAST -> "Comedy (Podcasts)"
                    else -> "Comedy (Radio)" // For AMFM or any other non-podcast genre
                }
                title == "Kids & Family" -> when (genre) {
                    SearchFragment.PODCAST -> "Kids & Family (Podcasts)"
                    else -> "Kids & Family (Radio)" // For AMFM or any other non-podcast genre
                }
                else -> title // Keep original if not Comedy and not Kids&Family
            }
            view.itemTitle.text = disambiguatedTitle
            // A null or empty URL skips Glide. For both the placeholder and the error image,
            // model.img is used when present, otherwise image_unavailable.
            if (!model.imageUrl.isNullOrEmpty()) {
                Glide.with(view.root)
                    .load(model.imageUrl)
                    .placeholder(
                        model.img ?: ResourcesCompat.getDrawable(
                            view.root.resources, R.drawable.image_unavailable, null
                        )
                    )
                    .error(
                        model.img ?: ResourcesCompat.getDrawable(
                            view.root.resources, R.drawable.image_unavailable, null
                        )
                    )
                    .into(view.itemImage)
            } else {
                // Cancels any Glide request left from an earlier bind of this recycled holder, so
                // a late load cannot overwrite the drawable set below.
                Glide.with(view.root).clear(view.itemImage)
                view.itemImage.setImageDrawable(
                    model.img ?: ResourcesCompat.getDrawable(
                        view.root.resources, R.drawable.image_unavailable, null
                    )
                )
            }
            // A background supplied by the model takes priority over the positional gradient.
            view.itemBackground.setImageDrawable(
                model.background ?: getBackgroundDrawableForPosition(position)
            )

            // Only the last position shows the spacer; others are reset to GONE because holders
            // are reused.
            view.itemBottomSpacer.visibility = if (position == adapterItems.size - 1) View.VISIBLE else View.GONE

            // Rebound on each bind so a recycled card reports its current model.
            view.itemCardview.setOnClickListener { onItemClicked?.invoke(model) }
        }

        /**
         * Cycles through seven gradients so neighbouring cards differ in colour.
         */
        private fun getBackgroundDrawableForPosition(position: Int): Drawable? {
            val drawableIds = listOf(
                R.drawable.gradient_button_bg_green,
                R.drawable.gradient_button_bg_blue,
                R.drawable.gradient_button_bg_red,
                R.drawable.gradient_button_bg_yellow,
                R.drawable.gradient_button_bg_orange,
                R.drawable.gradient_button_bg_redblue,
                R.drawable.gradient_button_bg_purple,
            )
            // Position 9 gives 9 % 7 = 2, the red gradient; positions 0, 7 and 14 all get green.
            val drawableIndex = position % drawableIds.size
            return ResourcesCompat.getDrawable(
                view.root.resources, drawableIds[drawableIndex], null
            )
        }
    }
}
