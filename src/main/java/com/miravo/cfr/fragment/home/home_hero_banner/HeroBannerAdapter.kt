/*
 * Shows a list of hero items as cards. Each card shows either a title with a Lottie animation or a
 * Glide-loaded image, chosen by the item's actionType. initAdapter replaces the whole list and
 * then redraws every card, either directly or behind a slide-in layout animation. There is no
 * diffing, so each call rebinds all cards. Taps go to the single listener set through setOnClick,
 * which is read at tap time, so a listener set after binding still works.
 */
package com.miravo.cfr.fragment.home.home_hero_banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ItemHeroOldBinding
import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse

/**
 * RecyclerView adapter for the hero banner on the home screen.
 *
 * Renders each [DynamicHomeScreenResponse.HeroItemModel] in its own card,
 * switching between static image, location lottie, and onboard lottie based on
 * `actionType`. Delegates tap events via the [onClick] lambda.
 */
class HeroBannerAdapter : RecyclerView.Adapter<HeroBannerAdapter.ExploreHeroViewHolder>() {

    /**
     * initAdapter assigns this list and then notifies the RecyclerView; assigning it directly does
     * not trigger a redraw.
     */
    var adapterItems: List<DynamicHomeScreenResponse.HeroItemModel> = emptyList()

    private var onClick: ((DynamicHomeScreenResponse.HeroItemModel) -> Unit)? = null
    fun setOnClick(listener: ((DynamicHomeScreenResponse.HeroItemModel) -> Unit)?) { onClick = listener }

    fun initAdapter(
        items: List<DynamicHomeScreenResponse.HeroItemModel>,
        recyclerView: RecyclerView,
        animate: Boolean
    ) {
        this.adapterItems = items
        // With animate false, the cards are redrawn without any layout animation.
        if (animate) {
            refreshAdapter(recyclerView)
        } else {
            notifyDataSetChanged()
        }
    }

    private fun refreshAdapter(recyclerView: RecyclerView) {
        val controller = AnimationUtils.loadLayoutAnimation(
            recyclerView.context,
            R.anim.recyclerview_grid_anim_slide
        )
        // The controller must be attached before notifyDataSetChanged. scheduleLayoutAnimation
        // then runs it on the layout pass that the notify triggers.
        recyclerView.layoutAnimation = controller
        this.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreHeroViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewBinding = ItemHeroOldBinding.inflate(inflater, parent, false)
        return ExploreHeroViewHolder(viewBinding)
    }

    override fun onBindViewHolder(holder: ExploreHeroViewHolder, position: Int) {
        holder.bind(adapterItems[position])
    }

    /**
     * Equals the list size, which gives 0 for an empty list.
     */
    override fun getItemCount(): Int = if (adapterItems.isEmpty()) 0 else adapterItems.size

    inner class ExploreHeroViewHolder(val view: ItemHeroOldBinding) :
        RecyclerView.ViewHolder(view.root) {

        fun bind(item: DynamicHomeScreenResponse.HeroItemModel) {
            // Every branch sets the visibility of the image, the Lottie view and the title,
            // because holders are recycled. For example, a card last bound as "location" and then
            // reused for an image item must hide its animation and title.
            when (item.actionType) {
                "location" -> {
                    view.itemHeroLottieView.visibility = View.VISIBLE
                    view.itemHeroTitle.visibility = View.VISIBLE
                    view.itemHeroTitle.text = view.root.resources
                        .getString(R.string.hero_banner_location)
                    view.itemHeroImageview.visibility = View.GONE
                    view.itemHeroLottieView.setAnimation(R.raw.hero_location)
                    view.itemHeroLottieView.playAnimation()
                }
                "onboard" -> {
                    view.itemHeroLottieView.visibility = View.VISIBLE
                    view.itemHeroTitle.visibility = View.VISIBLE
                    view.itemHeroTitle.text = view.root.resources
                        .getString(R.string.hero_banner_onboarding)
                    view.itemHeroImageview.visibility = View.GONE
                    // The "onboard" animation comes from the item's URL, while "location" uses the
                    // bundled raw resource.
                    view.itemHeroLottieView.setAnimationFromUrl(item.animationUrl?.url)
                    view.itemHeroLottieView.playAnimation()
                }
                else -> {
                    view.itemHeroImageview.visibility = View.VISIBLE
                    view.itemHeroLottieView.visibility = View.GONE
                    view.itemHeroTitle.visibility = View.GONE
                    // Any other actionType, including null, shows the item's image;
                    // image_unavailable is shown if the load fails.
                    Glide.with(view.root)
                        .load(item.imageUrl)
                        .error(R.drawable.image_unavailable)
                        .into(view.itemHeroImageview)
                }
            }
            // The listener is replaced on every bind, so a recycled card reports the item it
            // currently shows.
            view.itemHeroCardview.setOnClickListener {
                onClick?.invoke(item)
            }
        }
    }
}
