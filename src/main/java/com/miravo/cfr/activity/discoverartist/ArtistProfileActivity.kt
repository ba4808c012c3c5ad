/*
 * Shows one artist's profile: header, location and organization, website and merch links, bio,
 * streaming and social icons, and a playable track list, all loaded by the artist id passed in the
 * launch intent. onCreate checks the id, builds the adapters, registers the view-model observers
 * and then starts an artist status check; the status result arrives through an observer, which
 * runs the queued action (at first, loadArtistData). Every request to the view model stores its
 * callbacks in pending fields, and the matching observer runs and clears them, so each kind of
 * request has only one slot. A result that looks like a deleted artist sets isArtistDeleted, which
 * blocks later checks and broadcasts and sends the user to the radio tab. Dwell time, screen
 * start/end events and per-action analytics are recorded across the lifecycle callbacks.
 */
package com.miravo.cfr.activity.discoverartist

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.miravo.cfr.R
import com.miravo.cfr.activity.BaseActivity
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.adapter.ArtistTrackAdapter
import com.miravo.cfr.adapter.PlatformIconAdapter
import com.miravo.cfr.adapter.PlatformIconProvider
import com.miravo.cfr.databinding.ActivityArtistProfileBinding
import com.miravo.cfr.model.TrackItem
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.custom.AnalyticsTracker
import com.miravo.cfr.utility.analytics.custom.DwellTimer
import com.miravo.cfr.utility.analytics.custom.TrackingContext
import com.miravo.cfr.utility.audio.SingleTrackPlaybackProvider
import com.miravo.cfr.utility.audio.TrackPlaybackManager
import com.miravo.cfr.utility.audio.TrackStateChangeCallback
import com.miravo.cfr.utility.network.responses.ArtistProfileData
import com.miravo.cfr.utility.network.responses.ArtistStatusResponse
import com.miravo.cfr.utility.network.responses.Location
import com.miravo.cfr.utility.network.responses.Platform
import com.miravo.cfr.utility.network.responses.toTrackItem
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import retrofit2.HttpException
import timber.log.Timber

/**
 * Must be started with EXTRA_ARTIST_ID holding a non-empty string, for example through companion
 * startActivity; otherwise it finishes at once.
 */
class ArtistProfileActivity : BaseActivity() {

    private val viewModel: ArtistProfileViewModel by viewModels()

    /**
     * Null until the first track is played. It is replaced when a different row is played and
     * released in onDestroy.
     */
    private var trackPlaybackManager: TrackPlaybackManager? = null
    private lateinit var mAdapter: ArtistTrackAdapter
    /**
     * The same list instance is handed to mAdapter, so the track-list observer changes it in place
     * with clear and addAll and never reassigns it.
     */
    private lateinit var mArtistTrackList: ArrayList<TrackItem>

    private var artistId: String? = null
    private var isFollowed: Boolean = false
    /**
     * True while a follow or unfollow request is in flight. The follow button ignores taps while
     * it is set, so only one follow request is stored in the pending slots at a time. It is reset
     * by updateFollowUI, updateUnFollowUI or the error callbacks.
     */
    private var isloading: Boolean = false
    /**
     * Set only by showArtistDeletedDialog and never cleared; once true, status checks only reshow
     * the dialog and sendBroadCast sends nothing.
     */
    private var isArtistDeleted: Boolean = false
    private lateinit var binding: ActivityArtistProfileBinding
    private var websiteUrl: String? = null
    private var shopMerchUrl: String? = null
    private var streamingAdapter: PlatformIconAdapter? = null
    private var socialAdapter: PlatformIconAdapter? = null

    // Analytics
    private lateinit var analyticsTracker: AnalyticsTracker
    /**
     * analyticsTracker reads this through its contextProvider lambda on each event, so reassigning
     * it in onCreate or populateArtistData changes what later events carry.
     */
    private var trackingContext: TrackingContext = TrackingContext(null)
    private val dwellTimer = DwellTimer()

    // Pending callbacks for view-model results
    private var pendingStatusAction: (() -> Unit)? = null
    private var pendingFollowOnError: ((Throwable?) -> Unit)? = null

    /**
     * Adapter position of the row driven by trackPlaybackManager; -1 means no row.
     */
    private var currentPlayingIndex: Int = -1
    private var lastTrackId: Long? = null
    /**
     * Follow state as loaded from the server. sendBroadCast compares it with isFollowed so the
     * RESUME broadcast carries follow extras only after a real change.
     */
    private var previousFollowStatus: Boolean = false

    // Bio state
    private var bioFullText: CharSequence? = null
    private var isBioExpanded: Boolean = false
    /**
     * Stays false until the bio's layout has been measured, so toggle taps before that do nothing.
     */
    private var bioNeedsToggle: Boolean = false
    private var fullLocationText: String? = null
    private var fullOrganizationText: String? = null

