/*
 * Collects app-wide helpers in a companion object. They show dialogs and snackbars, move the soft
 * keyboard, reshape podcast catalog responses, format dates, durations and HTML text, and look up
 * a postal code from coordinates. The only mutable field is `dialog`, which the three full-width
 * dialog helpers both read and overwrite; every other helper builds its own objects on each call.
 * Fragment-based dialogs go through the activity's support fragment manager and are skipped for
 * activities that are not FragmentActivity. The snackbar overload that takes an item runs its own
 * dismissal timer on the main looper, and its Undo action cancels that timer.
 */
package com.miravo.cfr.utility

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.icu.text.SimpleDateFormat
import android.location.Address
import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.parseAsHtml
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.DialogMyStuffDiscoverBinding
import com.miravo.cfr.databinding.DialogMyStuffOtherBinding
import com.miravo.cfr.databinding.DialogMyStuffPodcastsBinding
import com.miravo.cfr.fragment.PlayerDiscoverInfoDialogFragment
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.newUI.user.CommonAppDialog
import com.miravo.cfr.newUI.user.GradientCommonDlg
import com.miravo.cfr.newUI.user.GradientLocationSettingDlg
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.clip.utility.General
import com.google.android.material.snackbar.Snackbar
import java.util.Date
import java.util.Locale

/**
 * Has no instance members, so callers reach every helper through the class name, as
 * `UtilityHelper.showSnackBar(...)`.
 */
