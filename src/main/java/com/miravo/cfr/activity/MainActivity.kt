/*
 * Hosts the app's bottom-tab navigation, the shared player panel and most app-level analytics for
 * the main screen. onCreate wires the views, the nav controller and two in-process broadcast
 * receivers, then defers SDK, car-connection and subscription setup to the next main-loop message.
 * onStart, onResume and onRequestPermissionsResult compare notification and location permission
 * snapshots across pauses and post enablement events timed in seconds from mAppOpenTime.
 * maximizePlayer and minimizePlayer switch the bottom bar, status bar, window insets and player
 * margins, and close or reopen screen-view tracking for the screen the expanded player covers.
 * Most player helpers use mPlayerFragment with !!, so they need initializeControls to have found
 * the fragment during onCreate. The companion object holds a process-wide DJ snooze clock and
 * helpers that build a station's active genre list.
 */
package com.miravo.cfr.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsetsController
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.SearchView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.car.app.connection.CarConnection
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.viewpager2.widget.ViewPager2
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.InAppNotificationButtonListener
import com.miravo.cfr.R
import com.miravo.cfr.databinding.ActivityMainBinding
import com.miravo.cfr.fragment.DebugFragment
import com.miravo.cfr.fragment.ISettingsDialogFragmentCallback
import com.miravo.cfr.fragment.ISubscriptionsOfferDialogFragmentCallback
import com.miravo.cfr.fragment.StationFragment
import com.miravo.cfr.fragment.SubscriptionsOfferDialogFragment
import com.miravo.cfr.fragment.home.HomeBaseFragment
import com.miravo.cfr.fragment.search.SearchFragment
import com.miravo.cfr.newUI.LocationDialogFragment
import com.miravo.cfr.newUI.banner.BannerManager
import com.miravo.cfr.newUI.contests.rewards.RewardsStatus
import com.miravo.cfr.newUI.menu.SettingsFragment
import com.miravo.cfr.newUI.menu.SubscriptionFragment
import com.miravo.cfr.newUI.onboarding.OnboardingActivity
import com.miravo.cfr.newUI.player.PlayerFragment
import com.miravo.cfr.newUI.shortcasts.ShortcastsCategoryFragment
import com.miravo.cfr.newUI.tab_amfm.TabAmFmFragment
import com.miravo.cfr.newUI.tab_home.TabHomeFragment
import com.miravo.cfr.newUI.tab_podcast.TabPodcastFragment
import com.miravo.cfr.newUI.user.AppAlertDialog
import com.miravo.cfr.utility.AppConstants
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.CustomDialog.CustomDialogCallback
import com.miravo.cfr.utility.DialogManager
import com.miravo.cfr.utility.PermissionHelper
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.RadioSessionPersistence
import com.miravo.cfr.utility.analytics.UserSessionManager
import com.miravo.cfr.utility.analytics.tsl.TSLPeriodicUploader
import com.miravo.cfr.utility.billing.BillingClientManager
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.models.ChannelBroadcastModel
import com.miravo.cfr.utility.database.models.ChannelODEpisodeModel
import com.miravo.cfr.utility.database.models.ChannelOnDemandModel
import com.miravo.cfr.utility.database.models.PodcastModel
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.database.models.StationWithStateClass
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkCountryCodeInterface
import com.miravo.cfr.utility.network.responses.toTrackItem
import com.miravo.cfr.view.BusyView
import com.miravo.clip.analytics.utility.remote.model.faidr.EnablementSourceValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EndedReasonValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryModuleValue
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.LocationPermissionLevelValue
import com.miravo.clip.analytics.utility.remote.model.faidr.ScreenNameValue
import com.miravo.clip.analytics.utility.remote.model.faidr.StationBandValue
import com.miravo.clip.audio.CoverContentSessionManager
import com.miravo.clip.audio.IAudioCoordinatorDebugListener
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.IAppVersionModelCallback
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * Implements the callback interfaces through which station fragments, settings and offer dialogs,
 * the app version check, the country-code lookup, subscription status and in-app message buttons
 * report back to this screen.
 */