    /**
     * Taken from elapsedRealtime, which is monotonic and not changed by wall-clock adjustments, so
     * the onStop duration cannot go negative.
     */
    private var screenStartTimeMs: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityArtistProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Style underlined text
        binding.tvBioToggle.paintFlags = binding.tvBioToggle.paintFlags  or Paint.UNDERLINE_TEXT_FLAG
        binding.tvWebsite.paintFlags = binding.tvWebsite.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.tvShopMerch.paintFlags = binding.tvShopMerch.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // A missing id returns before analyticsTracker is assigned, which is why onDestroy checks
        // isInitialized before reporting time spent.
        artistId = intent.getStringExtra(EXTRA_ARTIST_ID)
        if(artistId.isNullOrEmpty()){
            Toast.makeText(this, getString(R.string.artist_id_is_required), Toast.LENGTH_SHORT).show()
            finish()
            return
        }else{
            // Initialize analytics tracker with trackingContext
            trackingContext = TrackingContext(artistId?.toLongOrNull())
            analyticsTracker = AnalyticsTracker(
                networkClient = getAuthNetworkClient(),
                contextProvider = { trackingContext }
            )
            // Started once here, paused and resumed with onPause/onResume and stopped in
            // onDestroy, so time in the background is not counted.
            dwellTimer.start()

            // Adapters and observers must exist before the status check, because its result and
            // the profile data arrive only through these observers and fill these adapters.
            setUpRecyclerView()
            setupClickListeners()
            setupSocialRecyclerView()
            setupFindOnRecyclerView()
            observeViewModel()

            // Check artist status before loading profile/tracks
            checkArtistStatusBeforeAction(keepLoaderRunning = true) {
                loadArtistData()
            }
        }
    }

    private fun setUpRecyclerView() {
        mArtistTrackList = ArrayList()
        binding.rvTracks.layoutManager = LinearLayoutManager(this)
        (binding.rvTracks.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The click handler has three branches: offline shows an alert and changes nothing, a
        // playing row is paused, and any other row starts loading and then playing.
        mAdapter = ArtistTrackAdapter(mArtistTrackList) { track, pos ->
            if (!com.miravo.clip.utility.Network.IsNetworkAvailable()) {
                AppAlertDialog.show(this, resources.getString(R.string.internet_not_available))
            } else if (track.isPlaying) {
                Log.d(TAG, "ArtistTrackAdapter: ${track} pos $pos (pause)")

                // Pause path: broadcast PAUSE, then toggle the manager 500 ms later. The status
                // check here has an empty action and runs only so that a deleted artist is
                // detected.
                sendBroadCast(getPAUSE())
                Handler(Looper.getMainLooper()).postDelayed({
                    handlePlayPause(track, pos)
                },500)

                checkArtistStatusBeforeAction(showLoadingDialog = false) { }
            } else {
                // The row shows a loading state at once; the onComplete below reverts it when the
                // status check reports false, either because the artist is unavailable or because
                // a newer check replaced this one.
                track.isLoading = true
                track.isPlaying = false
                mAdapter.updatePlayState(pos)
                checkArtistStatusBeforeAction(showLoadingDialog = false, onComplete = { success ->
                    if (!success) {
                        track.isLoading = false
                        track.isPlaying = false
                        mAdapter.updatePlayState(pos)
                    }
                }) {
                    Log.d(TAG, "ArtistTrackAdapter: ${track} pos $pos (play)")

                    // Runs only after the status check reports the artist available. The 500 ms
                    // delay comes after the PAUSE broadcast, and isDestroyed guards against the
                    // runnable firing after the screen is gone.
                    sendBroadCast(getPAUSE())
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!isDestroyed) handlePlayPause(track, pos)
                    },500)
                }
            }
        }
        binding.rvTracks.adapter = mAdapter
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.btnFollow.setOnClickListener {
            // A tap during an in-flight request is ignored for the toggle but is still counted as
            // an interaction.
            if (!isloading) {
                toggleFollow()
            }
            trackSectionInteraction("follow_button", "tap")
        }

        binding.tvWebsite.setOnClickListener {
            // websiteUrl is read when the status result arrives, not at tap time; if it is null by
            // then, nothing opens and nothing is tracked.
            checkArtistStatusBeforeAction {
                websiteUrl?.let {
                    trackExternalLink("website", "website", it)
                    openPlatformUrl(this@ArtistProfileActivity, it)
                }
            }
        }

        binding.tvShopMerch.setOnClickListener {
            checkArtistStatusBeforeAction {
                shopMerchUrl?.let {
                    trackExternalLink("merch", "merch", it)
                    openPlatformUrl(this@ArtistProfileActivity, it)
                }
            }
        }

        // The "tap" event is sent even when the bio has no toggle; toggleBioExpansion also sends
        // "expand" or "collapse" when it does change state.
        binding.tvBioToggle.setOnClickListener {
            toggleBioExpansion()
            trackSectionInteraction("bio", "tap")
        }

        binding.tvLocationOrganization.setOnClickListener { }
    }

    /**
     * Profile and track list are requested together. Only the profile observers (success or error)
     * dismiss the please-wait dialog; the track-list observers do not.
     */
    private fun loadArtistData() {
        if (!com.miravo.clip.utility.Network.IsNetworkAvailable()) {
            AppAlertDialog.show(this, resources.getString(R.string.internet_not_available))
            return
        }
        artistId?.let { id ->
            showLoadingDialog(getString(R.string.please_wait))
            viewModel.loadArtistProfile(id)
            viewModel.loadArtistTrackList(id)
        }
    }

    private fun populateArtistData(data: ArtistProfileData) {
        // The response id replaces the tracking id only when the intent id could not be parsed, so
        // a numeric intent id always wins.
        val responseArtistId = data.id?.toLong()
        if (trackingContext.artistId == null && responseArtistId != null) {
            trackingContext = trackingContext.copy(artistId = responseArtistId)
        }
        binding.tvArtistName.text = data.name?.trim()
        // The track-list observer later hides this text, or rewrites it with an empty name when
        // there are no tracks.
        binding.artistNameText.text =  getString(R.string.check_back_soon_for_new_music_from, data.name)

        // Location and organization share one line: "Austin • Label" when both are present, one of
        // them alone when only one is, and the view is hidden when both are empty or blank.
        var locationText: String? = setupLocation(data.location).takeIf { it.isNotEmpty() }
        var organizationText: String? = data.organizationTitle?.trim()?.takeIf { it.isNotEmpty() }

        fullLocationText = locationText
        fullOrganizationText = organizationText
        val hasLocation = !locationText.isNullOrEmpty()
        val hasOrganization = !organizationText.isNullOrEmpty()

        if (!hasLocation && !hasOrganization) {
            binding.tvLocationOrganization.visibility = View.GONE
        } else {
            binding.tvLocationOrganization.visibility = View.VISIBLE
            when {
                hasLocation && hasOrganization ->
                    binding.tvLocationOrganization.text = "$locationText • $organizationText"
                hasLocation ->
                    binding.tvLocationOrganization.text = locationText
                hasOrganization ->
                    binding.tvLocationOrganization.text = organizationText
            }
        }

        val websiteSanitised = sanitizeUrl(data.website)
        val shopSanitised = sanitizeUrl(data.shopUrl)
        val hasWebsite = websiteSanitised != null
        val hasShop = shopSanitised != null
        if (hasWebsite) {
            binding.tvWebsite.visibility = View.VISIBLE
            websiteUrl = websiteSanitised
        } else {
            binding.tvWebsite.visibility = View.GONE
            websiteUrl = null
        }

        if (hasShop) {
            binding.tvShopMerch.visibility = View.VISIBLE
            shopMerchUrl = shopSanitised
        } else {
            binding.tvShopMerch.visibility = View.GONE
            shopMerchUrl = null
        }

        // The separator is shown only between two visible links, and the whole links row is hidden
        // when neither exists.
        binding.tvLinkSeparator.visibility = if (hasWebsite && hasShop) View.VISIBLE else View.GONE
        binding.llLinks.visibility = if (hasWebsite || hasShop) View.VISIBLE else View.GONE


        // A blank URL skips Glide and sets the placeholder directly; a failed load falls back to
        // the same drawable.
        if (!data.pictureUrl.isNullOrBlank()) {
            Glide.with(this)
                .load(data.pictureUrl)
                .error(R.drawable.image_unavailable)
                .into(binding.ivProfilePicture)
        } else {
            binding.ivProfilePicture.setImageResource(R.drawable.image_unavailable)
        }

        // A null isFollowing counts as not followed. previousFollowStatus records this loaded
        // value as the baseline for the follow-change broadcast.
        isFollowed = data.isFollowing ?: false
        previousFollowStatus = data.isFollowing ?: false
        updateFollowButton()

        updateBioSection(data.bio)

        // The group is made visible only for a non-empty list. Entries without a URL are dropped,
        // and sortedBy puts entries with a null displayOrder before all numbered ones.
        data.streamingPlatforms?.let { streamingList ->
            if (streamingList.isNotEmpty()) {
                binding.findOnGroup.visibility = View.VISIBLE
                streamingAdapter?.updateList(
                    streamingList
                        .filter { !it.url.isNullOrBlank() }
                        .sortedBy { it.displayOrder }
                        .map { toPlatformIcon(it) }
                )
            }
        }

        data.socialMedia?.let { socialList ->
            if (socialList.isNotEmpty()) {
                binding.socialGroup.visibility = View.VISIBLE
                socialAdapter?.updateList(
                    socialList
                        .filter { !it.url.isNullOrBlank() }
                        .sortedBy { it.displayOrder }
                        .map { toPlatformIcon(it) }
                )
            }
        }
    }

    /**
     * isFollowed picks the request: a followed artist is unfollowed, any other is followed.
     */
    private fun toggleFollow() {
        if (isFollowed) {
            handleUnfollowArtist()
        } else {
            handleFollowArtist()
        }
    }

    /**
     * Both branches end the loading state by hiding the progress bar and clearing isloading.
     */
    private fun updateFollowButton() {
        if (isFollowed) {
            updateFollowUI()
        } else {
            updateUnFollowUI()
        }
    }

    override fun onResume() {
        super.onResume()
        dwellTimer.resume()
    }

    /**
     * Pairs with the ScreenViewEnd event in onStop; isNewUser is the inverse of the stored
     * existing-user preference.
     */
    override fun onStart() {
        super.onStart()
        screenStartTimeMs = SystemClock.elapsedRealtime()
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(
                screenName = ScreenNameValue.ARTIST_PROFILE,
                isNewUser = !AppPreferences.isExistingUser()
            )
        )
    }

    override fun onPause() {
        dwellTimer.pause()
        super.onPause()
    }

    override fun onDestroy() {
        // Send time-spent event
        val timeSpentSeconds = dwellTimer.stopSeconds()
        if (timeSpentSeconds > 0) {
            if (::analyticsTracker.isInitialized) {
                fireTrackingEvent(analyticsTracker.trackTimeSpent(timeSpentSeconds), addToDisposable = false)
                // Custom analytics - artist time spent
                EventManager.eventModel.eventArtistTimeSpent(artistId?.toLongOrNull() ?: 0L, timeSpentSeconds)
            }
        }

        // Clear pending callbacks
        pendingStatusAction = null
        pendingStatusOnComplete = null
        pendingFollowView = null
        pendingFollowOnSuccess = null
        pendingFollowOnError = null

        // release always runs; the player itself is stopped and released only when the activity is
        // finishing, not when it is destroyed for any other reason.
        trackPlaybackManager?.release()

        if (isFinishing) {
            trackPlaybackManager?.stopPlayer()
            trackPlaybackManager?.releasePlayer()
        }
        trackPlaybackManager = null
        super.onDestroy()
        // Sent after super.onDestroy. sendBroadCast adds the follow extras only if the follow
        // state changed, and sends nothing at all for a deleted artist.
        sendBroadCast(getRESUME())
    }

    /**
     * Optimistic follow: isFollowed becomes true before the request, with a purple-tinted progress
     * bar in place of the label. Status 1 is sent for follow. On success updateFollowButton
     * redraws the button and clears isloading; on error the flag and label are restored, and a
     * deletion-like error opens the deleted-artist dialog.
     */
    private fun handleFollowArtist() {
        if (!com.miravo.clip.utility.Network.IsNetworkAvailable()) {
            AppAlertDialog.show(this, resources.getString(R.string.internet_not_available))
            return
        }
        isloading = true
        binding.linearText.visibility = View.GONE
        val color = ContextCompat.getColor(this, R.color.primary_purple)
        val colorStateList = ColorStateList.valueOf(color)
        binding.progressbar.indeterminateTintList = colorStateList
        binding.progressbar.visibility = View.VISIBLE
        isFollowed = true
        callApiFollowArtistWithErrorHandling(binding.root, artistId, 1,
            onSuccess = {
                updateFollowButton()
            },
            onError = {
                isFollowed = false
                binding.linearText.visibility = View.VISIBLE
                binding.progressbar.visibility = View.GONE
                isloading = false
                if (isArtistDeletedError(it)) {
                    showArtistDeletedDialog()
                }
            }
        )
    }

    private fun updateFollowUI() {
        // Reads the button background from the style's attributes; index 0 is the first requested
        // attribute, background. recycle must come after getDrawable, since a recycled TypedArray
        // can no longer be read.
        val ctw = ContextThemeWrapper(this, R.style.ArtistProfileFollowButtonStyle)
        val attrs = ctw.obtainStyledAttributes(
            R.style.ArtistProfileFollowButtonStyle, intArrayOf(
                android.R.attr.background,
                android.R.attr.padding,
                android.R.attr.elevation
            )
        )
        binding.linearText.visibility = View.VISIBLE
        binding.progressbar.visibility = View.GONE
        binding.btnFollow.background = attrs.getDrawable(0)
        attrs.recycle()
        binding.ivCheckIcon.visibility = View.VISIBLE
        binding.tvFollowText.text = getString(R.string.followed)
        binding.tvFollowText.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        isloading = false
    }

    /**
     * Mirror of handleFollowArtist: isFollowed becomes false at once, the progress bar is tinted
     * white, status 0 is sent, and an error restores isFollowed to true.
     */
    private fun handleUnfollowArtist() {
        if (!com.miravo.clip.utility.Network.IsNetworkAvailable()) {
            AppAlertDialog.show(this, resources.getString(R.string.internet_not_available))
            return
        }
        isloading = true
        binding.linearText.visibility = View.GONE
        val color = ContextCompat.getColor(this, R.color.color_white)
        val colorStateList = ColorStateList.valueOf(color)
        binding.progressbar.indeterminateTintList = colorStateList
        binding.progressbar.visibility = View.VISIBLE
        isFollowed = false
        callApiFollowArtistWithErrorHandling(binding.root, artistId, 0,
            onSuccess = {
                updateFollowButton()
            },
            onError = {
                isFollowed = true
                binding.linearText.visibility = View.VISIBLE
                binding.progressbar.visibility = View.GONE
                isloading = false
                if (isArtistDeletedError(it)) {
                    showArtistDeletedDialog()
                }
            }
        )
    }

    private fun updateUnFollowUI() {
        val ctw = ContextThemeWrapper(this, R.style.ArtistProfileFollowButtonStyle)
        val attrs = ctw.obtainStyledAttributes(
            R.style.ArtistProfileUnFollowButtonStyle, intArrayOf(
                android.R.attr.background,
                android.R.attr.padding,
                android.R.attr.elevation
            )
        )
        binding.linearText.visibility = View.VISIBLE
        binding.progressbar.visibility = View.GONE
        binding.btnFollow.background = attrs.getDrawable(0)
        attrs.recycle()
        binding.ivCheckIcon.visibility = View.GONE
        binding.tvFollowText.text = getString(R.string.follow)
        binding.tvFollowText.setTextColor(ContextCompat.getColor(this, R.color.primary_purple))
        isloading = false
    }

    private fun setupSocialRecyclerView() {
        // Icon URLs come from toPlatformIcon without sanitizing, so they are sanitized here, and
        // only after the status check confirms that the artist still exists.
        socialAdapter = PlatformIconAdapter {
            checkArtistStatusBeforeAction {
                sanitizeUrl(it.url)?.let { url ->
                    trackExternalLink("social_media", it.platformId, url)
                    openPlatformUrl(this, url)
                }
            }
        }

        // Row direction with wrapping lets the icons flow onto further lines instead of scrolling
        // sideways.
        binding.socialList.layoutManager = FlexboxLayoutManager(this).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
        }
        binding.socialList.adapter = socialAdapter
        binding.socialList.addItemSpacing(8)
    }

    private fun setupFindOnRecyclerView() {
        // Same flow as the social icons, tracked with link type "streaming".
        streamingAdapter = PlatformIconAdapter {
            checkArtistStatusBeforeAction {
                sanitizeUrl(it.url)?.let { url ->
                    trackExternalLink("streaming", it.platformId, url)
                    openPlatformUrl(this, url)
                }
            }
        }

        binding.streamingList.layoutManager = FlexboxLayoutManager(this).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
        }
        binding.streamingList.adapter = streamingAdapter
        binding.streamingList.addItemSpacing(8)
    }

    /**
     * Records to both the custom tracker and EventManager. A null or non-numeric artist id is
     * reported as 0. It relies on analyticsTracker, which onCreate creates before any listener is
     * attached.
     */
    private fun trackSectionInteraction(sectionName: String, interactionType: String) {
        fireTrackingEvent(analyticsTracker.trackSectionInteraction(sectionName, interactionType), addToDisposable = true)
        EventManager.eventModel.eventArtistSectionInteraction(artistId?.toLongOrNull() ?: 0L, sectionName, interactionType)
    }

    /**
     * After the link event, a section tap is also recorded: streaming, website and merch map to
     * "external_links", social_media maps to "social_links", and any other type is used as the
     * section name.
     */
    private fun trackExternalLink(linkType: String, platformName: String?, url: String) {
        EventManager.eventModel.eventArtistExternalLinkClick(artistId?.toLongOrNull() ?: 0L, linkType, platformName, url)
        fireTrackingEvent(
            analyticsTracker.trackExternalLinkClick(linkType, platformName, url),
            addToDisposable = true
        )
        val sectionName = when (linkType) {
            "streaming" -> "external_links"
            "social_media" -> "social_links"
            "website" -> "external_links"
            "merch" -> "external_links"
            else -> linkType
        }
        trackSectionInteraction(sectionName, "tap")
    }

    fun String.replaceInnerSpacesWithUnderscore(): String {
        val regex = Regex("(?<=\\S)\\s+(?=\\S)")
        return regex.replace(this, "_")
    }

    /**
     * Sanitizing again leaves already-sanitized URLs unchanged. If no app can handle the VIEW
     * intent, a generic error toast is shown instead of crashing.
     */
    private fun openPlatformUrl(context: Context, url: String) {
        sanitizeUrl(url)?.let { safeUrl ->
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl)))
            } catch (error: ActivityNotFoundException) {
                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun RecyclerView.addItemSpacing(spacingDp: Int = 8) {
        // Converts dp to pixels and truncates: 8 dp at density 2.75 gives 22 px. Only the right
        // and bottom offsets are set, so items have no gap on their leading edges.
        val spacingPx = (spacingDp * this@ArtistProfileActivity.resources.displayMetrics.density).toInt()
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.right = spacingPx
                outRect.bottom = spacingPx
            }
        })
    }

    fun setupLocation(location: Location?): String {
        // A null location or null displayText gives "", which populateArtistData treats as no
        // location.
        return location?.displayText ?: ""
    }

    private fun checkAndUpdateLocationOrganizationText(locationText: String, organizationTitle: String) {
        val textView = binding.tvLocationOrganization
        val fullText = "$locationText • $organizationTitle"

        val paint = textView.paint
        val textWidth = paint.measureText(fullText)
        val availableWidth = textView.width - (textView.paddingLeft + textView.paddingRight)

        if (textWidth > availableWidth && availableWidth > 0) {
            textView.text = "$locationText\n$organizationTitle"
            textView.setLineSpacing(resources.displayMetrics.density * 8f, 1f)
        } else {
            textView.text = fullText
            textView.setLineSpacing(0f, 1f)
        }
    }

    /**
     * Null fields become "" or 0 so the adapter gets non-null values; the fallback icon is looked
     * up from the raw, possibly null, platformId.
     */
    private fun toPlatformIcon(platform: Platform) = PlatformIconAdapter.PlatformIcon(
        platform = platform.platform ?: "",
        platformId = platform.platformId ?: "",
        url = platform.url ?: "",
        iconUrl = platform.iconUrl ?: "",
        displayOrder = platform.displayOrder ?: 0,
        fallbackIcon = PlatformIconProvider.fromId(platform.platformId).iconRes
    )

    /* Bio methods */

    private fun updateBioSection(bioText: String?) {
        // Resets the toggle state so a repeated populate starts fresh, then hides the whole
        // section until a bio is known to exist.
        bioNeedsToggle = false
        isBioExpanded = false
        bioFullText = bioText?.let { parseBio(it) }

        binding.bioLabel.visibility = View.GONE
        binding.tvBio.visibility = View.GONE
        binding.tvBioToggle.visibility = View.GONE

        if (!bioFullText.isNullOrEmpty()) {
            binding.bioLabel.visibility = View.VISIBLE
            binding.tvBio.visibility = View.VISIBLE
            // The full text is shown with no line limit first, so the measured layout counts every
            // line of the bio.
            binding.tvBio.text = bioFullText
            binding.tvBio.maxLines = Int.MAX_VALUE
            binding.tvBio.ellipsize = null
            // post runs after layout, once lineCount is known. With BIO_COLLAPSED_MAX_LINES at 2,
            // a five-line bio collapses to 2 lines with "see more", while a two-line bio stays
            // full with no toggle. With no layout, the bio stays full and the toggle stays hidden.
            binding.tvBio.post {
                val layout = binding.tvBio.layout ?: return@post
                val isOverflow = layout.lineCount > BIO_COLLAPSED_MAX_LINES
                bioNeedsToggle = isOverflow
                if (isOverflow) {
                    binding.tvBioToggle.visibility = View.VISIBLE
                    setBioExpanded(false)
                } else {
                    binding.tvBioToggle.visibility = View.GONE
                    setBioExpanded(true)
                }
            }
        }
    }

    private fun toggleBioExpansion() {
        // Does nothing until updateBioSection has measured an overflow, so a short bio never sends
        // expand or collapse events.
        if (!bioNeedsToggle) return
        val expanded = !isBioExpanded
        setBioExpanded(expanded)
        trackSectionInteraction("bio", if (expanded) "expand" else "collapse")
    }

    private fun setBioExpanded(expanded: Boolean) {
        // With no bio it does nothing. When the bio fits, it always shows the full text, whatever
        // the argument.
        val fullText = bioFullText ?: return
        if (!bioNeedsToggle) {
            binding.tvBio.text = fullText
            binding.tvBio.maxLines = Int.MAX_VALUE
            binding.tvBio.ellipsize = null
            isBioExpanded = true
            return
        }
        isBioExpanded = expanded
        binding.tvBio.text = fullText
        if (isBioExpanded) {
            binding.tvBio.maxLines = Int.MAX_VALUE
            binding.tvBio.ellipsize = null
            binding.tvBioToggle.text = getString(R.string.artist_profile_bio_see_less)
        } else {
            binding.tvBio.maxLines = BIO_COLLAPSED_MAX_LINES
            binding.tvBio.ellipsize = TextUtils.TruncateAt.END
            binding.tvBioToggle.text = getString(R.string.artist_profile_bio_see_more)
        }
    }

    /**
     * Blank input gives null without parsing. Legacy-mode HTML is turned into styled text, and a
     * result with no characters also gives null, which keeps the bio section hidden.
     */
    private fun parseBio(rawBio: String): CharSequence? {
        val trimmed = rawBio.trim()
        if (trimmed.isEmpty()) return null
        val spanned = HtmlCompat.fromHtml(trimmed, HtmlCompat.FROM_HTML_MODE_LEGACY)
        return spanned.takeIf { it.isNotEmpty() }
    }

    private fun sanitizeUrl(rawUrl: String?): String? {
        val trimmed = rawUrl?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        return if (trimmed.startsWith("http://", ignoreCase = true) ||
            trimmed.startsWith("https://", ignoreCase = true)
        ) {
            trimmed
        } else {
            "https://$trimmed"
        }
    }

    private fun handlePlayPause(item: TrackItem, position: Int) {
        // A new manager is built only when none exists or a different row is tapped; tapping the
        // playing row again reuses it, so playTrack(0) acts on the same track.
        if (trackPlaybackManager == null || currentPlayingIndex != position){
            currentPlayingIndex = position
            Log.d(TAG, " currentPlayingIndex $position pos $position")

            // The provider wraps one track, so its index is always 0 and the updater ignores
            // updates; that is why playTrack is called with 0 and not with the adapter position.
            val playbackProvider = SingleTrackPlaybackProvider(
                item = item,
                currentIndexProvider = { 0 },
                currentIndexUpdater = { _ -> }
            )

            trackPlaybackManager?.setStateChangeCallback(null)
            trackPlaybackManager = TrackPlaybackManager.createWithMediaSession(
                context = this@ArtistProfileActivity,
                trackProvider = playbackProvider,
                analyticsTracker = analyticsTracker
            )
        }

        // The callback is attached again on every call so it captures the item that was just
        // tapped. State is copied 200 ms after each change and the row at currentPlayingIndex is
        // rebound.
        trackPlaybackManager?.setStateChangeCallback(object : TrackStateChangeCallback {
            override fun onTrackStateChanged(index: Int, trackInfo: TrackItem) {
                Timber.tag(TAG).d(" onTrackStateChanged position currentPlayingIndex $currentPlayingIndex $position \n track $trackInfo")
                Handler(Looper.getMainLooper()).postDelayed({
                    item.isPlaying = trackInfo.isPlaying
                    item.isLoading = trackInfo.isLoading
                    mAdapter.updatePlayState(currentPlayingIndex)
                }, 200)
                if (lastTrackId == null || lastTrackId != trackInfo.id) {
                    lastTrackId = trackInfo.id
                }
            }

            override fun onTrackListChanged() {
                // no-op
            }
        })

        trackPlaybackManager?.playTrack(0)
    }

    override fun onStop() {
        super.onStop()
        // Integer division truncates to whole seconds, so 59,999 ms is reported as 59.
        val durationSec = (SystemClock.elapsedRealtime() - screenStartTimeMs) / 1000
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewEnd(screenName = ScreenNameValue.ARTIST_PROFILE, durationSeconds = durationSec)
        )
    }

    private fun syncPlaybackState() {
        // The old index now refers to the refreshed list, so whatever row is there is first
        // cleared; an index past the end is skipped.
        if (currentPlayingIndex >= 0 && currentPlayingIndex < mArtistTrackList.size) {
            mArtistTrackList[currentPlayingIndex].let { previousItem ->
                previousItem.isPlaying = false
                previousItem.isLoading = false
                mAdapter.notifyItemChanged(currentPlayingIndex)
            }
        }
        currentPlayingIndex = -1

        val playbackManager = trackPlaybackManager ?: run {
            return
        }
        if (mArtistTrackList.isEmpty()) {
            return
        }

        // A row is marked again only when the player is playing and its URL equals that row's
        // playUrl; the first matching row wins, and otherwise no row is marked playing.
        val activeUrl = playbackManager.getCurrentPlayerUrl()
        val isPlaying = playbackManager.isPlayerPlaying()

        if (!isPlaying || activeUrl.isNullOrBlank()) {
            return
        }

        val index = mArtistTrackList.indexOfFirst { it.playUrl == activeUrl }
        if (index == -1) {
            return
        }

        currentPlayingIndex = index
        mArtistTrackList[index].let { item ->
            item.isPlaying = true
            item.isLoading = false
            mAdapter.notifyItemChanged(index)
        }
    }

    companion object {
        private const val TAG = "ArtistProfileActivity"
        private const val BIO_COLLAPSED_MAX_LINES = 2
        const val EXTRA_ARTIST_ID = "extra_artist_id"
        /**
         * Key for the follow state in the RESUME broadcast bundle, written next to
         * EXTRA_ARTIST_ID.
         */
        const val EXTRA_FOLLOW_STATUS = "follow_status"
        fun startActivity(context: Context, artistId: String) {
            val intent = Intent(context, ArtistProfileActivity::class.java).apply {
                putExtra(EXTRA_ARTIST_ID, artistId)
            }
            context.startActivity(intent)
        }
    }

    private fun sendBroadCast(actions: String) {
        // After a deletion nothing is broadcast, neither PAUSE nor RESUME.
        if (isArtistDeleted) {
            return
        }
        val bundle = Bundle()
        // Example: loaded unfollowed, the user follows, and isFollowed becomes true, which differs
        // from the baseline, so the RESUME bundle carries the id and true. Following and then
        // unfollowing sends no follow extras.
        if (actions == getRESUME() && artistId != null && previousFollowStatus != isFollowed) {
            bundle.putString(EXTRA_ARTIST_ID, artistId)
            bundle.putBoolean(EXTRA_FOLLOW_STATUS, isFollowed)
        }
        if (actions == getPAUSE()){
            bundle.putString("radio_end_reason", "switch_to_on_demand")
        }
        broadCast(actions, bundle)
    }

    private fun showLocationOrganizationDialog(title: String, content: String) {
        val titleSpannable = SpannableString(title).apply {
            setSpan(
                RelativeSizeSpan(0.8f),
                0,
                title.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val contentSpannable = SpannableString(content)
        val positiveButtonText = getString(R.string.action_ok)

        UtilityHelper.showCommonDialog(
            activity = this,
            title = titleSpannable,
            description = contentSpannable,
            okButtonText = positiveButtonText,
            onClick = null,
            onCancel = null
        )
    }

    /* Artist Deleted - Dialog Handling */

    private fun isArtistDeletedError(error: Throwable?): Boolean {
        // Only a 404 counts for HTTP errors. Other errors are judged by message: "not found"
        // alone, or "artist" together with removed, deleted or unavailable, since && binds tighter
        // than ||. "Artist removed" matches; "removed" alone does not.
        if (error == null) return false
        return when (error) {
            is HttpException -> {
                error.code() == 404
            }
            else -> {
                val message = error.message?.lowercase() ?: ""
                message.contains("not found") ||
                message.contains("artist") && message.contains("removed") ||
                message.contains("artist") && message.contains("deleted") ||
                message.contains("artist") && message.contains("unavailable")
            }
        }
    }

    private fun showArtistDeletedDialog() {
        // The flag makes this run only once; it also blocks later actions, because every status
        // check sees it first.
        if (isFinishing || isArtistDeleted) return
        isArtistDeleted = true
        Log.d(TAG, "Showing artist deleted dialog")
        val titleSpannable = SpannableString(getString(R.string.artist_left_building_title))
        val contentSpannable = SpannableString(getString(R.string.artist_left_building_message))
        UtilityHelper.showCommonDialog(
            activity = this,
            title = titleSpannable,
            description = contentSpannable,
            okButtonText = getString(R.string.return_to_radio),
            onClick = { navigateToRadioTab() },
            onCancel = { navigateToRadioTab() }
        )
    }

    private fun navigateToRadioTab() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes
            // the activities above it, and the tab id and deleted artist id travel as extras.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("SELECTED_TAB", R.id.tabAmFmFragment)
            artistId?.let { putExtra("DELETED_ARTIST_ID", it) }
        }
        startActivity(intent)
        finish()
    }

    /* Artist Status Check - Intercept Actions */

    private var pendingStatusOnComplete: ((Boolean) -> Unit)? = null
    /**
     * When true, a successful status result leaves the please-wait dialog open for the next step
     * to dismiss.
     */
    private var pendingStatusKeepLoaderRunning: Boolean = false
    /**
     * Remembers whether this check showed the dialog, so the observers do not dismiss a dialog
     * that belongs to another request.
     */
    private var pendingStatusDidShowDialog: Boolean = false

    private fun checkArtistStatusBeforeAction(
        keepLoaderRunning: Boolean = false,
        showLoadingDialog: Boolean = true,
        onComplete: ((Boolean) -> Unit)? = null,
        action: () -> Unit
    ) {
        // For a deleted artist or no network, neither action nor onComplete runs. With a null
        // artist id, the action runs at once with no request.
        if (isArtistDeleted) {
            showArtistDeletedDialog()
            return
        }
        if (!com.miravo.clip.utility.Network.IsNetworkAvailable()) {
            AppAlertDialog.show(this, resources.getString(R.string.internet_not_available))
            return
        }
        val currentArtistId = artistId ?: run {
            onComplete?.invoke(true)
            action()
            return
        }

        // The pending slots hold one request at a time. A second check started before the first
        // result arrives overwrites the first action, the first onComplete is called with false,
        // and only the latest action is run.
        pendingStatusOnComplete?.invoke(false)
        pendingStatusAction = action
        pendingStatusOnComplete = onComplete
        pendingStatusKeepLoaderRunning = keepLoaderRunning
        if (showLoadingDialog) {
            showLoadingDialog(getString(R.string.please_wait))
        }
        // Recorded even when false, so the value left over from an earlier check is overwritten.
        pendingStatusDidShowDialog = showLoadingDialog
        viewModel.loadArtistStatus(currentArtistId)
    }

    private var pendingFollowView: View? = null
    private var pendingFollowOnSuccess: Runnable? = null

    private fun callApiFollowArtistWithErrorHandling(
        view: View,
        artistId: String?,
        followStatus: Int,
        onSuccess: Runnable,
        onError: (Throwable?) -> Unit
    ) {
        // A null id reports onError(null) at once with no request. Otherwise the callbacks occupy
        // the single follow slot until followArtistResult or followArtistError clears it.
        val artistIdValue = artistId ?: run {
            onError(null)
            return
        }
        pendingFollowView = view
        pendingFollowOnSuccess = onSuccess
        pendingFollowOnError = onError
        viewModel.followArtist(artistIdValue, followStatus)
    }

    private fun observeViewModel() {
        // The dialog is dismissed on every profile response; a false status or missing data shows
        // the server message or a default message.
        viewModel.artistProfile.observe(this) { response ->
            dismissLoadingDialog()
            if (response.status == true && response.data != null) {
                populateArtistData(response.data)
            } else {
                Toast.makeText(
                    this,
                    response.message ?: "Failed to load artist profile",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e(TAG, "Failed to load artist: ${response.message}")
            }
        }
        viewModel.artistProfileError.observe(this) { error ->
            dismissLoadingDialog()
            Log.e(TAG, "Artist profile load failed", error)
            if (isArtistDeletedError(error)) {
                showArtistDeletedDialog()
            } else {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        }
        // Responses with a false status or no data change nothing. Tracks whose conversion throws
        // are dropped by mapNotNull, not the whole list.
        viewModel.artistTrackList.observe(this) { response ->
            if (response.status && response.data != null) {
                val mArtistData = response.data
                val tracks = mArtistData.all_tracks.mapNotNull { ArtistTrackItem ->
                    try {
                        ArtistTrackItem.toTrackItem(
                            nameArtist = mArtistData.artist_name,
                            idArtist = mArtistData.artist_id
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                mArtistTrackList.clear()
                // With no tracks, the placeholder text is rewritten with an empty name in place of
                // the one set by populateArtistData.
                if (tracks.isEmpty()){
                    binding.rvTracks.visibility = View.GONE
                    binding.noTrackDataText.visibility = View.VISIBLE
                    binding.artistNameText.visibility = View.VISIBLE
                    binding.artistNameText.text = getString(R.string.check_back_soon_for_new_music_from, "")
                }else{
                    mArtistTrackList.addAll(tracks)
                    binding.rvTracks.visibility = View.VISIBLE
                    binding.noTrackDataText.visibility = View.GONE
                    binding.artistNameText.visibility = View.GONE

                    // The whole list is refreshed first, and playback marks are then restored
                    // against the new positions.
                    binding.rvTracks.adapter?.notifyDataSetChanged()
                    syncPlaybackState()
                }
            }
        }
        // Unlike the profile error, this does not dismiss the please-wait dialog.
        viewModel.artistTrackListError.observe(this) { error ->
            if (isArtistDeletedError(error)) {
                showArtistDeletedDialog()
            } else {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        }
        viewModel.artistStatus.observe(this) { response ->
            if (pendingStatusDidShowDialog && !pendingStatusKeepLoaderRunning) {
                dismissLoadingDialog()
            }
            Log.d(TAG, "Artist status response: status=${response.status}, code=${response.code}, message=${response.message}, isAvailable=${response.data?.isAvailable}")

            // Deletion is assumed from a false status or a message containing "not found".
            val isDeleted = response.status == false ||
                response.message?.lowercase()?.contains("not found") == true ||
                response.message?.lowercase()?.contains("artist not found") == true

            // Availability needs one of these: isAvailable true, status true with code -1 or null,
            // or status true with no data. Status true with code 0 and isAvailable false matches
            // none of them, so the deleted dialog is shown.
            val isValidAvailable = response.data?.isAvailable == true ||
                (response.status == true && (response.code == -1 || response.code == null)) ||
                (response.data == null && response.status == true)

            if (!isDeleted && isValidAvailable) {
                pendingStatusOnComplete?.invoke(true)
                pendingStatusAction?.invoke()
            } else {
                // On failure the dialog is dismissed even for keepLoaderRunning, since no profile
                // load will follow to dismiss it.
                if (pendingStatusDidShowDialog) dismissLoadingDialog()
                pendingStatusOnComplete?.invoke(false)
                // Marks the artist as deleted and shows the dialog
                showArtistDeletedDialog()
            }
            // Clearing both slots after each result means one result runs the queued action at
            // most once.
            pendingStatusAction = null
            pendingStatusOnComplete = null
        }
        viewModel.artistStatusError.observe(this) { error ->
            if (pendingStatusDidShowDialog) {
                dismissLoadingDialog()
            }
            Log.d(TAG, "Artist status check error: ${error.message}")

            // Other HTTP codes count as available, so the action still runs after, say, a 500; a
            // non-HTTP error is judged by the message rules in isArtistDeletedError.
            val mIsArtistUnavailable = when (error) {
                is HttpException -> {
                    when (error.code()) {
                        404 -> {
                            // A missing or unreadable error body counts as unavailable
                            try {
                                val errorBody = error.response()?.errorBody()
                                if (errorBody == null) {
                                    true
                                } else {
                                    // A readable 404 body counts as unavailable only when its
                                    // status is false or its message contains "not found";
                                    // string() reads the body, and a failed read or parse is
                                    // treated as unavailable.
                                    val errorArtistStatusResponse = Gson().fromJson(errorBody.string(), ArtistStatusResponse::class.java)
                                    errorArtistStatusResponse.status == false ||
                                        errorArtistStatusResponse.message?.lowercase()?.contains("not found") == true
                                }
                            } catch (e: Exception) {
                                true
                            }
                        }
                        else -> false
                    }
                }
                else -> {
                    isArtistDeletedError(error)
                }
            }

            if (!mIsArtistUnavailable) {
                pendingStatusOnComplete?.invoke(true)
                pendingStatusAction?.invoke()
            } else {
                pendingStatusOnComplete?.invoke(false)
                showArtistDeletedDialog()
            }
            pendingStatusAction = null
            pendingStatusOnComplete = null
        }
        viewModel.followArtistResult.observe(this) { response ->
            val view = pendingFollowView ?: return@observe
            // Code -1 is treated as success: the server message is shown in a snackbar and
            // onSuccess redraws the button.
            if (response != null && response.code == -1) {
                UtilityHelper.showSnackBar(view, response.message ?: "")
                pendingFollowOnSuccess?.run()
            } else {
                val message = response?.message?.lowercase() ?: ""
                // Deletion-like messages are passed on as an exception whose message contains "not
                // found", so isArtistDeletedError in the onError callbacks will match it; other
                // failures pass null, which only reverts the button.
                if (message.contains("not found") || message.contains("artist") && message.contains("removed")) {
                    pendingFollowOnError?.invoke(Exception("Artist not found or removed"))
                } else {
                    pendingFollowOnError?.invoke(null)
                }
            }
            pendingFollowView = null
            pendingFollowOnSuccess = null
            pendingFollowOnError = null
        }
        viewModel.followArtistError.observe(this) { error ->
            pendingFollowOnError?.invoke(error)
            pendingFollowView = null
            pendingFollowOnSuccess = null
            pendingFollowOnError = null
        }
    }
}
