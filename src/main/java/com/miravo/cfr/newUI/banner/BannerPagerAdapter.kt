package com.miravo.cfr.newUI.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.newUI.banner.banners.Banner

/**
 * Each page is described entirely by its Banner: the layout ID picks the view and viewBinder fills
 * it.
 */
class BannerPagerAdapter(
    private val banners: List<Banner>
) : RecyclerView.Adapter<BannerPagerAdapter.BannerViewHolder>() {

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // Inflate the layout based on the view type
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Bind the banner's view binder to the holder's itemView
        with(holder.itemView) {
            // The holder may be recycled from another banner with the same layout, so the binder
            // must set everything it shows.
            banners[position].viewBinder.invoke(this)
        }
    }

    /**
     * The layout ID doubles as the view type, so onCreateViewHolder inflates it directly and
     * banners sharing a layout share recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        // Return the layout resource ID as the view type
        return banners[position].layoutResId
    }

    override fun getItemCount(): Int = banners.size
}
