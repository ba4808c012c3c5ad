/*
 * Fills a station card from a JSON object. The constructor inflates the layout and caches the
 * logo, badge, name, details and footer views. initialize(station, last) then sets or clears each
 * of them, so reusing the view for another station replaces the earlier content. Any exception
 * during binding is swallowed, which leaves the fields set before the failure in place and the
 * rest unchanged.
 */
package com.miravo.cfr.view

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.clip.utility.General
import org.json.JSONObject

class StationThumbnailView(context: Context) : RelativeLayout(context) {
    private var mStationLogoImage: ImageView? = null
    private var mSkipCommercialsTitle: TextView? = null
    private var mRecentlyAddedTitle: TextView? = null
    private var mStationName: TextView? = null
    private var mStationDetails: TextView? = null
    private var mStationFooter: View? = null

    init {
        configureView(context)
    }

    private fun configureView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_station_thumbnail, this)

        mStationLogoImage = view.findViewById(R.id.station_logo_image)

        // Both badges use the same explore_title id inside separate containers. Scoping each
        // lookup to its container picks the right TextView.
        view.findViewById<View>(R.id.skip_commercials).apply {
            mSkipCommercialsTitle = this.findViewById(R.id.explore_title)
        }

        view.findViewById<View>(R.id.recently_added).apply {
            mRecentlyAddedTitle = this.findViewById(R.id.explore_title)
        }

        mStationName = view.findViewById(R.id.station_name)
        mStationDetails = view.findViewById(R.id.station_details)
        mStationFooter = view.findViewById(R.id.station_footer)
        // The footer starts hidden; initialize shows it only when last is true.
        mStationFooter?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * last controls only the footer. The rest comes from the keys image_url, skip_commercials,
     * recently_added, name, call_sign, format and markets.
     */
    fun initialize(station: JSONObject, last: Boolean) {
        try {
            mStationFooter?.let {
                it.visibility = if (last) View.VISIBLE else View.GONE
            }

            // Drops the previous station's logo before the new load starts.
            mStationLogoImage?.setImageDrawable(null)

            mStationLogoImage?.let {
                Glide.with(this)
                        .load(General.GetText(station, "image_url") ?: "")
                        .placeholder(R.drawable.image_unavailable)
                        .error(R.drawable.image_unavailable)
                        .into(it)
            }

            // optBoolean treats a missing or non-boolean key as false, so the later fields are
            // still set.
            if (station.optBoolean("skip_commercials")) {
                mSkipCommercialsTitle?.let {
                    // The skip-commercials badge text is a format string filled in with the app's
                    // name.
                    it.text = String.format(resources.getString(R.string.skip_commercials_title), resources.getString(R.string.app_name))
                }

                mSkipCommercialsTitle?.let {
                    it.visibility = View.VISIBLE
                }

            } else {
                // When the flag is false, the badge is cleared as well as hidden, so no earlier
                // station's text remains.
                mSkipCommercialsTitle?.let {
                    it.text = ""
                }

                mSkipCommercialsTitle?.let {
                    it.visibility = View.GONE
                }
            }

            if (station.optBoolean("recently_added")) {
                mRecentlyAddedTitle?.let {
                    it.text = resources.getString(R.string.recently_added_title)
                }

                mRecentlyAddedTitle?.let {
                    it.visibility = View.VISIBLE
                }

            } else {
                mRecentlyAddedTitle?.let {
                    it.text = ""
                }

                mRecentlyAddedTitle?.let {
                    it.visibility = View.GONE
                }
            }

            mStationName?.let {
                it.text = General.GetText(station, "name") ?: ""
            }

            // Selection is reset now and set again 5000 ms later. If the layout uses marquee
            // ellipsizing, setting selection is what lets a long name start scrolling.
            mStationName?.let {
                it.isSelected = false
            }

            // Handler() binds to the calling thread's looper. On a thread without one, it throws,
            // the catch ends binding, and the details line is left unchanged.
            Handler().postDelayed({
                mStationName?.let {
                    it.isSelected = true
                }
            }, 5000)

            // getJSONArray throws if markets is not an array, and the catch then skips the
            // details.
            val jsonArray = if (station.has("markets")) station.getJSONArray("markets") else null
            // Only the first market's name is shown. A missing or empty markets array adds
            // nothing.
            val markets = if (null == jsonArray || jsonArray.length() < 1) "" else String.format(" | %s", General.GetText(jsonArray.getJSONObject(0), "name") ?: "")
            // Example: call_sign WXYZ, format News and markets [{name: Springfield}] give "WXYZ
            // News | Springfield". With none of these keys, the text is a single space.
            val details = "${General.GetText(station, "call_sign") ?: ""} ${General.GetText(station, "format") ?: ""}$markets"
            mStationDetails?.let {
                it.text = details
            }
        } catch (e: Exception) {
        }
    }
}