class MainActivity : BaseActivity(),
    StationFragment.OnStationFragmentInteractionListener,
    IAppVersionModelCallback,
    ISettingsDialogFragmentCallback,
    ISubscriptionsOfferDialogFragmentCallback,
    NetworkCountryCodeInterface,
    CustomDialogCallback,
    SubscriptionStatus.Observer,
    InAppNotificationButtonListener {

    private val TAG = MainActivity::class.java.name
    private var navController: NavController? = null
    /**
     * Guards the app-start event so it is posted once per activity instance; onStart sets it
     * inside its IO coroutine, and onStart then posts only the focus event.
     */
    private var isEventAppStartCalled = false

    private var bottomNavBar: BottomNavigationView? = null
    private var containerView: FragmentContainerView? = null

    /**
     * Found by id in initializeControls; the many !! uses below throw if they run before that call
     * or if the layout has no PlayerFragment.
     */
    internal var mPlayerFragment: PlayerFragment? = null
    /**
     * The container view of the player fragment; its visibility and translationY decide whether
     * showPlayer animates and whether onResume re-shows the player.
     */
    private var mPlayerFragmentView: View? = null
    /**
     * Shown while a car connection is projecting or native; back presses then send the task to the
     * background instead of navigating.
     */
    private var mAndroidAutoCover: View? = null
    private var mAddStation: CardView? = null
    private var mCarConnection: CarConnection? = null

    /**
     * Read by onPrepareOptionsMenu to show or hide the search action; change it only through
     * setSearchActionEnabled so the menu is rebuilt.
     */
    private var mSearchActionEnabled = false
    /**
     * Wall-clock millis of the app open, used as the base for every secondsSinceAppOpen value; 0
     * means onStart has not set it yet.
     */
    private var mAppOpenTime: Long = 0
    /**
     * Notification state seen at the last onStart or onResume; onResume treats a change from false
     * to true as notifications turned on while the screen was away.
     */
    private var mNotificationsEnabledBeforePause: Boolean = false
    /**
     * True only when the stored location level equals the approximate value, or after the OS
     * prompt granted location; checkforLocationPermissionTracking uses it to spot new grants.
     */
    private var mLocationEnabledBeforePause: Boolean = false
    /**
     * Set while the OS notification prompt is up so the onResume that follows the prompt does not
     * also count a settings return; cleared at the end of every onResume. The setter's JVM name is
     * changed because the generated setter would have the same JVM signature as the explicit
     * function below.
     */
    @set:JvmName("assignMIsShowingNotificationPrompt") var mIsShowingNotificationPrompt: Boolean = false
    fun setMIsShowingNotificationPrompt(showing: Boolean) { mIsShowingNotificationPrompt = showing }

    /**
     * Created on first access through ViewModelProvider, so the same MainViewModel instance
     * outlives configuration changes of this activity.
     */
    val viewModel: MainViewModel by lazy { ViewModelProvider(this).get(MainViewModel::class.java) }

    /**
     * Null until the first emission of loadBookmarkedStations; checkIfStationBookmarked treats
     * null as an empty list.
     */
    private var bookmarkedStations: List<StationWithStateClass>? = null
    /**
     * Run by onCountryCodeCallComplete once a country code arrives, if one is set; the ?. call
     * skips it when null.
     */
    private var amfmRunnable: Runnable? = null
    /**
     * Together with stationFeedCode, passed to canPlayStation when a country code arrives.
     */
    private var stationCountryCodes = ""
    private var stationFeedCode = ""

    /**
     * Collects the Rx subscriptions from loadReactions and loadBookmarkedStations; onDestroy
     * clears it so their callbacks no longer reach this activity.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * Inflated on first access, which is the setContentView call in onCreate; every later binding
     * access reuses that view tree.
     */
    private val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }
    private var navHostFragment: NavHostFragment? = null

    /**
     * This class only sets it to true, on a tap of the search tab or on reselecting it.
     */
    var isSearchTabClicked = false

    /**
     * Built on first use for the reverse-geocoding lookup in NetworkController.getCountryCode;
     * results come back through onCountryCodeCallComplete or onFailed.
     */
    private val geocodeNetworkClient by lazy {
        NetworkClient.create("https://geocode.maps.co/", this, null, null, "", false)
    }

    /**
     * Looked up with findViewById, so it must not be touched before setContentView; both banner
     * properties are resolved on the first initializeBanners call.
     */
    private val bannerViewPager by lazy { findViewById<ViewPager2>(R.id.banner_view_pager) }
    private val bannerManager by lazy { BannerManager(this, bannerViewPager) }

    /**
     * Reports a radio session that was persisted but never closed as ended with TIMEOUT_INFERRED;
     * returns at once when nothing is stored.
     */
    private fun emitUnclosedRadioSessionIfAny() {
        val unclosed = RadioSessionPersistence.getUnclosedSession() ?: return

        try {
            // Only "AM" maps to AM; "FM", null and any other band string are reported as FM.
            val band = when (unclosed.stationBand) {
                "FM" -> StationBandValue.FM
                "AM" -> StationBandValue.AM
                else -> StationBandValue.FM
            }

            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.RadioListeningSessionEnd(
                    stationId = unclosed.stationId,
                    stationFormat = unclosed.stationFormat,
                    stationBand = band,
                    listeningDurationSeconds = unclosed.listeningDurationSeconds,
                    endedReason = EndedReasonValue.TIMEOUT_INFERRED,
                )
            )

        } catch (_: Exception) {
        } finally {
            // Clearing in finally means a stored session is reported at most once, even when
            // building or posting the event throws.
            RadioSessionPersistence.clearSession()
        }
    }

    /**
     * Observes the unique work named "DataLoadWorker" for as long as this activity's lifecycle is
     * active, and refreshes home data, bookmarks and the visible tab when that work succeeds. A
     * LiveData observer receives the latest state when it starts, so a recreated activity sees an
     * already finished SUCCEEDED run and refreshes again.
     */
    private fun observeDataLoadWorker() {
        val workManager = WorkManager.getInstance(applicationContext)

        workManager.getWorkInfosForUniqueWorkLiveData("DataLoadWorker")
            .observe(this) { workInfos ->

                if (!workInfos.isNullOrEmpty()) {
                    // Only the first WorkInfo of the unique work name is inspected.
                    val workInfo = workInfos[0]

                    if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                        Timber.tag("DWManager").d("DataLoadWorker succeeded, refreshing UI")

                        // Home content is rebuilt from the stored string first, then bookmarks are
                        // migrated and reloaded, before the visible tab is told to refresh.
                        populateDynamicHome()
                        migrateAndLoadBookmarkedStations()

                        val navHost = supportFragmentManager
                            .findFragmentById(R.id.nav_host_container)

                        // The first child fragment of the nav host is taken as the visible
                        // destination; any other destination type is left as it is.
                        val currentFragment =
                            (navHost as? NavHostFragment)
                                ?.childFragmentManager
                                ?.fragments
                                ?.firstOrNull()

                        Timber.tag("DWManager").d("Current fragment: $currentFragment")
                        when (currentFragment) {
                            is TabAmFmFragment -> currentFragment.refreshData()
                            is TabPodcastFragment -> currentFragment.refreshData()
                            is TabHomeFragment -> currentFragment.refreshData()
                        }

                    } else if (workInfo.state == WorkInfo.State.FAILED) {
                        Timber.tag("DWManager").e("DataLoadWorker failed")

                    } else {
                        Timber.tag("DWManager").d("DataLoadWorker state: ${workInfo.state}")
                    }
                }
            }
    }


    /**
     * Builds the screen in a fixed order: content view, insets, navigation, player references,
     * initial state, then deferred SDK and subscription setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The nav host and player fragments are created by inflating this layout, so initViews and
        // initializeControls can only find them after this call.
        setContentView(binding.root)
        applyInsetsHandling(true)

        // initViews sets bottomNavBar and navController, which initializeState's
        // showBottomNavigation and the tab restore rely on through !!.
        initViews()
        hideActionBar()
        // initializeControls must run before the posted block below, because onSubscriptionUpdated
        // reaches isPlayerMinimized and mPlayerFragment!!.
        initializeControls()
        initializeState()
        // Counted once per launch, not again when the activity is recreated.
        if (savedInstanceState == null) incrementLaunchCount()

        // These run after onCreate returns, on the next message of the main looper; onDestroy
        // removes the block if the activity is destroyed first.
        mHandler.post {
            registerCleverTap()
            startObservingCarConnection()
            checkInstallSource()
            RewardsStatus.start(this)
            SubscriptionStatus.registerObserver(this)
            // Called once directly so banners and the dialog manager exist even if the
            // subscription observer never fires.
            onSubscriptionUpdated()
            handleVerficiationFailedPopup()
        }

        // LocalBroadcastManager delivers only broadcasts sent inside this process; both receivers
        // are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            audioReceiver,
            IntentFilter().apply {
                addAction("Pause")
                addAction("Resume")
            }
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            refreshFavoriteListReceiver,
            IntentFilter().apply {
                addAction(REFRESH_FAVORITE_LIST)
            }
        )

        // Runs before the worker observer so a leftover radio session is reported and cleared
        // first.
        emitUnclosedRadioSessionIfAny()
        observeDataLoadWorker()
    }

    /**
     * Connects the bottom bar to the nav controller with a custom selection listener and restores
     * the last selected tab.
     */
    private fun initViews(){
        bottomNavBar                = binding.bottomNav
        containerView               = binding.navHostContainer
        mAndroidAutoCover           = binding.androidAutoCover

        // The padding is applied in a post on the bottom bar, so its measured height is known by
        // then.
        setupMainContentBottomPadding(true)

        // The !! on the next line throws if the layout holds no NavHostFragment at
        // nav_host_container.
        navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_container)
                    as NavHostFragment?
        navController  =   navHostFragment!!.navController

        // setOnItemSelectedListener below replaces the listener installed here, so navigation on a
        // tap is done by the explicit onNavDestinationSelected call.
        NavigationUI.setupWithNavController(bottomNavBar!!, navController!!)
        // Handles a SELECTED_TAB extra from the launching intent before the custom listener is
        // set.
        handleSelectedTabIntent(intent)
        bottomNavBar!!.setOnItemSelectedListener {
            // Reselecting the current tab returns false so neither the selection nor the
            // destination changes; on the search tab it also resets the search screen.
            if (it.itemId == bottomNavBar!!.selectedItemId) {
                if(it.itemId == R.id.tabSearchFragment) {
                    isSearchTabClicked = true
                    resetSearchFragment()
                }
                return@setOnItemSelectedListener false
            }

            if (it.itemId == R.id.tabSearchFragment) {
                isSearchTabClicked = true
            }
            // The id is copied into a local so the posted preference write stores the tab chosen
            // by this tap.
            viewModel.tabId = it.itemId
            val lastSelected = viewModel.tabId
            NavigationUI.onNavDestinationSelected(it, navController!!)
            // The last tab is saved in the next main-loop message rather than inside the selection
            // callback.
            mHandler.post { AppPreferences.SetNavigationBarLastSelected(lastSelected) }
            true
        }

        val tabID = AppPreferences.GetNavigationBarLastSelected()
        // The search tab is never restored at launch; a stored search tab opens AM/FM instead, and
        // any other stored id is selected and popped to its root.
        popToTabRoot(if(tabID == R.id.tabSearchFragment) R.id.tabAmFmFragment else tabID)
        // The radio tab stays in the graph but is hidden from the bar, so it can only be reached
        // by code.
        bottomNavBar?.menu?.findItem(R.id.tabRadioFragment)?.isVisible = false
    }
    /**
     * Selects a tab and navigates to it; does nothing when the id is not a bar item or there is no
     * nav controller. Setting selectedItemId behaves like a tap, so the listener from initViews
     * also runs.
     */
    fun navigateToTab(tabId: Int) {
        val menuItem = bottomNavBar?.menu?.findItem(tabId)
        if (menuItem != null && navController != null) {

            bottomNavBar?.selectedItemId = tabId
            NavigationUI.onNavDestinationSelected(menuItem, navController!!)
        }
    }

    /**
     * Navigates to a tab's root while keeping one copy of it: the back stack is popped down to
     * tabId without removing it, and single-top reuses that entry instead of pushing another.
     */
    fun navigateToTabRootDirect(tabId: Int) {
        val navController = this.navController ?: return

        bottomNavBar?.selectedItemId = tabId

        val options = NavOptions.Builder()
            .setPopUpTo(tabId, inclusive = false)
            .setLaunchSingleTop(true)
            .build()

        navController.navigate(tabId, null, options)
    }



    /**
     * Posted so the reset runs after the current selection callback has finished; any exception is
     * logged and swallowed.
     */
    private fun resetSearchFragment() {
        mHandler.post {
            try {
                val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_container)
                // The whole child fragment list is searched for a SearchFragment, so the reset
                // happens only while one is attached.
                val currentFragment = (navHost as? NavHostFragment)?.childFragmentManager?.fragments?.find {
                    it is SearchFragment
                } as? SearchFragment

                currentFragment?.resetSearchState()
            } catch (e: Exception) {
                Timber.e(e, "Error resetting search fragment")
            }
        }
    }

    /**
     * Shows the "already logged in" alert when the launching intent carries from_verify_account;
     * it reads the intent that exists when the posted block from onCreate runs.
     */
    private fun handleVerficiationFailedPopup(){
        intent?.let {
            if(it.getBooleanExtra("from_verify_account",false)){
                val title = getString(R.string.you_are_already_logged_in)
                AppAlertDialog.show(this
                    ,title)
            }
        }
    }

    /**
     * Reads the stored dynamic home string and hands it to the view model, both on the IO
     * dispatcher.
     */
    private fun populateDynamicHome() {
        lifecycleScope.launch(Dispatchers.IO){
            val dynamicHomeStr = AppPreferences.readDynamicHomeStr()
            viewModel.populateDynamicHome(dynamicHomeStr)
        }
    }

    /**
     * Sets mAppOpenTime once per activity instance, snapshots permission states for onResume, and
     * posts app-start events and starts billing off the main thread.
     */
    override fun onStart() {
        super.onStart()

        // 0 is the not-yet-set marker, so later onStart calls keep the first value.
        if (mAppOpenTime == 0L) {
            val savedOpenTime = AppPreferences.savedAppOpenTimeMs

            mAppOpenTime =
                if (AppPreferences.isNotificationSettingsRedirectPending && savedOpenTime > 0) {
                    savedOpenTime
                } else {
                    val now = System.currentTimeMillis()
                    AppPreferences.saveAppOpenTimeMs(now)
                    now
                }

            AppPreferences.appOpenTimeMs = mAppOpenTime
        }

        // The snapshot comes from the stored flag that onResume writes, not from a fresh system
        // query.
        mNotificationsEnabledBeforePause = AppPreferences.isNotificationPermissionGranted
        NotificationManagerCompat.from(this).areNotificationsEnabled()

        // Location counts as on before pause only when the stored level is exactly the approximate
        // level.
        mLocationEnabledBeforePause =
            AppPreferences.lastLocationPermissionLevel ==
                    LocationPermissionLevelValue.APPROXIMATE.firebaseValue

        // The app-start event is posted once per instance, while the focus event and billing
        // client start run on every onStart.
        lifecycleScope.launch(Dispatchers.IO) {
            if (!isEventAppStartCalled) {
                isEventAppStartCalled = true

                EventManager.eventModel.eventAppStart()
            }
            EventManager.eventModel.eventAppStartFocus()
            BillingClientManager.startBillingClient()
        }
    }

    /**
     * setIntent makes later getIntent calls, such as the one in handleVerficiationFailedPopup, see
     * the new extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleSelectedTabIntent(intent)

    }

    /**
     * Handles two optional extras: SELECTED_TAB jumps to a tab, and DELETED_ARTIST_ID skips the
     * current track when it belongs to that artist.
     */
    private fun handleSelectedTabIntent(intent: Intent?) {
        intent?.let {
            val selectedTabId = it.getIntExtra("SELECTED_TAB", -1)
            // -1 is the missing-extra marker; nothing happens until the nav bar and controller
            // exist.
            if (selectedTabId != -1) {
                // Get nav controller
                val bottomNav = bottomNavBar
                val navController = this.navController

                if (bottomNav != null && navController != null) {
                    bottomNav.selectedItemId = selectedTabId
                    navController.navigate(selectedTabId)
                }
            }
        }

        intent?.let {
            val deletedArtistIdStr = it.getStringExtra("DELETED_ARTIST_ID")
            if (deletedArtistIdStr == null) return@let
            // A non-numeric id yields null and the extra is ignored.
            val deletedArtistId = deletedArtistIdStr.toIntOrNull()
            if (deletedArtistId == null) return@let


            // The player is minimized whether or not the current track belongs to the deleted
            // artist.
            minimizePlayer()

            val playerFragment = mPlayerFragment
            if (playerFragment != null) {
                val currentArtistId = playerFragment.getCurrentDiscovrArtistId()
                if (currentArtistId != null && currentArtistId == deletedArtistId) {
                    Log.d(TAG, "Skipping deleted artist's track (artistId: $deletedArtistId)")
                    // The skip runs 1000 ms later on a separate Handler, which onDestroy's
                    // removeCallbacksAndMessages on mHandler does not clear; the ?. call skips it
                    // if the player reference is gone.
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        mPlayerFragment?.skipCurrentTrackWithoutPopup()
                    }, 1000)
                }
            }
        }
    }


    /**
     * Registered while the activity is constructed, as the activity result API requires before the
     * STARTED state. A grant posts an OS_PROMPT event, e.g. opened at 10,000 ms and granted at
     * 73,500 ms gives (73,500 - 10,000) / 1000 = 63 seconds; a denial shows a dialog that can open
     * the notification settings.
     */
    var requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        if (isGranted) {
            AppPreferences.isNotificationPermissionCompleted = true
            // Tells the onResume that follows the system prompt not to count this grant again as a
            // settings return.
            mIsShowingNotificationPrompt = true
            val responseTime = (System.currentTimeMillis() - mAppOpenTime) / 1000
            EventManager.eventModel.postFaidrEvent(
                FaidrEventPayload.PushNotificationsEnabled(
                    enablementSource = EnablementSourceValue.OS_PROMPT,
                    secondsSinceAppOpen = responseTime
                )
            )
            return@registerForActivityResult
        }else{
            // Either answer marks the prompt as done, so maximizePlayer later shows the settings
            // dialog instead of asking again.
            AppPreferences.isNotificationPermissionCompleted = true
            val title = SpannableString(getString(R.string.notification_permission_title))
            val message = SpannableString(getText(R.string.notification_description_msg))
            val settingText = getString(R.string.go_to_settings)
            val cancelText = getString(R.string.label_cancel)
            AppAlertDialog.showWithSpannable(
                this,
                message,
                title,
                settingText,
                cancelText,
                {
                    // The pending flag lets onStart reuse the saved open time and lets onResume
                    // post a SETTINGS_RETURN event when the user comes back with notifications on.
                    AppPreferences.isNotificationSettingsRedirectPending = true
                    openNotificationsAppSettings(this)
                },
                {}
            )
        }
    }

    /**
     * Detects notification and location permissions turned on while the screen was away, refreshes
     * the snapshots, and resumes the player display and dialog manager.
     */
    override fun onResume() {

        super.onResume()
        val notificationsCurrentlyEnabled =
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        when {
            // Notifications went from off to on without the OS prompt, so they were enabled
            // elsewhere; if another activity already posted the event, only its flag is cleared.
            !mNotificationsEnabledBeforePause && notificationsCurrentlyEnabled
                    && !mIsShowingNotificationPrompt -> {

                if (AppPreferences.isNotificationEventHandledByChildActivity) {
                    AppPreferences.isNotificationEventHandledByChildActivity = false
                    // Skip - another activity already handled the event
                } else {
                    val navWireResponseTime = (System.currentTimeMillis() - mAppOpenTime) / 1000
                    EventManager.eventModel.postFaidrEvent(
                        FaidrEventPayload.PushNotificationsEnabled(
                            enablementSource = EnablementSourceValue.SETTINGS_RETURN,
                            secondsSinceAppOpen = navWireResponseTime
                        )
                    )
                    AppPreferences.isNotificationSettingsRedirectPending = false
                }
            }
            // Reached only when the first case does not match, e.g. the snapshot already said
            // enabled or the OS prompt was showing, while a settings redirect is still pending.
            AppPreferences.isNotificationSettingsRedirectPending && notificationsCurrentlyEnabled -> {

                AppPreferences.isNotificationSettingsRedirectPending = false
                AppPreferences.isNotificationEventHandledByChildActivity = false
                val responseTime = (System.currentTimeMillis() - mAppOpenTime) / 1000
                EventManager.eventModel.postFaidrEvent(
                    FaidrEventPayload.PushNotificationsEnabled(
                        enablementSource = EnablementSourceValue.SETTINGS_RETURN,
                        secondsSinceAppOpen = responseTime
                    )
                )
            }
        }
        // With notifications off, stale redirect and child-activity flags are dropped so a later
        // enable is not tied to an old redirect.
        if (!notificationsCurrentlyEnabled) {
            AppPreferences.isNotificationSettingsRedirectPending = false
            AppPreferences.isNotificationEventHandledByChildActivity = false
        }

        // The snapshot is updated on every resume, so each off-to-on change is reported once.
        mIsShowingNotificationPrompt = false
        mNotificationsEnabledBeforePause  = notificationsCurrentlyEnabled
        AppPreferences.isNotificationPermissionGranted   = notificationsCurrentlyEnabled

        // Runs after the notification checks; it uses the same mAppOpenTime base for its response
        // time.
        checkforLocationPermissionTracking()

        // The permission flow starts 1000 ms after resume and only if the AM/FM tab is still the
        // selected one then.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            // Double check we're still on AM/FM tab
            if (bottomNavBar?.selectedItemId == R.id.tabAmFmFragment) {
                PermissionHelper.checkAndStartPermissionFlow(this@MainActivity)
            }
        }, 1000)

        // mPlayerFragmentView is set in initializeControls, so this !! holds after onCreate; a
        // visible player is shown again so its position and state are refreshed.
        if (mPlayerFragmentView!!.visibility == View.VISIBLE) {
            showPlayer()
        }
        resumeDialogManager()
    }

    /**
     * Posts a location enablement event when location became granted since the last snapshot, or
     * when the granted level outranks the stored one. For example, a stored approximate level
     * ranks 1 and a current precise level ranks 3, so 3 > 1 stores the new level and posts the
     * event.
     */
    private fun checkforLocationPermissionTracking(){
        val isGranted = isLocationPermissionGranted()
        val currentLevel = getLocationPermissionLevel()

        val savedLevel =
            AppPreferences.lastLocationPermissionLevel
        val locationCurrentlyEnabled =
            locationLevelRank(currentLevel.firebaseValue) > locationLevelRank(savedLevel)

        // Kotlin binds && before ||, so this reads as (newly granted) or (level raised).
        if (!mLocationEnabledBeforePause && isGranted || locationCurrentlyEnabled){
            AppPreferences.lastLocationPermissionLevel =
                currentLevel.firebaseValue
            AppPreferences.isLocationSettingsRedirectPending = false
            trackEventLocationFromSetting(currentLevel)
        }else if (AppPreferences.isLocationSettingsRedirectPending && isGranted ){
            AppPreferences.isLocationSettingsRedirectPending = false
            AppPreferences.lastLocationPermissionLevel =
                currentLevel.firebaseValue
            trackEventLocationFromSetting( currentLevel)
        }
        // A missing permission drops the redirect flag so a later grant is not treated as a
        // settings return.
        if(!isGranted){
            AppPreferences.isLocationSettingsRedirectPending = false
        }
    }

    /**
     * Posts a SETTINGS_RETURN location event with the given level, timed in whole seconds since
     * mAppOpenTime.
     */
    private fun trackEventLocationFromSetting(newLocationLevel: LocationPermissionLevelValue){
        val responseTime = (System.currentTimeMillis() - mAppOpenTime) / 1000
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.LocationServicesEnabled(
                locationPermissionLevel = newLocationLevel,
                enablementSource = EnablementSourceValue.SETTINGS_RETURN,
                secondsSinceAppOpen = responseTime
            )
        )
    }

    override fun onPause() {

        super.onPause()
        // Pairs with resumeDialogManager in onResume.
        pauseDialogManager()
    }

    /**
     * Turns status-bar inset padding on or off for the root and updates the content and player
     * bottom spacing to match.
     */
    fun applyInsetsHandling(enabled: Boolean) {
        val rootContainer = binding.rootContainer

        if (enabled) {
            // Only the top padding follows the system bar inset; left, right and bottom keep their
            // current values.
            ViewCompat.setOnApplyWindowInsetsListener(rootContainer) { view, insets ->
                val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(
                    view.paddingLeft,
                    systemBarInsets.top,
                    view.paddingRight,
                    view.paddingBottom
                )
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        } else {
            // Without the listener and with zero padding, content can draw under the status bar
            // while the player is expanded.
            ViewCompat.setOnApplyWindowInsetsListener(rootContainer, null)
            rootContainer.setPadding(0, 0, 0, 0)
        }

        // Asks the system to dispatch insets again so the change applies now instead of on the
        // next inset change.
        ViewCompat.requestApplyInsets(rootContainer)

        setupMainContentBottomPadding(enabled)
    }

    /**
     * Pads the main content by the bottom bar height and sets the player's bottom margin; the work
     * is posted so the bar has been measured. When the height is still 0 nothing changes.
     */
    private fun setupMainContentBottomPadding(enabled: Boolean) {
        val mainContentContainer = binding.mainContentContainer
        val playerFragment = binding.playerFragment
        val rootContainer = binding.rootContainer

        bottomNavBar?.post {
            val bottomNavHeight = bottomNavBar?.height ?: 0

            if (bottomNavHeight > 0) {
                mainContentContainer.setPadding(
                    mainContentContainer.paddingLeft,
                    mainContentContainer.paddingTop,
                    mainContentContainer.paddingRight,
                    bottomNavHeight
                )

                (playerFragment.layoutParams as? CoordinatorLayout.LayoutParams)?.let { params ->
                    if (enabled) {
                        params.bottomMargin = bottomNavHeight
                    } else if (isRunningOnAndroid15OrAbove()) {
                        val systemNavBarHeight = getSystemNavigationBarHeight(rootContainer)
                        Timber.tag("systemNavBarHeight").d("value: $systemNavBarHeight")
                        if(systemNavBarHeight > 50) {
                                params.bottomMargin = systemNavBarHeight
                        }
                        else{
                            params.bottomMargin = 0
                        }
                    } else {
                        // Below SDK 35 with insets off, the player margin is left as it was,
                        // although the content padding above has already been applied.
                        return@post
                    }

                    playerFragment.layoutParams = params
                }
            }
        }
    }

    /**
     * Returns 0 when the view has no root insets yet, e.g. before it is attached.
     */
    private fun getSystemNavigationBarHeight(view: View): Int {
        val insets = ViewCompat.getRootWindowInsets(view)
        return insets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
    }

    fun isRunningOnAndroid15OrAbove() =
        android.os.Build.VERSION.SDK_INT >= 35

    /**
     * Posts an app error with the installer package name, or "unknown" when none is reported, when
     * the app is flagged as installed from an unknown source; any exception is swallowed.
     */
    private fun checkInstallSource(){
        try {
            if (com.miravo.clip.utility.Preferences.isAppInstalledFromUnknownSource()) {
                val installer = com.miravo.clip.utility.Preferences.getInstallerPackageName() ?: "unknown"
                EventManager.eventModel.eventAppError(installer,getString(R.string.invalid_source))
            }
        }catch (e: java.lang.Exception){ }
    }

    fun closeDialog() {
        // Throws if navigation has not been set up; otherwise pops the top destination.
        navController!!.popBackStack()
    }

    /**
     * Back order: the car cover sends the task to the background, an expanded player is minimized,
     * tab roots send the task to the background, See All and debug pop once, and anything else
     * uses the default handling.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        Timber.tag(TAG).d("onBackPressed")
        if (mAndroidAutoCover?.visibility == View.VISIBLE) {
            moveTaskToBack(true)
            return
        }

        mPlayerFragment?.let { playerFragment ->
            Timber.tag(TAG).d("onBackPressed $playerFragment")
            val playerView = mPlayerFragmentView
            if (playerView != null && !playerFragment.isMinimized() && playerView.visibility == View.VISIBLE) {
                minimizePlayer()
                return
            }
        }

        when (navController?.currentDestination?.id) {
            // Tab roots send the app to the background instead of closing it
            R.id.tabAmFmFragment,
            R.id.tabPodcastFragment,
            R.id.tabRadioFragment,
            R.id.tabHomeFragment,
            R.id.tabSearchFragment -> moveTaskToBack(true)

            R.id.homeSeeAllFragment,
            R.id.debugFragment -> navController?.popBackStack()

            else -> super.onBackPressed()
        }
    }

    /**
     * Loads the first page of recently played (likeStatus 0) and liked (likeStatus 1) Discovr
     * tracks and shows them in the AM/FM tab's rows while that tab is the visible one.
     */
    fun loadReactions(activity: MainActivity) {
        for (likeStatus in 0..1) {
            // Two independent requests for page 1, one per likeStatus; a failing one only logs a
            // warning and does not affect the other.
            compositeDisposable.add(activity.authNetworkClient.getReactionList(1, likeStatus = likeStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val tracks = response.data?.audios?.mapNotNull { runCatching { it.toTrackItem() }.getOrNull() } ?: emptyList()
                    // Results are delivered only if the first child of the nav host is the AM/FM
                    // tab when the response arrives; otherwise they are discarded.
                    val fragment = navHostFragment?.childFragmentManager?.fragments?.firstOrNull() as? TabAmFmFragment
                    fragment?.showReactionTracks(likeStatus == 1, tracks)
                }, { error -> Timber.tag(TAG).w(error, "loadReactions") }))
        }
    }

    /**
     * Asks the AM/FM tab to fetch its reaction lists, only while AM/FM is the current destination;
     * minimizePlayer calls it 500 ms after minimizing.
     */
    private fun getReactions(){
        val currentDestination  = navController?.currentDestination?.id
         when (currentDestination) {
            R.id.tabAmFmFragment -> {
                val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_container)
                val currentFragment = navHost?.childFragmentManager?.fragments?.firstOrNull()
                when (currentFragment) {
                    is TabAmFmFragment -> currentFragment.fetchReactionList()
                }
            }
        }
    }

    /**
     * Moves favorites from the older favorites storage onto the bookmark flag in the station
     * database, clears the old list, then loads bookmarks on the main thread.
     */
    private fun migrateAndLoadBookmarkedStations() {
        Timber.tag(TAG).d("migrateAndLoadBookmarkedStations")
        val migrationDatabase = AppDatabase.getDatabase(applicationContext)
        lifecycleScope.launch(Dispatchers.IO) {
            val oldFavorites = viewModel.getFavorites()
            Timber.tag(TAG).d("oldFavorites $oldFavorites")

            // With nothing to migrate, bookmarks are loaded at once and the database is not
            // written.
            if (oldFavorites.isEmpty()) {
                withContext(Dispatchers.Main) {
                    loadBookmarkedStations()
                }
                return@launch
            }

            for (favorite in oldFavorites) {
                viewModel.updateStationStateBookMarked(
                    migrationDatabase,
                    favorite.feedCode,
                    true
                )
                Timber.tag(TAG).d("updateStationStateBookMarked called ${favorite.feedCode}")
            }

            // Clear old favorites
            viewModel.clearFavorites()
            Timber.tag(TAG).d("clearFavorites")
            withContext(Dispatchers.Main) {
                loadBookmarkedStations()
            }
        }
    }

    /**
     * CarConnection exposes the connection type as LiveData; it is observed with this activity as
     * owner, so updates stop when the activity is destroyed.
     */
    private fun startObservingCarConnection() {
        mCarConnection = CarConnection(/* context */ this)

        mCarConnection?.type?.observe(this) { onConnectionStateUpdated(it) }
    }

    private fun stopObservingCarConnection() {
        mCarConnection?.type?.removeObservers(/* owner */ this)
    }

    /**
     * Switches the screen between car mode and phone mode and starts or stops session monitoring
     * and event flushing to match.
     */
    internal fun onConnectionStateUpdated(connectionState: Int) {
        when (connectionState) {
            // In car mode the cover hides the phone UI and any running flushing is stopped without
            // the finishing flag.
            CarConnection.CONNECTION_TYPE_PROJECTION, CarConnection.CONNECTION_TYPE_NATIVE -> {
                mAndroidAutoCover?.visibility = View.VISIBLE
                hideBottomNavigation()
                UserSessionManager.stopMonitoring()
                if(flushingEvents) {
                    EventManager.stopFlushingEvents(false)
                    flushingEvents = false
                }
            }

            else -> {
                mAndroidAutoCover?.visibility = View.GONE
                // The bottom bar comes back only when the player is minimized; an expanded player
                // keeps it hidden.
                if(isPlayerMinimized()) {
                    showBottomNavigation()
                }
                UserSessionManager.startMonitoring()
                // Flushing starts 10 seconds later unless the activity is finishing, and the TSL
                // uploader starts in either case.
                mHandler.postDelayed({
                    if(isFinishing){
                        flushingEvents = false
                    } else {
                        EventManager.startFlushingEvents()
                    }
                    TSLPeriodicUploader.start()
                },10_000)

                // Set right away, before the delayed start runs, so onDestroy stops flushing even
                // inside that 10 second window.
                flushingEvents = true
            }
        }
    }

    /**
     * True while flushing has been started or scheduled by a non-car connection state; onDestroy
     * passes isFinishing to stopFlushingEvents only when it is set.
     */
    private var flushingEvents = false

    /**
     * Stores the player container, hides it, and finds the player fragment; it must run before
     * anything that calls hidePlayer or isPlayerMinimized.
     */
    private fun initializeControls() {
        mAddStation = findViewById(R.id.onboarding_next_button)

        mPlayerFragmentView = binding.playerFragment
        // The player starts hidden and stays GONE until showPlayer makes it visible.
        hidePlayer()
        mPlayerFragment = supportFragmentManager.findFragmentById(R.id.player_fragment) as PlayerFragment?
    }

    private fun popToTab(tabItemIdentifier: Int?) {
        // Selecting the item behaves like a tap, so the selection listener performs the
        // navigation; a null id throws.
        bottomNavBar!!.selectedItemId = tabItemIdentifier!!
    }

    /**
     * Selects the tab, then pops the back stack down to that destination while keeping it; if it
     * is not on the back stack, popBackStack returns false and nothing more happens.
     */
    fun popToTabRoot(tabItemIdentifier: Int?) {
        popToTab(tabItemIdentifier)
        navController!!.popBackStack(tabItemIdentifier!!, false)
    }

    fun selectHomeBaseTab(tab: HomeBaseFragment.Tabs?) {
        // Throws when the nav host has no child fragment yet; only a HomeBaseFragment at index 0
        // gets the tab change.
        var currentFragment = navHostFragment!!.childFragmentManager.fragments[0]
        if (currentFragment is HomeBaseFragment) {
            currentFragment.selectTab(tab!!)
        }
    }

    /**
     * Prepares the first state: the DJ is allowed at once, the bottom bar is shown, the
     * subscription flag is read off the main thread, and the last location is fetched after
     * onCreate.
     */
    private fun initializeState() {
        unsnoozeDJ()
        showBottomNavigation()

        lifecycleScope.launch(Dispatchers.IO) {
            // Written from an IO thread; code that runs before this finishes reads false.
            mWasSubscribed = SubscriptionStatus.subscribed()
        }
        mHandler.post {
        getLastLocation()
        }
    }


    /**
     * Counts a launch on the IO dispatcher; onCreate calls it only when there is no saved state.
     */
    private fun incrementLaunchCount() {
        lifecycleScope.launch(Dispatchers.IO) {
            updateLaunchCount()
        }
    }

    /**
     * Debug screen implementation
     */

     fun displayDebugFragment(bundle: Bundle?) {
        // The navigation action must be reachable from the current destination, otherwise
        // NavController.navigate throws IllegalArgumentException.
        displayFragment(R.id.action_home_to_debug, bundle)
    }

    /**
     * Settings screen implementation
     */
     fun displaySettingsNewFragment(bundle: Bundle?) {
        val fragmentManager = supportFragmentManager
        // The tag check keeps repeated calls from opening a second settings dialog.
        if (isDialogFragmentShowing(fragmentManager, "menu_fragment").not()) {
            SettingsFragment().show(fragmentManager, "menu_fragment")
        }
    }

    /**
     * Shortcasts category screen implementation
     */
    fun displayShortcastsCategoryFragment(bundle: Bundle?) {
        // Each call shows a new dialog instance with the given arguments; no check for an open one
        // is made here.
        val fragment = ShortcastsCategoryFragment(null)
        fragment.setArguments(bundle)
        fragment.show(supportFragmentManager, fragment.tag)
    }

    /**
     * Global cover content screen implementation
     */
     fun displayGlobalCoverContentFragment(bundle: Bundle?) {
        displayFragment(R.id.mixerFragment, bundle)
    }

    /**
     * Subscription screen implementation
     */
     fun displaySubscriptionFragment(bundle: Bundle?, source:String?) {
        // The subscribe action event is posted on every call, including when the dialog is already
        // showing and no new one opens.
        source?.let { EventManager.eventModel.eventSubscribeActionPerformed(it) }
        if (isDialogFragmentShowing(supportFragmentManager, "subscription_fragment").not()) {
            SubscriptionFragment().apply { arguments = bundle }.show(supportFragmentManager, "subscription_fragment")
        }
    }

     fun displayStationFragment(bundle: Bundle?) {
        // Only selects the stations tab; the listener does the navigation.
        popToTab(R.id.myStationsFragment)
    }

    /**
     * Station cover content screen implementation
     */
     fun displayMixerStationCoverContentFragment(bundle: Bundle?) {
        displayFragment(R.id.action_mixer_to_stationcover, bundle)
    }

     fun displayTwitterFragment(bundle: Bundle?) {
        displayFragment(R.id.action_mixer_to_twitter, bundle)
    }

    /**
     * Generic Navigation component call
     */
    private fun displayFragment(actionId: Int, args: Bundle?) {
        // With no nav controller the call does nothing.
        navController?.navigate(actionId, args)
    }

    /**
     * Returns null when the nav host is missing or no DebugFragment is attached to it.
     */
    fun getDebugFragment(): DebugFragment? {
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_container)
        val fragments = (navHost as? NavHostFragment)?.childFragmentManager?.fragments ?: return null
        return fragments.find { it is DebugFragment } as? DebugFragment
    }
    fun showActionBar() {
        supportActionBar?.let {
            // show and hide are called only when the action bar is in the other state.
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    private fun hideActionBar() {
        supportActionBar?.let {
            if (it.isShowing) {
                it.hide()
            }
        }
    }

    /**
     * The menu must contain action_search, since findItem is dereferenced directly; the search
     * view is cleared and expanded when search is off and recolored in dark mode.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_search).isVisible = isSearchActionEnabled()

        val view = menu.findItem(R.id.action_search).actionView
        if (view is SearchView) {
            val searchView = view

            if (!isSearchActionEnabled()) {
                searchView.setQuery("", false)
                searchView.isIconified = false
            }

            if (Preferences.DarkModeEnabled()) {
                // The platform's internal search text and plate views are looked up by resource
                // name, because SearchView exposes no public accessors for them.
                val id = searchView.context.resources.getIdentifier("android:id/search_src_text", null, null)

                val searchEditText = searchView.findViewById<EditText>(id)
                searchEditText.setHintTextColor(ContextCompat.getColor(com.miravo.clip.utility.Preferences.GetContext(), R.color.color_light_gray))

                val plate= searchView.findViewById<View>(searchView.context.resources.getIdentifier("android:id/search_plate", null, null))
                plate.setBackgroundColor(ContextCompat.getColor(com.miravo.clip.utility.Preferences.GetContext(), R.color.color_black))
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    private fun isSearchActionEnabled(): Boolean = mSearchActionEnabled

    /**
     * invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which applies the
     * new state.
     */
    private fun setSearchActionEnabled(enabled: Boolean) {
        mSearchActionEnabled = enabled
        setSearchSupported(enabled)
        invalidateOptionsMenu()
    }

    /**
     * Mixer-specific implementation
     */
    fun setDebugListener(debugListener: IAudioCoordinatorDebugListener?) {
        // Forwards the listener to the player; does nothing when there is no player fragment.
        if (mPlayerFragment != null) {
            mPlayerFragment?.setDebugListener(debugListener)
        }
    }


    /* LOCATION */

    /**
     * Displays a dialog asking for location permission, if it has not yet been asked.
     */
    private fun showLocationDialog() {
        // Returns without asking when coarse location is already granted, a zip code is stored, or
        // the preferences say the dialog was shown before.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
            || isZipStored() || !AppPreferences.ShouldShowLocationDialog()
        ) return

        LocationDialogFragment().show(supportFragmentManager, TAG)
        // Recorded after show, so the dialog is offered at most once through this path.
        AppPreferences.ShowedLocationDialog()
    }

    /**
     * Checks if the country code for the user has been saved in the current context. It will return
     * true if available, otherwise it will attempt to get the longitude/latitude of the device, if
     * network is available, and return false.
     * @return true if the country code has been loaded
     */
    private fun isCountryCodeSaved(): Boolean {
        // Case trace: with an empty code, permission granted, stored coordinates and network
        // available, a lookup starts and false is returned at once; the code arrives later in
        // onCountryCodeCallComplete.
        if(viewModel.userCountryCode.isEmpty() && isLocationPermissionGranted()) {
            val latitude = Preferences.GetSharedPreference("automatic_latitude", null)
            val longitude = Preferences.GetSharedPreference("automatic_longitude", null)

            if(latitude.isNullOrEmpty() || longitude.isNullOrEmpty() || !Network.IsNetworkAvailable()) {
                // Missing coordinates or no network refresh the location instead, and the result
                // falls through to the current, still empty, code.
                getLastLocation()
            } else {
                NetworkController(geocodeNetworkClient).getCountryCode(this, latitude, longitude)
                return false
            }
        }
        return viewModel.userCountryCode.isNotEmpty()
    }

    private fun isLocationPermissionGranted(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Maps runtime permissions to an analytics level; background location wins over fine, fine
     * wins over coarse, and neither coarse nor fine gives UNKNOWN.
     */
    private fun getLocationPermissionLevel(): LocationPermissionLevelValue {
        val hasCoarse = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val hasFine = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Background location is a separate permission only from Android 10, so earlier versions
        // never report ALWAYS.
        val hasBackground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

        return when {
            !hasCoarse && !hasFine -> LocationPermissionLevelValue.UNKNOWN
            hasBackground -> LocationPermissionLevelValue.ALWAYS
            hasFine -> LocationPermissionLevelValue.PRECISE
            else -> LocationPermissionLevelValue.APPROXIMATE
        }
    }
    /**
     * Orders levels for comparison from 1 (approximate) to 4 (always); null, UNKNOWN and any other
     * value rank 0.
     */
    private fun locationLevelRank(levelValue: String?): Int {
        return when (levelValue) {
            LocationPermissionLevelValue.APPROXIMATE.firebaseValue -> 1
            LocationPermissionLevelValue.WHILE_USING.firebaseValue -> 2
            LocationPermissionLevelValue.PRECISE.firebaseValue -> 3
            LocationPermissionLevelValue.ALWAYS.firebaseValue -> 4
            else -> 0
        }
    }

    /**
     * Requests ACCESS_COARSE_LOCATION from user
     */
    fun requestPermission() {
        // The answer arrives in onRequestPermissionsResult under PERMISSIONS_ACCESS_LOCATION,
        // which updates the stored level and posts the event.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), PERMISSIONS_ACCESS_LOCATION)
        // The "true" string is what displayLocationDeniedDialog reads to tell a first request from
        // a permanent denial.
        Preferences.SetSharedPreference("location_permission_requested", "true")
    }

    private fun sendGeolockReport(countryCode: String, stationFeedCode: String) {
        EventManager.eventModel.eventStationLocationDisallowed(countryCode, stationFeedCode)
    }

    /**
     * Values here are shared by all instances in the process; DJLastPlayed starts at 0, so
     * canPlayDJ is true until snoozeDJ runs.
     */
    companion object {
        // The minimum amount of time to wait before allowing a DJ to play again.
        private const val DJ_INTRO_SNOOZE_MINUTES = 1
        private var DJLastPlayed: Long = 0

        /**
         * Request codes that onRequestPermissionsResult switches on.
         */
        const val PERMISSIONS_ACCESS_LOCATION = 0
        const val PERMISSIONS_POST_NOTIFICATIONS = 1
        const val REFRESH_FAVORITE_LIST = "refresh_favorite_list"

        /**
         * Extra key and value that a Pause broadcast uses to end the radio session with
         * SWITCH_TO_ON_DEMAND.
         */
        const val EXTRA_RADIO_END_REASON = "radio_end_reason"
        const val RADIO_END_REASON_SWITCH_TO_ON_DEMAND = "switch_to_on_demand"

        /**
         * Returns true if the station indicated by the specified `stationJSON` is a talk
         * station.
         * @param stationJSON A `StationModel` represented in JSON form.
         * @return True if the `stationJSON` station's parameter is set to `talk`;
         * false otherwise.
         */
        @JvmStatic
        fun isTalk(stationJSON: JSONObject?): Boolean {
            // Boolean.parseBoolean is true only for "true" ignoring case, so a missing field, null
            // or any other text gives false.
            return java.lang.Boolean.parseBoolean(General.GetText(stationJSON, "talk", "false") ?: "false")
        }

        private fun seedActiveGenres(currentStation: String?) {
            // Only a station with no mixer formats yet is seeded, so the formats picked in the mixer stay.
            if (AppPreferences.GetAudioFormatsAdded(currentStation).isEmpty())
                // The _STATION marker is rewritten by getActiveGenres into _STATION:formatId.
                AppPreferences.SetAudioFormatsAdded(currentStation, setOf("_STATION"))
        }

        /**
         *
         * @param currentStation
         * @param formatId A unique identifier for the current format of the station.
         * @param subscribed true if subscribed, otherwise false
         * @param supportsSkipCommercials true if the station can skip commercials locally
         * @return an array of active genres for the provided station context
         */
        fun getActiveGenres(
            currentStation: String?,
            formatId: String,
            subscribed: Boolean,
            supportsSkipCommercials: Boolean,
            seed: Boolean
        ): Array<String> {
            // Non-subscribers always get an empty array.
            if (subscribed) {
                seedActiveGenres(currentStation)

                var audioFormatsAddedString =
                    TextUtils.join(",", AppPreferences.GetAudioFormatsAdded(currentStation))
                // The stored formats are joined with commas and split again; an empty join yields
                // an empty array and trailing empty items are dropped.
                val result = if (TextUtils.isEmpty(audioFormatsAddedString)) arrayOf<String>()
                else audioFormatsAddedString!!.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                try {
                    var i = 0
                    // Only the first _STATION entry gets the format id. For example, stored
                    // formats joined as "_STATION,jazz" with formatId "12" give ["_STATION:12",
                    // "jazz"].
                    while (i < result.size) {
                        if (result[i] == "_STATION") {
                            result[i] = result[i] + ":" + formatId
                            break
                        }
                        i++
                    }
                } catch (e: Exception) {
                }
                return result
            }

            return arrayOf()
        }

        /**
         * Copies the array's objects into a list; null gives an empty list, and an element that is
         * not an object stops the copy, keeping the items before it.
         */
        fun getStationBumpers(bumpers: JSONArray?): List<JSONObject> {
            val filtered: MutableList<JSONObject> = ArrayList()
            if (bumpers != null) {
                try {
                    for (i in 0 until bumpers.length()) {
                        filtered.add(bumpers.getJSONObject(i))
                    }
                } catch (e: Exception) {
                }
            }
            return filtered
        }

        fun canPlayDJ(): Boolean {
            // Counts whole minutes since the last DJ play; 59,999 ms gives 0 minutes and false,
            // 60,000 ms gives 1 minute and true.
            val diff = System.currentTimeMillis() - DJLastPlayed
            val allowed = TimeUnit.MILLISECONDS.toMinutes(diff) >= DJ_INTRO_SNOOZE_MINUTES
            General.Log.d(allowed.toString())
            return allowed
        }

        fun snoozeDJ() {
            General.Log.d()
            // Starts a new snooze window from now.
            DJLastPlayed = System.currentTimeMillis()
        }

        fun unsnoozeDJ() {
            General.Log.d()
            // Back-dates the last play by one snooze length, so canPlayDJ returns true right away.
            DJLastPlayed = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(
                DJ_INTRO_SNOOZE_MINUTES.toLong())
        }
    }

    /**
     * Handles in-process Pause and Resume broadcasts for the radio player and reports back whether
     * radio was playing.
     */
    private val audioReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, " audioReceiver onReceive called")
            if (intent?.action == PAUSE) {
                Log.d(TAG, " audioReceiver Pause called")
                // Radio is paused only while playing and not already paused; the ended reason
                // depends on whether the pause is for a switch to on-demand.
                if (mPlayerFragment?.isPlaying() == true && mPlayerFragment?.isPaused() == false) {

                    if (intent.getStringExtra(EXTRA_RADIO_END_REASON) ==
                        RADIO_END_REASON_SWITCH_TO_ON_DEMAND) {
                        mPlayerFragment?.pauseCurrentAudio(EndedReasonValue.SWITCH_TO_ON_DEMAND)
                    } else {
                        mPlayerFragment?.pauseCurrentAudio()
                    }

                    val pauseBundle = Bundle().apply {
                        // IS_PLAYING true tells the sender that radio was playing and has now been
                        // paused; the else branch reports false and leaves the player alone.
                        putBoolean(IS_PLAYING, true)
                    }
                    broadCast(RADIO_PLAYING, pauseBundle)
                } else {
                    val resumeBundle = Bundle().apply {
                        putBoolean(IS_PLAYING, false)
                    }
                    broadCast(RADIO_PLAYING, resumeBundle)
                }
            }
            else if (intent?.action==RESUME){
                Log.d(TAG, " audioReceiver Resume called")


                // The on-demand pause flag is checked before the artist-profile flag; playback
                // resumes only when the player is paused for one of those reasons, and that flag
                // is cleared first.
                if (mPlayerFragment?.isPausedByOnDemandSwitch == true && mPlayerFragment?.isPaused() == true) {

                    // Radio already paused -> directly resume OnDemand pause
                    mPlayerFragment?.isPausedByOnDemandSwitch = false
                    mPlayerFragment?.resume()

                } else if (mPlayerFragment?.isPausedByArtistProfile == true && mPlayerFragment?.isPaused() == true) {

                    // Paused by the artist profile: reset flag
                    mPlayerFragment?.isPausedByArtistProfile = false

                    // Resume playback
                    mPlayerFragment?.resume()
                }


                // A follow-state update for an artist can ride on a Resume broadcast; the id
                // string goes through toInt, which throws on non-numeric text.
                if(intent.hasExtra("extra_artist_id")){

                    val artistId = intent.getStringExtra("extra_artist_id")
                    val isFollow = intent.getBooleanExtra(
                        "follow_status",
                        false
                    )

                    artistId?.let { id ->

                        mPlayerFragment?.handleFollowArtistUI(
                            id.toInt(),
                            isFollow
                        )
                    }

                }

            }
        }
    }

    private val refreshFavoriteListReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == REFRESH_FAVORITE_LIST) {
               // Rereads bookmarks from the database so checkIfStationBookmarked sees the change.
               loadBookmarkedStations()
            }
        }
    }

    private val radioNotificationPausedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only acts for a notification pause sent for this app's own package, and only when
            // the player holds a radio station that is not yet paused.
            if (intent?.action == "com.miravo.clip.audio.NOTIFICATION_ACTION_PAUSED") {
                val packageName = intent.getStringExtra("com.miravo.clip.audio.AUDIO_PLAYER_PACKAGE")
                if (packageName == context?.packageName) {
                    val playerFragment = mPlayerFragment
                    if (playerFragment != null && playerFragment.hasRadioStationContext() && !playerFragment.isPaused()) {
                        playerFragment.pauseCurrentAudio(EndedReasonValue.APP_BACKGROUND_STOP)
                        return
                    }
                }
            }
        }
    }

    /**
     * Location grants refresh the location, record the new level and post an OS_PROMPT event;
     * denials mark the permission as requested. Notification results go to PermissionHelper and
     * grants post an event; empty results, as on a cancelled request, do nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSIONS_ACCESS_LOCATION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLastLocation()
                    // Resetting the flag makes a later revocation look like a first request again
                    // in displayLocationDeniedDialog.
                    Preferences.SetSharedPreference("location_permission_requested", "false") // implicitly set this to false
                    PermissionHelper.onLocationPermissionResult(this)


                    val responseTime =
                        (System.currentTimeMillis() - mAppOpenTime) / 1000
                    val newLocationLevel = getLocationPermissionLevel()
                    AppPreferences.lastLocationPermissionLevel =
                        newLocationLevel.firebaseValue
                    // Marking location as on means the next onResume does not post a second event
                    // for this grant, because the stored level now equals the current level.
                    mLocationEnabledBeforePause = true

                    EventManager.eventModel.postFaidrEvent(
                        FaidrEventPayload.LocationServicesEnabled(
                            locationPermissionLevel = newLocationLevel,
                            enablementSource = EnablementSourceValue.OS_PROMPT,
                            secondsSinceAppOpen = responseTime
                        )
                    )
                }else if (grantResults.isNotEmpty()) {
                    // Permission denied
                    Preferences.SetSharedPreference("location_permission_requested", "true")
                    PermissionHelper.onLocationPermissionResult(this)
                }
            }
            PERMISSIONS_POST_NOTIFICATIONS -> {
                if (grantResults.isNotEmpty()) {
                    // The helper is told about every non-empty result, granted or not.
                    PermissionHelper.onNotificationPermissionResult(this)
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        val responseTime =
                            (System.currentTimeMillis() - mAppOpenTime) / 1000
                        EventManager.eventModel.postFaidrEvent(
                            FaidrEventPayload.PushNotificationsEnabled(
                                enablementSource = EnablementSourceValue.OS_PROMPT,
                                secondsSinceAppOpen = responseTime
                            )
                        )
                    }
                    // Log result
                    Timber.d("Notification permission result: ${if (grantResults[0] == PackageManager.PERMISSION_GRANTED) "granted" else "denied"}")
                }
            }
        }

        // The superclass still receives every result, after the handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Explains why a station cannot play, choosing among permission, location services and
     * connection messages.
     */
    fun displayLocationDeniedDialog(stationName: String) {
        val displayName = if (stationName.isEmpty()) "This station" else stationName


        val isLocationPermissionGranted = isLocationPermissionGranted()

        if (!isLocationPermissionGranted) {
            // Check if we should show rationale or if permission was already requested
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // User denied before but hasn't selected "Don't ask again" - show simple rationale
                UtilityHelper.showLocationNeedAlert(this)
                return
            }

            val hasRequestedBefore = (Preferences.GetSharedPreference("location_permission_requested", "false") ?: "false").toBoolean()

            if (!hasRequestedBefore) {
                // Not requested yet - explain why the location is needed
                UtilityHelper.showLocationNeedAlert(this)
                return
            }

            // Requested before without rationale - "Don't ask again" was checked, redirect to settings
            AppPreferences.isLocationSettingsRedirectPending = true
            UtilityHelper.showLocationSettingAlert(this)
            return
        }

        val provider = android.content.Context.LOCATION_SERVICE
        val locationManager = getSystemService(provider) as LocationManager
        // A provider check that throws counts as disabled.
        val isEnabled = try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }catch (e:Exception){
            false
        }


        if (!isEnabled) {
            val title = getString(R.string.location_unknown)
            val message = getString(R.string.please_enable_location_services_in_your_device_s_settings_to_play, stationName)
            AppAlertDialog.show(this, message, title, onClick = {
                startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            })
        } else {
            // With permission and GPS both on, a generic connection message names the station, or
            // "This station" when the name is empty.
            showAlert(getString(R.string.cant_connect_station, displayName))
        }
    }

    /**
     * Queries SharedPreferences to see if a zip code has been saved or not.
     * @return true if a zip code exists
     */
    private fun isZipStored(): Boolean {
        // Null or empty counts as no zip code.
        val zip = AppPreferences.GetPreferencesZipCode()
        return !TextUtils.isEmpty(zip)
    }

    /**
     * Stores the automatic latitude and longitude coordinates in the Preferences. A request to the
     * geocode API is made if latitude and longitude are both not null and the network is available.
     */
    private fun updateAutomaticLocationCoordinates(latitude: String?, longitude: String?) {
        // Stores the coordinates, nulls included, and starts a country-code lookup only when both
        // are present and the network is up.
        if(latitude != null && longitude != null && Network.IsNetworkAvailable()) {
            NetworkController(geocodeNetworkClient).getCountryCode(this, latitude, longitude)
        }

        Preferences.SetSharedPreference("automatic_latitude", latitude)
        Preferences.SetSharedPreference("automatic_longitude", longitude)
    }

    /**
     * With permission, the fused provider's last known location is stored; a null location stores
     * nothing. Without permission and without a zip code, the stored coordinates are cleared.
     */
    private fun getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            AppPreferences.SetAskForLocationRationale(true)
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            fusedLocationClient.lastLocation.addOnSuccessListener(this) { location ->
                if (location != null) {
                    // Coordinates must use a dot as decimal separator
                    val latitude = location.latitude.toString().replace(Regex(","), ".")
                    val longitude = location.longitude.toString().replace(Regex(","), ".")
                    updateAutomaticLocationCoordinates(latitude, longitude)
                }
            }
        } else if (!isZipStored()) {
            updateAutomaticLocationCoordinates(null, null)
        }
    }

    /* END LOCATION */

    //region CleverTap
    private var mCleverTap: CleverTapAPI? = null

    private fun registerCleverTap() {
        lifecycleScope.launch {
            try {
                // getDefaultInstance may return null, in which case ?. skips the setup; any
                // exception is swallowed.
                mCleverTap = CleverTapAPI.getDefaultInstance(applicationContext)
                mCleverTap?.apply {
                    setInAppNotificationButtonListener(this@MainActivity)
                    // Runs inside lifecycleScope on the main dispatcher, after onCreate's posted
                    // block starts it.
                    resumeInAppNotifications()
                }
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Reacts only to a button whose launch value is subscription: with product details loaded it
     * starts the purchase flow directly, otherwise it opens the subscription screen with the
     * in-app message as source.
     */
    override fun onInAppButtonClick(hashMap: HashMap<String?, String?>?) {
        if (hashMap != null) {
            for ((key, value) in hashMap) {
                if(key == "launch"){
                    if(value == "subscription"){
                        val productDetails = SubscriptionStatus.getProductDetails()
                        if(productDetails != null){
                            BillingClientManager.initiatePurchaseFlow(this, productDetails)
                        }else{
                            val bundle = Bundle()
                            displaySubscriptionFragment(bundle,  resources.getString(R.string.subscribe_source_clever_tap))
                        }
                    }
                }
            }
        }
    }
    /* StationFragment.OnStationFragmentInteractionListener */

    override fun onStationFragmentClickAdd(key: String?, station: JSONObject) {
        // Runs in lifecycleScope on the main dispatcher and is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch {
            addStationToPreferencesAndRefresh(station, key)
        }
    }

    override fun onStationFragmentClickRemove(feedCode: String) {
        lifecycleScope.launch {
            removeStationFromPreferencesAndRefresh(
                feedCode
            )
        }
    }


    /* IAppVersionModelCallback */

    override fun onAppVersionCheckCompleted() {
        // A finished version check reruns the subscription-dependent UI setup.
        onSubscriptionUpdated()
    }

    /* ISettingsDialogFragmentCallback */

    override fun onSettingsDialogDismiss() {
        BusyView.Hide()
    }

    /* ISubscriptionsOfferDialogFragmentCallback */
    override fun onSubscriptionsOfferDialogDismiss() {
        BusyView.Hide()
    }

    /**
     * Shows the subscriptions offer dialog fragment.
     * @param systemTriggered true to record that the offer dialog has been shown.
     */
    private fun displaySubscriptionsOfferDialog(systemTriggered: Boolean) {
        val fragmentManager = supportFragmentManager
        // The tag check keeps a second offer dialog from opening; only system-triggered offers are
        // recorded, which feeds the next ShouldShowSubscriptionsOfferDialog check.
        if (!isDialogFragmentShowing(fragmentManager, "subscriptions_offer_dialog")) {
            SubscriptionsOfferDialogFragment(this).show(fragmentManager, "subscriptions_offer_dialog") // this can throw IllegalStateException
            if(systemTriggered) {
                AppPreferences.ShowedSubscriptionsOfferDialog()
            }
        }
    }

    /**
     * Initializes the banners on the Home page
     */
    private fun initializeBanners() {
        // The first call creates the banner manager and looks up the pager, so it needs the
        // content view set.
        bannerManager.initializeBanners()
        adjustPlayerFragmentLayout()
    }

    /**
     * Read by checkWasSubscribed and wasSubscribed; it stays false until the IO read in
     * initializeState completes.
     */
    private var mWasSubscribed = false

    /**
     * Makes the skip-commercials default apply once per activity instance.
     */
    private var mSkipPreferencesInitialized = false

    private fun updatePreferencesAndSettings() {
        AppPreferences.SetRadioPreferencesDialogShownCount(0)
        AppPreferences.SetRadioPreferencesDialogChanged(false)
    }

    private fun updateSkipCommercials() {
        // A missing value is stored as false and the check stops there; a stored true is kept only
        // while a trial is in progress.
        val skipCommercialsGlobally = Preferences.GetSkipCommercialsGlobally() ?: run {
            Preferences.SetSkipCommercialsGlobally(false)
            return
        }

        if (skipCommercialsGlobally && !SubscriptionStatus.isTrialInProgress()) {
            Preferences.SetSkipCommercialsGlobally(false)
        }
    }

    private fun updateSkipTalk() {
        // Same rule as commercials: missing becomes false, and true survives only during a trial.
        val skipTalkGlobally = Preferences.GetSkipTalkGlobally() ?: run {
            Preferences.SetSkipTalkGlobally(false)
            return
        }

        if (skipTalkGlobally && !(SubscriptionStatus.isTrialInProgress())) {
            Preferences.SetSkipTalkGlobally(false)
        }
    }

    /**
     * Called on subscription changes, errors and version checks; it refreshes banners and dialogs
     * and shows the offer when the offer rules allow.
     */
    override fun onSubscriptionUpdated() {
        initializeBanners()
        refreshDialogManager()
        if (SubscriptionStatus.isOffered() && AppPreferences.ShouldShowSubscriptionsOfferDialog(SubscriptionStatus.getOfferPresentationCount()))
            displaySubscriptionsOfferDialog(true)
    }

    override fun onSubscriptionException(error: Throwable) {
        // An error refreshes the UI the same way as an update.
        onSubscriptionUpdated()
    }

    private fun checkWasSubscribed() {
        // Acts only on a change to a subscribed state: skip commercials is turned on once per
        // instance, and an expanded player is refreshed when the activity is at least started.
        if (SubscriptionStatus.canSkipCommercials() && !mWasSubscribed) {
            if (!mSkipPreferencesInitialized) {
                val skipCommercials = Preferences.GetSkipCommercialsGlobally()
                if (skipCommercials == null || !skipCommercials) {
                    Preferences.SetSkipCommercialsGlobally(true)
                }
                mSkipPreferencesInitialized = true
            }

            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                if (!isPlayerMinimized()) {
                    mHandler.post {
                        mPlayerFragment!!.refreshState()
                    }
                }
            }
        }
    }
    private var mDialogManager: DialogManager? = null

    override fun onDismissCustomDialog() {

    }

    override fun onQueryTextChange(s: String): Boolean {
        return false
    }

    override fun onQueryTextSubmit(s: String): Boolean {
        return false
    }

    private fun resumeDialogManager() {
        mDialogManager?.resume()
    }

    /**
     * Creates the dialog manager on the first call; when the activity is already started, onResume
     * has passed, so it is resumed right away. Later calls only refresh it.
     */
    private fun refreshDialogManager() {
        val dialogManager = mDialogManager
        if (dialogManager == null) {
            mDialogManager = DialogManager(this)

            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                resumeDialogManager()
            }
        } else {
            dialogManager.refresh()
        }
    }

    private fun pauseDialogManager() {
        mDialogManager?.pause()
    }

    fun wasSubscribed(): Boolean {
        return mWasSubscribed
    }

    fun hidePlayer() {
        // Throws if called before initializeControls stores the player view.
        mPlayerFragmentView!!.visibility = View.GONE
    }
    /**
     * Brings back the phone UI after the player was hidden: bottom bar, light status bar, insets,
     * and a slide-up of the player once it has been laid out.
     */
    fun restoreUIAfterPlayerHide() {
        // Show the bottom navigation
        showBottomNavigation()
        restoreStatusBarForMinimizedPlayer()

        // Restore layout insets
        applyInsetsHandling(true)


        // Slide the player in once it is laid out
        mPlayerFragmentView?.let { playerView ->
            val observer = playerView.viewTreeObserver
            // The listener waits for the player to be visible with a non-zero height, then removes
            // itself so the animation starts once; returning true lets every frame draw.
            observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    val view = mPlayerFragmentView ?: return true

                    if (view.visibility == View.VISIBLE && view.height != 0) {
                        view.viewTreeObserver.removeOnPreDrawListener(this)

                        val slideUpAnimation = AnimationUtils.loadAnimation(
                            this@MainActivity,
                            R.anim.slide_up
                        )
                        view.startAnimation(slideUpAnimation)
                    }
                    return true
                }
            })
        }


    }



    /**
     * Returns false, leaving the player hidden, when the player has no content; otherwise makes it
     * visible and animates it back into place.
     */
    fun showPlayer(): Boolean {
        if (isPlayerMinimized()) {
            showBottomNavigation()
        }

        val playerFragment = mPlayerFragment
        if (playerFragment!!.hasContext()) {
            mPlayerFragmentView?.let { fragmentView ->
                fragmentView.animate().cancel()

                val parentView = fragmentView.parent as View
                val parentHeight = parentView.height
                // An offset player is first moved one full height up and then slides to 0, taking
                // 200 ms when minimized and 100 ms when expanded; an expanded player refreshes its
                // state at the end.
                if (fragmentView.translationY != 0.0f) {
                    fragmentView.translationY = -fragmentView.height.toFloat()
                    fragmentView
                        .animate()
                        .translationY(0.0f)
                        .setDuration(if (isPlayerMinimized()) 200L else 100L)
                        .setInterpolator(com.google.android.material.animation.AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
                        .withEndAction {
                            if (!isPlayerMinimized()) {
                                mPlayerFragment?.refreshState()

                            }
                        }
                        .start()
                }

                fragmentView.visibility = View.VISIBLE
                // A player already in place refreshes at once, in a posted message, when expanded.
                if (fragmentView.translationY == 0.0f && !isPlayerMinimized()) {
                    mHandler.post {
                        mPlayerFragment!!.refreshState()
                    }
                }
            }

            return true
        }


        return false
    }


    /**
     * The property's getter is renamed on the JVM because its default name would clash with the
     * isPlayerMinimized function below.
     */
    @get:JvmName("playerMinimized") val isPlayerMinimized: Boolean get() = isPlayerMinimized()
    fun isPlayerMinimized(): Boolean {
        // Throws when the player fragment was not found; many UI paths call this, including
        // onSubscriptionUpdated.
        return mPlayerFragment!!.isMinimized()
    }

    // Screen View Tracking
    private var currentScreenName: ScreenNameValue? = null
    private var currentScreenStartTimeMs: Long = 0L
    private var currentTrackableRef: WeakReference<ScreenViewTrackable>? = null

    private var coveredScreenName: ScreenNameValue? = null
    private var coveredTrackableRef: WeakReference<ScreenViewTrackable>? = null

    /**
     * startTimeMs must come from SystemClock.elapsedRealtime, because onPlayerAboutToMaximize
     * subtracts it from that clock.
     */
    fun registerCurrentScreen(screenName: ScreenNameValue, startTimeMs: Long, trackable: ScreenViewTrackable) {
        Log.d("ScreenViewEvent", "[MainActivity.registerCurrentScreen] screen_name=${screenName.firebaseValue} | startTimeMs=$startTimeMs")
        currentScreenName = screenName
        currentScreenStartTimeMs = startTimeMs
        currentTrackableRef = WeakReference(trackable)
    }

    fun unregisterCurrentScreen(trackable: ScreenViewTrackable) {
        // Only the trackable that registered can clear the entry, so a late unregister from an old
        // screen leaves a newer registration alone.
        if (currentTrackableRef?.get() == trackable) {
            Log.d("ScreenViewEvent", "[MainActivity.unregisterCurrentScreen] cleared currentScreenName=${currentScreenName?.firebaseValue}")
            currentScreenName = null
            currentScreenStartTimeMs = 0L
            currentTrackableRef = null
        }
    }

    fun isScreenCoveredByPlayer(trackable: ScreenViewTrackable): Boolean =
        coveredTrackableRef?.get() == trackable

    /**
     * Ends the view of the screen the player will cover and remembers it; nothing happens without
     * a registered screen or with a start time of 0. For example, a start of 100,000 ms and a now
     * of 145,900 ms give 45 seconds.
     */
    private fun onPlayerAboutToMaximize() {
        val screenName = currentScreenName
        if (screenName == null) {
            Log.d("ScreenViewEvent", "[MainActivity.onPlayerAboutToMaximize] no currentScreenName, skip view_end")
            return
        }
        if (currentScreenStartTimeMs == 0L) {
            Log.d("ScreenViewEvent", "[MainActivity.onPlayerAboutToMaximize] screen_name=$screenName, startMs=0, skip view_end")
            return
        }
        val durationSeconds = (SystemClock.elapsedRealtime() - currentScreenStartTimeMs) / 1000
        Log.d("ScreenViewEvent", "[MainActivity.onPlayerAboutToMaximize] firing screen_view_end | screen_name=${screenName.firebaseValue} | duration_seconds=$durationSeconds")
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewEnd(screenName, durationSeconds)
        )
        coveredScreenName = screenName
        // The current screen stays registered; only a copy is kept as covered.
        coveredTrackableRef = currentTrackableRef
    }

    /**
     * Starts a new view for the screen the player had covered and tells that screen it is visible
     * again; without a covered screen, e.g. when the player was already minimized, nothing is
     * posted.
     */
    private fun onPlayerMinimized() {
        val screenName = coveredScreenName
        if (screenName == null) {
            Log.d("ScreenViewEvent", "[MainActivity.onPlayerMinimized] no coveredScreenName, skip view_start")
            return
        }
        Log.d("ScreenViewEvent", "[MainActivity.onPlayerMinimized] firing screen_view_start | screen_name=${screenName.firebaseValue}")
        EventManager.eventModel.postFaidrEvent(
            FaidrEventPayload.ScreenViewStart(screenName, !AppPreferences.isExistingUser)
        )
        coveredTrackableRef?.get()?.onScreenUncoveredByPlayer()
        coveredScreenName = null
        coveredTrackableRef = null
    }

    /**
     * Screen tracking runs first, then the player collapses and the phone layout, status bar and
     * insets are restored; reaction lists reload 500 ms later.
     */
    fun minimizePlayer() {
        onPlayerMinimized()

        mPlayerFragment?.minimize()

        updatePlayerBottomMargin()

        restoreStatusBarForMinimizedPlayer()

        applyInsetsHandling(true)

        // Posted on the decor view, not mHandler, so onDestroy's handler cleanup does not remove
        // it.
        window.decorView.postDelayed({
            getReactions()
        },500)

    }

    /**
     * Puts the player above the bottom bar using the bar height resource; layout params are
     * reassigned only when the margin changes.
     */
    private fun updatePlayerBottomMargin() {
        mPlayerFragmentView?.let { playerView ->
            val layoutParams = playerView.layoutParams as? CoordinatorLayout.LayoutParams
            layoutParams?.let { lp ->
                val bottomNavHeight = resources.getDimensionPixelSize(R.dimen.bottom_navigation_height)
                if (lp.bottomMargin != bottomNavHeight) {
                    lp.bottomMargin = bottomNavHeight
                    playerView.layoutParams = lp
                }
            }
        }
    }

    private fun restoreStatusBarForMinimizedPlayer() {
        // Restore status bar color
        window.statusBarColor = ContextCompat.getColor(this, R.color.main_background)

        // From Android 11 the insets controller sets light status bars, giving dark icons; older
        // versions use the older system UI flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
    /**
     * Ends tracking of the covered screen even when showPlayer then fails; the rest runs in the
     * next main-loop message and only when the player has content.
     */
    fun maximizePlayer(immediately: Boolean) {
        // Capture the screen that is about to be covered before showPlayer() changes visibility
        onPlayerAboutToMaximize()

        if(showPlayer()) {
            mHandler.postDelayed({
                hideBottomNavigation()
                mPlayerFragment!!.maximize()
                adjustPlayerFragmentLayout()
                window.statusBarColor = ContextCompat.getColor(this, R.color.primary_purple)

                // A mask with no bits set clears light status bars, so icons turn light over the
                // purple bar.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.insetsController?.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                } else {
                    window.decorView.systemUiVisibility = 0
                }

                // Insets handling is turned off so the expanded player fills the window edge to
                // edge.
                applyInsetsHandling(false)
                // Without notification permission, a first-time user gets the system prompt and
                // anyone who already answered gets the settings dialog after 1500 ms.
                if (!isNotificationPermissionGranted(this)){
                     if (!AppPreferences.isNotificationPermissionCompleted) {
                        mIsShowingNotificationPrompt = true
                        requestNotificationsPermission(requestPermissionLauncher)
                }else {
                         Handler(Looper.getMainLooper()).postDelayed({

                             val title = SpannableString(getString(R.string.notification_permission_title))
                             val message = SpannableString(getText(R.string.notification_description_msg))
                             val settingText = getString(R.string.go_to_settings)
                             val cancelText = getString(R.string.label_cancel)
                             AppAlertDialog.showWithSpannable(
                                 this,
                                 message,
                                 title,
                                 settingText,
                                 cancelText,
                                 {
                                     AppPreferences.isNotificationSettingsRedirectPending = true
                                     openNotificationsAppSettings(this)
                                 }
                                 ,{}
                             )
                         }, 1500)
                     }
                }


            }, 0)
        }
    }


    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13; earlier versions always
     * count as granted.
     */
    private fun isNotificationPermissionGranted(activity: MainActivity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }



    /**
     * Resets the player fragment margins while the player is not minimized
     */
    private fun adjustPlayerFragmentLayout() {
        // Margins are cleared only while the player is expanded; a minimized player keeps its
        // bottom margin.
        if (isPlayerMinimized()) {
            return
        }
        bannerViewPager.visibility
        val params = mPlayerFragmentView!!.layoutParams as CoordinatorLayout.LayoutParams

        params.setMargins(0, 0, 0, 0)

        mPlayerFragmentView!!.layoutParams = params
    }


    fun updateState() {
        // The player always updates its state, and also refreshes its display when expanded.
        mPlayerFragment!!.updateState()

        if (!isPlayerMinimized()) {
            mPlayerFragment!!.refreshState()
        }
    }

    /**
     * These queries and the play methods below forward to the player fragment and throw if it was
     * not found.
     */
    fun isPlaying(): Boolean {
        return mPlayerFragment!!.isPlaying()
    }

    fun isPaused(): Boolean {
        return mPlayerFragment!!.isPaused()
    }

    fun isPlayingStation(feedCode: String): Boolean {
        return mPlayerFragment!!.isPlayingStation(feedCode)
    }

    fun isPlayingEpisode(url: String?): Boolean {
        return mPlayerFragment!!.isPlayingEpisode(url)
    }

    fun isPlayingMusicCastEpisode(url: String?): Boolean {
        return mPlayerFragment!!.isPlayingMusicCastEpisode(url)
    }

    fun isPlayingMusicStation(url: String): Boolean {
        return mPlayerFragment!!.isPlayingMusicStation(url)
    }
    fun play(podcast: PodcastModel, episodeGuid: String) {
        mPlayerFragment!!.playPodcast(podcast, episodeGuid)
    }

    fun play(podcast: PodcastModel, episodeGuid: String, episodesGuids: List<String>) {
        mPlayerFragment!!.playPodcast(podcast, episodeGuid, episodesGuids)
    }

    fun play(musicStation: ChannelBroadcastModel?) {
        mPlayerFragment!!.playMusicStation(musicStation, false)
    }

    fun play(musicCast: ChannelOnDemandModel, musicCastEpisode: ChannelODEpisodeModel) {
        mPlayerFragment!!.playMusicCast(musicCast, musicCastEpisode)
    }

    fun play(
        station: StationModel,
        entryPoint: EntryPointValue? = null,
        entryModule: EntryModuleValue? = null
    ) {
        // The soft keyboard is hidden before radio playback starts.
        hideSoftKeyboard()
        mPlayerFragment!!.playRadioStation(station, entryPoint, entryModule)
    }

    /**
     * A live stream cannot start at a saved position, so resuming plays the station from now.
     */
    fun playWithResume(station: StationModel) {
        play(station)
    }

    /**
     * True when the station's own format is one of the news formats.
     */
    fun isMainStationFormatTypeNews(station: StationModel): Boolean {
        return AppConstants.STATION_FORMAT_TYPES_NEWS.contains(station.stationFormatId)
    }

    fun hideBottomNavigation() {
        // Hides at once, with no animation.
        bottomNavBar!!.visibility = View.GONE
    }

    fun showBottomNavigation() {
        // A bar that was shifted is animated back by the opposite amount, e.g. translationY 56
        // becomes yBy(-56) and ends at 0, then made visible if needed.
        bottomNavBar!!.let {
            val currentTranslationY: Float = it.translationY
            if (currentTranslationY != 0f) {
                val animValue = currentTranslationY * -1
                it.animate().yBy(animValue)
            }
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Main-looper handler for posted and delayed work; onDestroy removes all its pending
     * callbacks.
     */
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun onStop(){
        super.onStop()
        // A finishing activity posts this event in onDestroy instead, together with the app-stop
        // event.
        if(!isFinishing){
            EventManager.eventModel.eventAppStopFocus()
        }
    }

    /**
     * Removes pending work, observers and receivers, ends playback and sessions when finishing,
     * and stops background uploads unless a car is connected.
     */
    override fun onDestroy() {
        super.onDestroy()

        mHandler.removeCallbacksAndMessages(null)
        SubscriptionStatus.unregisterObserver(this)

        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(audioReceiver)

        // Any IllegalArgumentException while unregistering this receiver is ignored.
        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(refreshFavoriteListReceiver)
        } catch (e: IllegalArgumentException) { }

        // Only a finishing activity ends the cover-content session and stops the player with
        // APP_CLOSED; the stop events are posted in finally even if stopping the player throws.
        if(isFinishing){
            CoverContentSessionManager.endCurrentSession()
            try {
                mPlayerFragment?.stop(endedReason = EndedReasonValue.APP_CLOSED)
            } catch (e: java.lang.Exception) {

            }finally {
                EventManager.eventModel.eventAppStopFocus()
                EventManager.eventModel.eventAppStop()
            }
        }
        compositeDisposable.clear()

        if(flushingEvents){
            EventManager.stopFlushingEvents(isFinishing)
        }
        stopObservingCarConnection()

        RewardsStatus.stop()
        // The TSL uploader keeps running while a car is projecting or native.
        val mCarConnectionValue = mCarConnection?.type?.value
        if (mCarConnectionValue != CarConnection.CONNECTION_TYPE_PROJECTION && mCarConnectionValue != CarConnection.CONNECTION_TYPE_NATIVE) {
            TSLPeriodicUploader.stop()
        }
        getDisposableLikeDislike().clear()
    }

    /**
     * Starts onboarding on top of this activity without finishing it.
     */
    fun relaunchOnboarding() {
        val intent = Intent()
        intent.setClass(this, OnboardingActivity::class.java)
        startActivity(intent)
    }

    /**
     * Reads bookmarks on an IO thread and stores each emitted list on the main thread, replacing
     * the previous one.
     */
    internal fun loadBookmarkedStations() {
        Timber.tag(TAG).d("loadBookmarkedStations")
        compositeDisposable.add(viewModel.getBookmarkedStations(AppDatabase.getDatabase(
            applicationContext
        ))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { stations ->
                bookmarkedStations = stations
                Timber.tag(TAG).d("bookmarkedStations $bookmarkedStations")
            })
    }

    /**
     * Null feed codes are never bookmarked; before the first load the check runs against an empty
     * list.
     */
    fun checkIfStationBookmarked(feedCode: String?): Boolean {
        return if (feedCode != null) {
            val helper = MainHelper()
            helper.checkIfStationBookmarked(feedCode, bookmarkedStations ?: emptyList())
        } else {
            false
        }
    }

    override fun onCountryCodeCallComplete(code: String) {
        // The stored code makes isCountryCodeSaved return true on later calls, and a pending
        // station runnable runs when allowed.
        viewModel.userCountryCode = code
        if (canPlayStation(stationCountryCodes, stationFeedCode, amfmRunnable)) {
            amfmRunnable?.run()
        }

    }

    override fun onFailed(error: Throwable) {
        // Clearing the code makes isCountryCodeSaved try the lookup again next time.
        viewModel.userCountryCode = ""
        Toast.makeText(this, "Something has gone wrong getting your location", Toast.LENGTH_SHORT).show()
    }

    fun canPlayStation(allowedCountry: String, feedCode: String, onGranted: Runnable?): Boolean {
        return true
    }

    fun moveToPodcast() {
        // Selecting the item triggers the selection listener, and the explicit navigate also opens
        // the podcast tab.
        bottomNavBar?.selectedItemId = R.id.tabPodcastFragment
        navController?.navigate(R.id.tabPodcastFragment)
    }
}