class UtilityHelper {
    companion object {
        /**
         * Fixed at false, so isInContestDebugMode always returns false.
         */
        private val contestDebugMode = false
        /**
         * Reading this lateinit field before the first assignment throws
         * UninitializedPropertyAccessException, which is why each dialog helper checks
         * `isInitialized` before touching it.
         */
        lateinit var dialog: Dialog

        /**
         * Does nothing when activity is null. The default button text falls back to an empty
         * string in that case. The null callbacks are wrapped in lambdas, so the dialog always
         * gets non-null handlers and a missing callback becomes a no-op.
         */
        fun showCommonDialog(
            activity: Activity?,
            title: SpannableString = SpannableString(
                activity?.getString(
                    R.string.app_name
                )
            ),
            description: SpannableString,
            okButtonText: String = activity?.getString(R.string.action_ok) ?: "",
            onClick: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null,
            showSignInLink: Boolean = false,
            signInEmail: String? = null,
            signInPassword: String? = null
        ) {
            activity?.let {
                val dialog = CommonAppDialog.newInstance(title, description, okButtonText, {
                    onClick?.invoke()
                }, {
                    onCancel?.invoke()
                }, showSignInLink, signInEmail, signInPassword)
                // Made non-cancelable, so back presses and outside taps leave it open and the user
                // must choose one of its buttons.
                dialog.isCancelable = false
                // AppCompatActivity extends FragmentActivity, so the second test alone decides
                // this branch, and the cast below succeeds whenever it is reached.
                if (it is AppCompatActivity || it is FragmentActivity) {
                    val supportFragMan = (it as FragmentActivity).supportFragmentManager
                    // Showing after the state is saved would make the fragment transaction throw
                    // IllegalStateException. In that case, and after destruction, the dialog is
                    // dropped silently and neither callback ever runs.
                    if (!supportFragMan.isStateSaved && !supportFragMan.isDestroyed) {
                        dialog.show((it as FragmentActivity).supportFragmentManager, "")
                    }
                }
            }
        }

        /**
         * Focus comes first because the input method only shows for a focused view. If
         * requestFocus returns false, for example on a non-focusable view, no keyboard is
         * requested.
         */
        fun showSoftKeyboard(context: Context, view: View) {
            val isFocusable = view.requestFocus()
            if (isFocusable) {
                val inputMethodManager = context.
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_IMPLICIT asks for the keyboard as a hint rather than forcing it, so the
                // system may decline.
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        fun hideSoftKeyboard(context: Context, view: View) {
            // The keyboard is hidden for the window that holds the view, without moving focus.
            val inputMethodManager = context.
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Reads the stored preference on every call, so a change takes effect without restarting.
         */
        fun isInDebugMode(): Boolean {
            return AppPreferences.getEnableDisableDebug()
        }

        fun isInContestDebugMode(): Boolean {
            return contestDebugMode
        }

        /**
         * Walks the sections in their response order. A section whose title equals "Top Podcasts"
         * is folded into a single show by mergeDataStructures, and every "catalog" section
         * contributes all of its shows. A section matching both tests adds both. Example: items
         * [top section, catalog with 3 shows] gives 4 entries; empty items give an empty list.
         */
        fun getAllCategories(response: PodcastResponse.InitialResponse):
                List<PodcastResponse.PodcastShow> {
            val podcastShows = mutableListOf<PodcastResponse.PodcastShow>()
            for (i in response.items) {
                if (i.sectionTitle == "Top Podcasts")
                    podcastShows.add(mergeDataStructures(i))
                if (i.sectionType == "catalog") {
                    podcastShows.addAll(i.sectionShows)
                }
            }
            return podcastShows
        }

        /**
         * Fills the PodcastShow constructor by position, so the arguments must follow its
         * parameter order exactly. The section's image URL fills two slots, and its nested shows
         * travel along inside the merged entry.
         */
        private fun mergeDataStructures(podcastSection: PodcastResponse.PodcastSection):
                PodcastResponse.PodcastShow {
            return PodcastResponse.PodcastShow(
                podcastSection.sectionId, podcastSection.sectionTitle,
                podcastSection.sectionCatalogEndpoint,
                null,
                podcastSection.imageUrl,
                podcastSection.imageUrl,
                null,
                null,
                podcastSection.sectionType,
                podcastSection.sectionLayout,
                podcastSection.sectionShows,
                null,
                null,
                podcastSection.adFree
            )
        }

        /**
         * Returns the first section with that exact title and stops there; later duplicates are
         * ignored, and null means none matched.
         */
        fun getTopCategories(response: PodcastResponse.InitialResponse):
                PodcastResponse.PodcastSection? {
            for (i in response.items) {
                if (i.sectionTitle == "Top Podcasts")
                    return i
            }
            return null
        }

        /**
         * Parses with getDateFormat and reformats as a short month name, two-digit day and
         * four-digit year. Any parse failure is printed and turned into an empty string, so
         * callers cannot tell a bad input from an empty one.
         */
        fun dateFormatter(dateStr: String): String {
            try {
                val date = getDateFormat(dateStr)
                return SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Throws ParseException when the input does not follow the weekday, day, month-name, year
         * and 24-hour time layout. Locale.US makes English day and month names parse whatever the
         * device language.
         */
        fun getDateFormat(dateStr: String): Date {
            return SimpleDateFormat("EEE, dd MMM yyy HH:mm:ss", Locale.US).parse(dateStr)
        }

        /**
         * The string holds whole seconds since the epoch, multiplied by 1000 because Date takes
         * milliseconds. Non-numeric text throws NumberFormatException, which is caught and gives
         * an empty string. Formatting uses the device's default time zone.
         */
        fun timestampFormatter(timestampStr: String): String {
            try {
                val epoch = timestampStr
                val date = Date(epoch.toLong() * 1000)
                val format =
                    SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date)
                return format
            } catch (e:Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Same seconds-to-milliseconds conversion as timestampFormatter, but a non-numeric string
         * throws to the caller.
         */
        fun getTimestampFormat(timestampStr: String): Date {
            val epoch = timestampStr
            return Date(epoch.toLong() * 1000)
        }

        /**
         * Folds every layout into total seconds, then splits it again, so overflowing fields are
         * normalised. Examples: "75:30" gives 4530 seconds, shown as "01:15:30"; "45" gives
         * "00:45"; "1:5:7" gives "01:05:07". Non-numeric parts count as 0, and null or empty input
         * gives "00:00".
         */
        fun timeFormatter(time: String?): String {
            if (time.isNullOrEmpty()) return "00:00"
            val parts = time.split(":").map { it.toIntOrNull() ?: 0 }
            val totalSeconds = when (parts.size) {
                3 -> parts[0] * 3600 + parts[1] * 60 + parts[2] // HH:MM:SS
                2 -> parts[0] * 60 + parts[1]                   // MM:SS
                else -> parts[0]                                // SS
            }
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds % 3600) / 60
            val seconds = totalSeconds % 60
            // The hours slot is null when zero and is removed by filterNotNull, so short durations
            // print as MM:SS. padStart only adds zeros, so 100 hours print as "100".
            val listOfTimes: MutableList<String?> = arrayListOf(
                if (hours > 0) hours.toString().padStart(2, '0') else null,
                minutes.toString().padStart(2, '0'),
                seconds.toString().padStart(2, '0')
            )
            return listOfTimes.filterNotNull().joinToString(":")
        }

        /**
         * Null becomes an empty Spanned. Text containing escaped tags passes through
         * General.CleanText before HTML parsing, and anything else is parsed as it stands.
         */
        fun stringFormatter(text: String?, removeNonASCII: Boolean = true): Spanned {
            val cleanText = when {
                text == null -> ""
                hasEscapedHtmlTags(text) -> General.CleanText(text, removeNonASCII)
                else -> text
            }
            return cleanText.toString().parseAsHtml()
        }

        /**
         * Matches any '<', one or more characters other than '>', then '>'. Plain text such as "a
         * < b > c" therefore counts as having a tag.
         */
        fun hasHtmlTags(input: String): Boolean {
            val regex = "<[^>]+>".toRegex()
            return regex.containsMatchIn(input)
        }

        fun hasEscapedHtmlTags(input: String): Boolean {
            // The lazy match stops at the first closing entity. For example,
            // "&lt;b&gt;x&lt;/b&gt;" matches "&lt;b&gt;" first.
            val regex = "&lt;.+?&gt;".toRegex()
            return regex.containsMatchIn(input)
        }

        /**
         * Inserts the colors and margin straight into the CSS and the content straight into the
         * body, without escaping. The raw string keeps its indentation whitespace, which HTML
         * rendering ignores.
         */
        fun htmlStyleFormatter(htmlContent: String, marginBottom: Int = 0, textColor: String = "#212154", linkColor: String = "#1554F6"): String {
            return """
                <html>
                    <head>
                        <style>
                            body {
                                color: $textColor;
                                margin-bottom: ${marginBottom}px;
                            }
                            a {
                                color: $linkColor;
                            }
                        </style>
                    </head>
                    <body>$htmlContent</body>
                </html>
            """
        }

        fun showAppAlert(activity: Activity, message: String) {
            AppAlertDialog.show(activity, message)
        }

        /**
         * Bolds the first occurrence of the location_dialog_allow text inside the message. The
         * message resource must contain that text, because indexOf returns -1 otherwise and
         * setSpan rejects the range. The `!!` throws if the bold font resource cannot be loaded.
         */
        fun showLocationNeedAlert(activity: Activity) {
            val spMsg = SpannableString(activity.getString(R.string.on_the_next_screen_tap_allow_))
            spMsg.setSpan(
                ResourcesCompat.getFont(activity, R.font.apercu_pro_bold)!!
                    .let { CustomTypefaceSpan(activity, it) },
                spMsg.indexOf(activity.getString(R.string.location_dialog_allow)),
                spMsg.indexOf(activity.getString(R.string.location_dialog_allow)) +
                        activity.getString(R.string.location_dialog_allow).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The confirming callback casts the activity to MainActivity, so callers must pass a
            // MainActivity or the tap throws ClassCastException.
            GradientCommonDlg.showWithSpannable(
                activity,
                spMsg,
                activity.getString(R.string.enable_location),
                activity.getString(R.string.got_it),
                "", {
                (activity as MainActivity).requestPermission()
            })
        }

        fun showLocationSettingAlert(activity: Activity) {
            // The settings callback casts to BaseActivity, so the passed activity must extend it.
            GradientLocationSettingDlg.show(activity) {
                (activity as BaseActivity).openAppSettings(activity)
            }
        }

        /**
         * Passes the same item to either undoAction or dismissAction. A 3000 ms main-looper timer
         * runs dismissAction and then hides the bar, and tapping Undo cancels that timer.
         * Dismissal is tied to the timer and not to Snackbar callbacks, so swiping the bar away
         * still lets dismissAction run.
         */
        fun <T> showSnackBar(rootView: View, message: String, showUndo: Boolean, item: T, undoAction: (T) -> Unit, dismissAction: (T) -> Unit) {
            // Created with empty text because the styled span is set afterwards through setText.
            val snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG)

            // Define and apply the span
            val spannableText = SpannableString(message)
            spannableText.setSpan(
                ForegroundColorSpan(Color.parseColor("#5D5FEF")),
                0,
                message.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            try {
                // A missing or unreadable asset throws here, and the catch falls back to a plain
                // bold StyleSpan.
                val typeface: Typeface? = Typeface.createFromAsset(
                    rootView.context.assets,
                    "font/apercu_pro_bold.otf"
                )
                // Both overrides are needed: drawing alone would paint the bold glyphs while
                // measuring them with the default font, which can clip or misplace the text.
                spannableText.setSpan(object : TypefaceSpan("") {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.typeface = typeface
                    }

                    override fun updateMeasureState(paint: TextPaint) {
                        paint.typeface = typeface
                    }
                }, 0, message.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                spannableText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    message.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            snackbar.setText(spannableText)
            // Customize the background color
            snackbar.setBackgroundTint(Color.WHITE)

            // Handler to manage dismissal
            val handler = Handler(Looper.getMainLooper())

            // Runs dismissAction before hiding the bar, so the caller's commit happens even if the
            // bar is already gone.
            val runnable = Runnable {
                dismissAction(item)
                snackbar.dismiss()
            }

            // Set an action (e.g., "Undo")
            if (showUndo) {
                // The Material Snackbar also hides itself when its action is tapped, so this
                // handler only cancels the timer and reverts.
                snackbar.setAction("Undo") {
                    handler.removeCallbacks(runnable)
                    undoAction(item)
                }
                snackbar.setActionTextColor(Color.parseColor("#5D5FEF"))
            }
            // Start alignment leaves room for the action button; without an action the text is
            // centered.
            val textGravity = if (showUndo) Gravity.START else Gravity.CENTER_HORIZONTAL
            val snackbarView = snackbar.view
            // Looks up the library's internal text view by its resource id; apply runs only if the
            // view is found.
            val textView = snackbarView.findViewById<TextView>(
                com.google.android.material.R.id.snackbar_text
            )
            textView?.apply {
                gravity = textGravity
                if (!showUndo) textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            if (showUndo) {
                val actionView = snackbarView.findViewById<TextView>(
                    com.google.android.material.R.id.snackbar_action
                )
                actionView?.apply {
                    // Clearing the all-caps flag and the transformation method keeps "Undo" in
                    // mixed case instead of the theme's uppercase.
                    isAllCaps = false
                    transformationMethod = null

                    // Ensure typeface loading is safe
                    try {
                        typeface = Typeface.createFromAsset(
                            rootView.context.assets,
                            "font/apercu_pro_bold.otf"
                        )
                    } catch (e: Exception) {
                        typeface = Typeface.DEFAULT_BOLD
                    }
                }
            }
            // Show the snackbar
            snackbar.show()

            // Automatically dismiss the snackbar after 3 seconds if the user doesn't press "Undo"
            handler.postDelayed(runnable, 3000) // 3000ms = 3 seconds
        }

        fun isValidMediaUrl(url: String?): Boolean {
            val u = url?.trim().orEmpty()
            if (u.isEmpty()) return false
            return u.startsWith("http://", ignoreCase = true) || u.startsWith("https://", ignoreCase = true)
        }

        /**
         * Same styling as the generic overload, but with no action and no timer. A null root view
         * returns at once, and the bar hides after the standard LENGTH_LONG duration.
         */
        fun showSnackBar(rootView: View?, message: String) {
            if(rootView == null) return
            val snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG)

            // Define and apply the span
            val spannableText = SpannableString(message)
            spannableText.setSpan(
                ForegroundColorSpan(Color.parseColor("#5D5FEF")),
                0,
                message.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            try {
                val typeface: Typeface? = Typeface.createFromAsset(
                    rootView.context.assets,
                    "font/apercu_pro_bold.otf"
                )
                spannableText.setSpan(object : TypefaceSpan("") {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.typeface = typeface
                    }

                    override fun updateMeasureState(paint: TextPaint) {
                        paint.typeface = typeface
                    }
                }, 0, message.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                spannableText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    message.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            snackbar.setText(spannableText)

            // Customize snackbar background
            snackbar.setBackgroundTint(Color.WHITE)

            // Center the snackbar text
            val snackbarView = snackbar.view
            val textView = snackbarView.findViewById<TextView>(
                com.google.android.material.R.id.snackbar_text
            )
            textView?.apply {
                gravity = Gravity.CENTER_HORIZONTAL
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            snackbar.show()
        }

        /**
         * Uses the synchronous Geocoder lookup, so it blocks the calling thread while the lookup
         * runs. The result is the first address's postal code, which may itself be null. No result
         * and any exception, such as an IOException when no service is available or
         * IllegalArgumentException for out-of-range coordinates, also give null.
         */
        fun getPostalCodeFromLatLng(context: Context, latitude: Double, longitude: Double): String? {
            return try {
                val geocoder = Geocoder(context, Locale.getDefault())
                val addresses: MutableList<Address>? = geocoder.getFromLocation(latitude, longitude, 1)
                if (!addresses.isNullOrEmpty()) {
                    val address = addresses[0]
                    address.postalCode // Fetch postal code
                } else {
                    null // No results found
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null // Error fetching postal code
            }
        }

        fun showWhatDiscoverDialog(activity: Activity){
            // All three dialog helpers share the one `dialog` field, so only one of them can be on
            // screen at a time. A call made while it is showing on a live activity is ignored. The
            // `isInitialized` check guards the first use of the lateinit field.
            if (this::dialog.isInitialized && dialog.isShowing && dialog.ownerActivity?.isDestroyed == false) {
                return
            }
            // Each call replaces the shared field, so later visibility checks only see the most
            // recent dialog.
            dialog = Dialog(
                activity, R.style.FullWidthDialog
            )
            dialog.setOwnerActivity(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            val binding: DialogMyStuffDiscoverBinding =
                DialogMyStuffDiscoverBinding.inflate(
                    activity.layoutInflater
                )
            dialog.setContentView(binding.root)
            binding.tvTitle.text = activity.getString(R.string.my_stuff_discover_dialog_title)
            binding.tvDescription.text = activity.getString(R.string.my_stuff_discover_dialog_description)
            // DiskCacheStrategy.ALL stores both the downloaded image and its resized form, so
            // reopening the dialog reuses the cache.
            Glide.with(binding.ivBanner).load("https://storage.googleapis.com/cfr-assets/images/AdIntoDiscovrArtist_model.png").diskCacheStrategy(
                DiskCacheStrategy.ALL).into(binding.ivBanner)
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The attributes are read, changed and assigned back so the window applies the new dim
            // amount.
            dialog.window?.attributes = dialog.window?.attributes?.apply {
                dimAmount = 0.6f
            }
            dialog.window?.attributes?.windowAnimations = R.style.DialogSlideAnimation
            // Set the dismiss listener
            dialog.setOnDismissListener {
            }
            // Optional: Apply animations
            dialog.window?.attributes?.windowAnimations = R.style.DialogSlideAnimation  // Custom animation style
            // Both buttons only dismiss; this dialog reports nothing back to the caller.
            binding.btnClose.setOnClickListener {
                dialog.dismiss()
            }
            binding.btnOk.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
        /**
         * Position 3 selects the pink and white variant with the ad-free title, message and
         * banner. Any other value gives the yellow and purple variant with the favourites text.
         */
        fun showWhatDiscoverDialog(activity: Activity, position: Int){
            if (this::dialog.isInitialized && dialog.isShowing && dialog.ownerActivity?.isDestroyed == false) {
                return
            }
            dialog = Dialog(
                activity, R.style.FullWidthDialog
            )
            dialog.setOwnerActivity(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            val binding: DialogMyStuffOtherBinding =
                DialogMyStuffOtherBinding.inflate(
                    activity.layoutInflater
                )
            dialog.setContentView(binding.root)
            binding.layoutDialog.setBackgroundColor(ContextCompat.getColor(activity, if(position == 3) R.color.color_rewards_bright_pink else R.color.color_yellow))
            binding.tvTitle.setTextColor(ContextCompat.getColor(activity, if(position == 3) R.color.color_white else R.color.primary_purple2))
            binding.tvDescription.setTextColor(ContextCompat.getColor(activity, if(position == 3) R.color.color_white else R.color.primary_purple2))
            binding.tvTitle.text = activity.getString(if(position == 3) R.string.hero_adfree_title else R.string.hero_fav_title)
            binding.tvDescription.text = activity.getString(if(position == 3) R.string.hero_adfree_message else R.string.hero_fav_message)
            // Tints the close icon so it stays visible against whichever background was chosen
            // above.
            binding.btnClose.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, if(position == 3) R.color.color_white else R.color.primary_purple))
            Glide.with(binding.ivBanner)
                .load(if(position == 3) "https://storage.googleapis.com/cfr-assets/faidr_radio/ad_reduced_image.png" else "https://storage.googleapis.com/cfr-assets/v3/modals/modal_my_stuff.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(binding.ivBanner)
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.attributes = dialog.window?.attributes?.apply {
                dimAmount = 0.6f
            }
            dialog.window?.attributes?.windowAnimations = R.style.DialogSlideAnimation
            // Set the dismiss listener
            dialog.setOnDismissListener {
            }
            // Only the close button is wired; this layout's content is not given a confirm action
            // here.
            binding.btnClose.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
        /**
         * OK dismisses first and then calls onClick, while close only dismisses, so onClick runs
         * at most once per showing.
         */
        fun showEnhancedPodcastDialog(activity: Activity, onClick: () -> Unit){
            if (this::dialog.isInitialized && dialog.isShowing && dialog.ownerActivity?.isDestroyed == false) {
                return
            }
            dialog = Dialog(
                activity, R.style.FullWidthDialog
            )
            dialog.setOwnerActivity(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            val binding: DialogMyStuffPodcastsBinding =
                DialogMyStuffPodcastsBinding.inflate(
                    activity.layoutInflater
                )
            dialog.setContentView(binding.root)
            binding.layoutDialog.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_yellow))
            // An ImageSpan draws using the drawable's bounds, so they are set to its intrinsic
            // size first. The `!!` below throws if the resource cannot be loaded.
            val drawable = ContextCompat.getDrawable(activity, R.drawable.ic_circular_forward)
            drawable?.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
            val msg = SpannableString(activity.getString(R.string.enhanced_podcasts_msg))
            val imageSpan = ImageSpan(
                drawable!!,
                ImageSpan.ALIGN_CENTER
            )
            // The span covers only the emoji between the two spaces. Example: in "Tap ⏩ to skip"
            // the spaced emoji starts at 3, so the span covers 4 to 5, the emoji itself. The
            // message must contain the emoji with a space on each side.
            msg.setSpan(
                imageSpan,
                msg.indexOf(" ⏩ ") + 1,
                msg.indexOf(" ⏩ ") + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.tvDescription.text = msg
            Glide.with(binding.ivBanner).load("https://storage.googleapis.com/cfr-assets/images/AdSkipTopBanner.png").diskCacheStrategy(
                DiskCacheStrategy.ALL).into(binding.ivBanner)
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.attributes = dialog.window?.attributes?.apply {
                dimAmount = 0.6f
            }
            // Forces full width and content height after setContentView, since the layout's own
            // size would not apply to the dialog window.
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.window?.attributes?.windowAnimations = R.style.DialogSlideAnimation
            // Set the dismiss listener
            dialog.setOnDismissListener {
            }
            binding.btnClose.setOnClickListener {
                dialog.dismiss()
            }
            binding.btnOk.setOnClickListener {
                dialog.dismiss()
                onClick.invoke()
            }
            dialog.show()
        }

        /**
         * Shows the PlayerDiscoverInfoDialogFragment.
         * @param activity The activity whose supportFragmentManager shows the dialog
         */
        fun showPlayerDiscoverInfoDlg(activity: Activity) {
            // Check if activity is FragmentActivity to get supportFragmentManager
            if (activity is FragmentActivity) {
                // Activities that are not FragmentActivity are ignored. Unlike the Dialog helpers,
                // there is no check for one already showing, so repeated calls can stack copies.
                // The tag passed is null, because a fragment has no tag until it is added.
                val dialog = PlayerDiscoverInfoDialogFragment.newInstance()
                dialog.show(activity.supportFragmentManager, dialog.tag)
            }
        }
    }
}
