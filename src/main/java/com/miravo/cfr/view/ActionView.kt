/*
 * Shows one action's picture: the constructor inflates the action layout into itself and keeps its
 * image view, and initialize(action) then has Glide load the object's image_url into that view.
 * The unavailable drawable shows while loading and on failure.
 */
package com.miravo.cfr.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.clip.utility.General
import org.json.JSONObject

class ActionView(context: Context) : RelativeLayout(context)
{
    private var mActionImage: ImageView? = null

    init
    {
        configureView(context)
    }

    private fun configureView(context: Context)
    {
        // If the layout has no action_image view, findViewById returns null and initialize does
        // nothing.
        mActionImage = LayoutInflater.from(context).inflate(R.layout.view_action, this)
            .findViewById(R.id.action_image)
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
