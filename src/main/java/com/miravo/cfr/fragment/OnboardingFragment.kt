/*
 * Shows one onboarding page: a wallpaper image over a background colour, a Lottie animation, a
 * title and a message. create stores the caller's bundle as arguments, and its "item" string holds
 * a JSON object whose integer fields are used as resource ids. onCreateView only inflates and
 * binds the views. onViewCreated then parses the JSON into fields and applies them in loadPage, so
 * every view exists before any value is set.
 */
package com.miravo.cfr.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.miravo.cfr.R
import com.miravo.clip.utility.Preferences
import org.json.JSONObject

class OnboardingFragment: Fragment() {
    private lateinit var mView: View
    private lateinit var mRootView: ConstraintLayout
    private lateinit var mWallpaperImageView: ImageView
    private lateinit var mLottieImgView: LottieAnimationView
    private lateinit var mTitleTextView: TextView
    private lateinit var mMsgTextView: TextView

    private var mPage: Int = 0
    /**
     * Used as resource ids: a drawable, a colour and a raw animation respectively; each is 0 until
     * loadPayload sets it.
     */
    private var mWallpaperImage: Int = 0
    private var mWallpaperColor: Int = 0
    private var mImage: Int = 0
    private var mTitle: String? = null
    private var mText: String? = null
    private var mAlreadyEnabled: Boolean = false

    companion object {
        /**
         * The bundle is attached as is and must carry the page JSON under "item" for loadPayload
         * to read.
         */
        fun create(bundle: Bundle): OnboardingFragment {
            val fragment = OnboardingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        mView = inflater.inflate(R.layout.fragment_onboarding, container, false)
        mRootView = mView.findViewById(R.id.onboarding_root)
        mWallpaperImageView = mView.findViewById(R.id.onboarding_wallaper)
        mLottieImgView = mView.findViewById(R.id.onboarding_lottie_image)
        mTitleTextView = mView.findViewById(R.id.onboarding_title)
        mMsgTextView = mView.findViewById(R.id.onboarding_text)

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loadPayload must come first, because loadPage reads the fields it sets.
        loadPayload()
        loadPage()
    }

    private fun loadPayload() {
        arguments?.apply {
            getString("item")?.run {
                try {
                    val item = JSONObject(this)
                    // JSONObject.get returns the parsed number type, so these casts succeed only
                    // for values that fit an Int. For example, 2147483648 parses as a Long and the
                    // cast throws. After a throw, fields assigned earlier keep their values and
                    // later ones stay at their defaults.
                    mPage = item["page"] as Int
                    mWallpaperImage = item["wallpaper"] as Int
                    mWallpaperColor = item["color"] as Int
                    mImage = item["image"] as Int
                    mTitle = item["title"] as String
                    mText = item["text"] as String
                }
                catch (e: Exception) {
                }
            }
        }
    }

    private fun loadPage() {
        // setAnimation(Int) takes a raw resource id, so mImage must name a raw animation file.
        mLottieImgView.setAnimation(mImage)
        mLottieImgView.playAnimation()
        // The themed overloads of getDrawable and getColor resolve theme attributes using the
        // theme of Preferences.GetContext(), not the fragment's own context.
        mWallpaperImageView.setImageDrawable(resources.getDrawable(mWallpaperImage,
            Preferences.GetContext().theme))
        mMsgTextView.text = mText
        mTitleTextView.text = mTitle
        mRootView.setBackgroundColor(resources.getColor(mWallpaperColor,
            Preferences.GetContext().theme))
    }
}
