/*
 * Hosts a ViewPager of child fragments, each built by reflection from a class name and given one
 * JSON item, with a row of tappable dot indicators plus skip and next buttons. The skip button and
 * the next button on the last page both hand off to the host activity's launchApp. Callers first
 * pass class names to setViewer, which attaches the adapter, then pass items through setItems or
 * addViewerItem, which rebuild the dots. The pager's page-change listener writes each selected
 * page into mPosition, which drives the dot highlighting and the checks that skip a jump to the
 * page already shown.
 */
package com.miravo.cfr.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.miravo.cfr.R
import com.miravo.cfr.newUI.onboarding.OnboardingActivity
import com.miravo.clip.utility.Preferences
import java.util.ArrayList
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

abstract class PagingFragment : Fragment(), IPagingFragment {
    private lateinit var mViewPager: ViewPager
    private lateinit var mPagingHorizontalView: ViewGroup
    private lateinit var mSkipButton: TextView
    /**
     * Mirrors the pager's selected page and changes only through onPageSelected, so it can lag
     * briefly behind mViewPager.currentItem during a programmatic jump.
     */
    private var mPosition: Int = 0
    /**
     * The order matches page order: page i uses entry i, and pages beyond the list's end reuse
     * entry 0.
     */
    private var mFragmentViewerClass: ArrayList<Class<*>>? = null
    private var mfragmentPagingAdapter: FragmentPagingAdapter? = null
    /**
     * These are color resource ids, not color ints, because they are resolved later through
     * setBackgroundResource and ContextCompat.getColor.
     */
    private var mPageIndicatorBackgroundColor: Int = R.color.color_black
    private var mPageIndicatorColor: Int = R.color.color_white
    /**
     * This holds drawable resource ids that highlighCurrentPageIndicator swaps onto each dot.
     */
    private var mPageIndicatorEnabledResource: Int = R.drawable.ellipse_closed
    private var mPageIndicatorDisabledResource: Int = R.drawable.ellipse_closed
    private var mPageIndicatorEnabledAlpha: Float = 1.0f
    private var mPageIndicatorDisabledAlpha = 0.25f
    /**
     * This is the single source of page count for the adapter, the dots and getItemCount; null
     * counts as zero pages.
     */
    private var mItems: JSONArray? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_paging, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewPager = view.findViewById(R.id.pager_viewpager)
        mPagingHorizontalView = view.findViewById(R.id.pager_indicators)
        mSkipButton = view.findViewById(R.id.pager_skip_button)
        mSkipButton.setOnClickListener {
            mSkipButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            launchApp()
        }

