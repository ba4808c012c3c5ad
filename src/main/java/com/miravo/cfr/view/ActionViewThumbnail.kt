/*
 * Shows an action's image the way ActionView does, but sized for a thumbnail. At construction the
 * image view gets a fixed width of 85 percent of the screen width in pixels, and a height that
 * matches its parent. This sizing is set before initialize loads any image.
 */
package com.miravo.cfr.view

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.clip.utility.General
import org.json.JSONObject

class ActionViewThumbnail(context: Context) : RelativeLayout(context)
{
    companion object {
        private const val FIFTEEN_PERCENT = 0.15
    }

    private var mActionImage: ImageView? = null

    init
    {
        configureView(context)
    }

    private fun configureView(context: Context)
    {
        val view = LayoutInflater.from(context).inflate(R.layout.view_action, this)
        mActionImage = view.findViewById(R.id.action_image)
        mActionImage?.layoutParams = getActionImageLayoutParams()
    }

    private fun getActionImageLayoutParams() : FrameLayout.LayoutParams
    {
        return FrameLayout.LayoutParams(
            calculateWidth(),
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Converts the configuration's screen width from dp to pixels with the system density, then
     * removes 15 percent. For example, 400 dp at density 2.5 gives 1000 px, and the width becomes
     * 1000 - 150 = 850 px.
     */
    private fun calculateWidth() : Int
    {
        val dp = (resources.configuration.screenWidthDp * Resources.getSystem().displayMetrics.density).toInt()
        return (dp.toDouble() - (dp.toDouble() * FIFTEEN_PERCENT)).toInt()
    }

    fun initialize(action: JSONObject)
    {
        mActionImage?.let {
            Glide.with(this)
                .load(General.GetText(action, "image_url") ?: "")
                .placeholder(R.drawable.image_unavailable)
                .error(R.drawable.image_unavailable)
                .into(it)
        }
    }
}