        // Advances one page, or launches the app when already on the last page; for example, with
        // 3 items and currentItem 2, 2 + 1 == 3 so launchApp runs.
        view.findViewById<View>(R.id.onboarding_next_button).setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            val currentItem = mViewPager.currentItem
            // Without an adapter the count falls back to 0, so the comparison never matches and
            // the button only asks the pager to advance.
            val itemCount = mViewPager.adapter?.count ?: 0
            if ((currentItem + 1) != itemCount) {
                mViewPager.setCurrentItem(currentItem + 1, true)
            } else {
                launchApp()
            }
        }

        // The controls are wired before initializeState so the listener is in place once setViewer
        // later attaches the adapter.
        initializeControls()
        initializeState()
    }

    private fun initializeControls() {
        mViewPager.offscreenPageLimit = 0

        // Keeping mPosition in step here is what makes the dot clicks and setCurrentItem ignore
        // taps on the page already shown.
        mViewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setCurrentItem(position)
                highlighCurrentPageIndicator()
            }
        })
    }

    private fun initializeState() {
        // This runs on every setViewer call; the indicator color set earlier is kept.

        if (mfragmentPagingAdapter == null) {
            // Child fragments must come from the child manager so that their lifecycle follows
            // this fragment.
            val childFragmentManager = getChildFragmentManager()
            mfragmentPagingAdapter = FragmentPagingAdapter(childFragmentManager)
        }
    }

    private fun initializePageIndicators() {
        // The row is rebuilt from scratch, so its dot count always equals the current item count.
        mPagingHorizontalView.removeAllViews()
        val itemCount = mItems?.length() ?: 0
        for (i in 0 until itemCount) {
            mPagingHorizontalView.addView(createPageIndicator(i))
        }
        highlighCurrentPageIndicator()
    }

    /**
     * Each dot captures its own position for the click handler; the tint is applied once here, so
     * a later color change only reaches dots created after it.
     */
    private fun createPageIndicator(position: Int): View {
        val imageView = ImageView(activity)
        // These sizes and the padding below are raw pixels, not density-scaled units.
        val params = TableRow.LayoutParams(
            45,
            45,
            0f
        )

        params.gravity = Gravity.CENTER
        imageView.layoutParams = params
        imageView.setPadding(8, 0, 8, 0)
        imageView.setImageResource(mPageIndicatorDisabledResource)
        imageView.alpha = 1.0f
        imageView.setColorFilter(
            ContextCompat.getColor(
                Preferences.GetContext(),
                mPageIndicatorColor
            )
        )
        imageView.setOnClickListener {
            // A tap on the current dot does nothing; any other tap scrolls the pager, and the
            // page-change listener then updates mPosition and the highlight.
            if (position != mPosition) {
                imageView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                mViewPager.setCurrentItem(position, true)
            }
        }

        return imageView
    }

    /**
     * With 0 dots the loop does nothing; otherwise the dot at mPosition gets the enabled drawable
     * at alpha 1.0 and the rest get the disabled drawable at 0.25.
     */
    private fun highlighCurrentPageIndicator() {
        // A single page needs no indicator, so its only dot is made fully transparent instead of
        // highlighted.
        if (mPagingHorizontalView.childCount == 1) {
            val imageView = mPagingHorizontalView.getChildAt(0) as ImageView
            imageView.alpha = 0.0f
        } else {
            for (i in 0 until mPagingHorizontalView.childCount) {
                val imageView = mPagingHorizontalView.getChildAt(i) as ImageView
                if (i == mPosition) {
                    imageView.setImageResource(mPageIndicatorEnabledResource)
                    imageView.alpha = mPageIndicatorEnabledAlpha
                } else {
                    imageView.setImageResource(mPageIndicatorDisabledResource)
                    imageView.alpha = mPageIndicatorDisabledAlpha
                }
            }
        }
    }

    private fun setCurrentItem(position: Int) {
        mPosition = position
    }

    override fun setItems(items: JSONArray?) {
        mItems = items ?: JSONArray()

        // Reattaching the same adapter after the notification makes the pager rebuild its pages
        // against the new item count.
        val adapter = mViewPager.adapter
        mfragmentPagingAdapter?.notifyDataSetChanged()
        mViewPager.adapter = adapter

        initializePageIndicators()
    }

    override fun setViewer(className: String) {
        setViewer(arrayOf(className))
    }

    /**
     * Every name must resolve; a single lookup failure clears the class list and the adapter and
     * detaches the pager, leaving it with no pages until setViewer succeeds.
     */
    override fun setViewer(classNames: Array<String>) {
        try {
            mFragmentViewerClass = ArrayList()
            for (className in classNames) {
                mFragmentViewerClass?.add(Class.forName(className))
            }

            // This recreates the adapter if an earlier failure cleared it; otherwise the existing
            // adapter and its cached pages are reused.
            initializeState()
            mViewPager.adapter = mfragmentPagingAdapter
        } catch (e: Exception) {
            mFragmentViewerClass = null
            mViewPager.adapter = null
            mfragmentPagingAdapter = null
        }
    }

    override fun addViewerItem(className: String, item: JSONObject) {
        try {
            // A failed lookup still appends the item, and the class at index 0 takes its slot so
            // getItem keeps mapping the class by position.
            mFragmentViewerClass?.add(Class.forName(className))
        } catch (e: Exception) {
            mFragmentViewerClass?.let { if (it.isNotEmpty()) it.add(it[0]) }
        }

        // The item lands in the same index as the class appended above, keeping the two lists
        // aligned position by position.
        mItems?.put(item)

        mfragmentPagingAdapter?.notifyDataSetChanged()

        initializePageIndicators()
    }

    override fun setPageTransformer(pageTransformer: ViewPager.PageTransformer) {
        mViewPager.setPageTransformer(true, pageTransformer)
    }

    /**
     * The background applies at once, but the dot tint is read only in createPageIndicator, so it
     * affects dots built after this call.
     */
    override fun setPageIndicatorColors(backgroundColor: Int, indicatorColor: Int) {
        mPageIndicatorBackgroundColor = backgroundColor
        mPageIndicatorColor = indicatorColor

        mPagingHorizontalView.setBackgroundResource(mPageIndicatorBackgroundColor)
    }

    /**
     * New drawables take effect the next time highlighCurrentPageIndicator runs, on a page change
     * or an indicator rebuild.
     */
    override fun setPageIndicatorResources(enabled: Int, disabled: Int) {
        mPageIndicatorEnabledResource = enabled
        mPageIndicatorDisabledResource = disabled
    }

    override fun setPageIndicatorAlpha(enabled: Float, disabled: Float) {
    }

    override fun setPageIndicatorVisibility(visible: Boolean) {
        mPagingHorizontalView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setOffscreenPageLimit(limit: Int) {
        mViewPager.offscreenPageLimit = limit
    }

    /**
     * The request is skipped when the position already matches mPosition; otherwise mPosition
     * updates only once the pager reports the selection.
     */
    override fun setCurrentItem(position: Int, smoothScroll: Boolean) {
        if (position != mPosition) {
            mViewPager.setCurrentItem(position, smoothScroll)
        }
    }

    override fun getItemCount(): Int {
        return mItems?.length() ?: 0
    }

    override fun onPrevious() {
        // ViewPager clamps the target into the valid range, so calling this on the first page or
        // onNext on the last page leaves the page unchanged.
        mViewPager.setCurrentItem(mViewPager.currentItem - 1, true)
    }

    override fun onNext() {
        mViewPager.setCurrentItem(mViewPager.currentItem + 1, true)
    }

    /**
     * This requires the fragment to be attached to an OnboardingActivity; a detached fragment or
     * another host activity makes this line throw.
     */
    private fun launchApp() {
        (activity!! as OnboardingActivity).launchApp()
    }

    inner class ZoomOutPageTransformer : ViewPager.PageTransformer {
        private val MIN_SCALE = 0.85f
        private val MIN_ALPHA = 0.5f

        /**
         * Position is the page's offset from centre in page widths. At 0.1 the scale is max(0.85,
         * 0.9) = 0.9 and the alpha is 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67. At 0.5 or beyond the scale
         * bottoms out at 0.85 and the alpha at 0.5.
         */
        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width
            val pageHeight = view.height

            if (position < -1) { // [-Infinity,-1)
                view.alpha = 0f
            } else if (position <= 1) { // [-1,1]
                val scaleFactor = Math.max(MIN_SCALE, 1 - abs(position))
                val vertMargin = pageHeight * (1 - scaleFactor) / 2
                val horzMargin = pageWidth * (1 - scaleFactor) / 2
                // The translation pulls a shrunken page back toward the centre; for a 1000 by 2000
                // page at scale 0.9, the margins are 50 and 100, so the page shifts by 50 - 50 =
                // 0.
                if (position < 0) {
                    view.translationX = horzMargin - vertMargin / 2
                } else {
                    view.translationX = -horzMargin + vertMargin / 2
                }

                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
                view.alpha =
                    (MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA))
            } else { // (1,+Infinity]
                view.alpha = 0f
            }
        }
    }

    inner class DepthPageTransformer : ViewPager.PageTransformer {
        private val MIN_SCALE = 0.75f

        /**
         * At position 0.5 the incoming page gets alpha 0.5, translationX of minus half the page
         * width, and scale 0.75 + 0.25 * 0.5 = 0.875.
         */
        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width

            when {
                position < -1 -> // [-Infinity,-1)
                    view.alpha = 0f
                position <= 0 -> { // [-1,0]
                    // Use the default slide transition when moving to the left page
                    view.alpha = 1f
                    view.translationX = 0f
                    view.scaleX = 1f
                    view.scaleY = 1f
                }
                position <= 1 -> { // (0,1]
                    // Fade the page out.
                    view.alpha = 1 - position

                    // Counteract the default slide transition
                    view.translationX = pageWidth * -position

                    // Scale the page down (between MIN_SCALE and 1)
                    val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
                    view.scaleX = scaleFactor
                    view.scaleY = scaleFactor
                }
                else -> { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.alpha = 0f
                }
            }
        }
    }

    private inner class FragmentPagingAdapter(fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager) {

        /**
         * Caches the fragment built for each position so that repeated getItem calls return the
         * same instance while the page is alive.
         */
        private val fragments = SparseArray<Fragment>()

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            super.destroyItem(container, position, obj)
            // Dropping the cache entry makes the next getItem for this position build a new
            // fragment from the class and the item.
            fragments.remove(position)
        }

        /**
         * A missing class list, missing host arguments or a missing item all throw inside the try,
         * and the page then shows an empty Fragment.
         */
        override fun getItem(position: Int): Fragment {
            try {
                var ret = this.fragments.get(position)
                if (ret == null) {
                    if (mFragmentViewerClass!!.size > position) {
                        ret = mFragmentViewerClass!![position].newInstance() as Fragment
                    } else {
                        ret = mFragmentViewerClass!![0].newInstance() as Fragment
                    }

                    // Each page gets its own copy of the host's arguments, so the "item" entry
                    // added for one page does not leak into another.
                    val args = arguments!!.clone() as Bundle
                    args.putString("item", mItems!!.getJSONObject(position).toString())
                    ret!!.setArguments(args)

                    this.fragments.put(position, ret)
                }
                return ret
            } catch (e: Exception) {
                return Fragment()
            }

        }

        /**
         * The count follows the items rather than the classes, so one class can serve any number
         * of pages.
         */
        override fun getCount(): Int {
            return mItems?.length() ?: 0
        }

    }
}
