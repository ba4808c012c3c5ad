/*
 * Base activity that the app's screens extend. It wires up shared services and behaviour. At
 * creation it builds two network clients and reads the device id in the background. An optional
 * search box is set up in the action bar, and Google sign-in results are stored as JSON in
 * AppPreferences. Track reactions, artist follows and skips go through BaseActivityViewModel with
 * success and error callbacks. A version check runs on resume and when connectivity changes, and
 * blocks touches behind a loader until a result arrives. Subclasses must call setSearchSupported
 * and setSearchHint before the options menu is created, and must fill deque before
 * callLikeDislikeApi.
 */
package com.miravo.cfr.activity

import android.Manifest
import android.app.Dialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miravo.cfr.R
import com.miravo.cfr.adapter.FireBaseAdapter
import com.miravo.cfr.adapter.SafeDeque
import com.miravo.cfr.fragment.NewAppVersionDialogFragment
import com.miravo.cfr.model.TrackItem
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.CustomTypefaceSpan
import com.miravo.cfr.utility.TrackReactionStatus
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.AnalyticsTrackEventResponse
import com.miravo.cfr.utility.remote.model.adapter.IUserRegistrationModelCallback
import com.miravo.clip.analytics.utility.remote.model.faidr.FaidrEventPayload
import com.miravo.clip.analytics.utility.remote.model.faidr.SourceValue
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.model.adapter.AppVersionModelAdapter
import com.miravo.clip.utility.remote.model.adapter.IAppVersionModelCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber

abstract class BaseActivity :
    AppCompatActivity(),
    IUserRegistrationModelCallback,
    SearchView.OnQueryTextListener,
    IAppVersionModelCallback{

    /**
     * Assigned in initializeServices during onCreate, so reading it before super.onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var baseNetworkClient :NetworkClient

    lateinit var authNetworkClient :NetworkClient
    /**
     * A lateinit var already gets a JVM getter called getAuthNetworkClient, so this explicit
     * function needs another JVM name to avoid a signature clash; Java callers see it as
     * authNetworkClientOf.
     */
    @JvmName("authNetworkClientOf") fun getAuthNetworkClient(): NetworkClient = authNetworkClient
    
    

    /**
     * Written from the IO coroutine started in onCreate, so it stays null until that coroutine
     * finishes.
     */
    private var deviceId: String? = null

    /**
     * Request code passed to startActivityForResult in signInToGoogle and matched in
     * onActivityResult to pick out sign-in results.
     */
    private val RC_SIGN_IN = 1
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Holds the outcome of the last handleSignInResult; it is set back to null after a failed
     * sign-in or a sign-out.
     */
    private var mGoogleSignInAccount: GoogleSignInAccount? = null

    /**
     * Collects the tracking subscriptions that fireTrackingEvent is asked to keep; onDestroy
     * disposes this one only, so disposableLikeDislike's lifetime is left to whoever calls its
     * getter.
     */
    private val disposable = CompositeDisposable()
    private val disposableLikeDislike = CompositeDisposable()

    /**
     * Queue of tracks whose reaction still has to be sent; callLikeDislikeApi takes one entry from
     * the front per call.
     */
    @JvmField protected val deque = SafeDeque<TrackItem>()

    fun getDisposableLikeDislike(): CompositeDisposable {
        return disposableLikeDislike
    }

    fun getDeque(): SafeDeque<TrackItem> {
        return deque
    }


    /**
     * Lazy, so the ViewModelProvider lookup happens on the first like, follow or skip call, once
     * the activity is attached; the ViewModel survives configuration changes.
     */
    private val baseActivityViewModel by lazy {
        ViewModelProvider(this).get(BaseActivityViewModel::class.java)
    }


    /**
     * Protected fields exposed as Java fields through JvmField; the getters below make the same
     * strings readable from outside the class hierarchy.
     */
    @JvmField protected val PAUSE:String = "Pause"
    @JvmField protected val RESUME:String = "Resume"
    @JvmField protected val RADIO_PLAYING:String = "RadioPLaying"
    @JvmField protected val IS_PLAYING:String = "IS_PLAYING"

    fun getPAUSE(): String {
        return PAUSE
    }

    fun getRESUME(): String {
        return RESUME
    }

    fun getRADIO_PLAYING(): String {
        return RADIO_PLAYING
    }

    fun getIS_PLAYING(): String {
        return IS_PLAYING
    }

    fun getAndroidId(): String? {
        return deviceId
    }

    fun setDeviceId(deviceId: String?) {
        this.deviceId = deviceId
    }

    /**
     * Static state shared by every BaseActivity instance in the process.
     */
    companion object {

        /**
         * Kept only in memory for the process lifetime; while it is true, checkForNewAppVersion
         * skips the remote check and reports completion at once.
         */
        private var hasSkippedOptionalUpdate: Boolean = false
        private var gothamRndBook: Typeface? = null
        private var gothamRndItalic: Typeface? = null
        private var gothamRndBold: Typeface? = null
        private var openSansCondLight: Typeface? = null
        private var openSansCondBold: Typeface? = null
        private var clipApp: Typeface? = null

        /**
         * Each typeface getter loads its font from assets on first use and caches it.
         * Preferences.GetContext() is used instead of an activity, so the static call works
         * without an instance.
         */
        @JvmStatic
        fun getTypeface(): Typeface {
            if (gothamRndBook == null)
                gothamRndBook = Typeface.createFromAsset(Preferences.GetContext().getAssets(), "fonts/GothamRnd-Book.otf")
            return gothamRndBook!!
        }
        
        @JvmStatic
        fun getTypefaceItalic(): Typeface {
            if (gothamRndItalic == null)
                gothamRndItalic = Typeface.createFromAsset(Preferences.GetContext().getAssets(), "fonts/GothamRnd-Italic.otf")
            return gothamRndItalic!!
        }
        
        @JvmStatic
        fun getTypefaceBold(): Typeface {
            if (gothamRndBold == null)
                gothamRndBold = Typeface.createFromAsset(Preferences.GetContext().getAssets(), "fonts/GothamRnd-Bold.otf")
            return gothamRndBold!!
        }
        
        @JvmStatic
        fun getArtistTypeface(): Typeface {
            if (openSansCondLight == null)
                openSansCondLight = Typeface.createFromAsset(Preferences.GetContext().getAssets(), "fonts/OpenSans-CondLight.ttf")
            return openSansCondLight!!
        }
        
        @JvmStatic
        fun getArtistTypefaceBold(): Typeface {
            if (openSansCondBold == null)
                openSansCondBold = Typeface.createFromAsset(Preferences.GetContext().getAssets(), "fonts/OpenSans-CondBold.ttf")
            return openSansCondBold!!
        }
        
        /**
         * Kotlin property view of the same cached typeface; the JvmName avoids a clash with the
         * getClipAppTypeface method's JVM signature.
         */
        val clipAppTypeface: Typeface @JvmName("clipAppTypefaceValue") get() = getClipAppTypeface()

        @JvmStatic
        fun getClipAppTypeface(): Typeface {
            if (clipApp == null)
                clipApp = Typeface.createFromAsset(Preferences.GetContext().getAssets(), "fonts/clip-app-icons.ttf")
            return clipApp!!
        }
        
        fun setHasSkippedOptionalUpdate(hasSkippedOptionalUpdate: Boolean) {
            this.hasSkippedOptionalUpdate = hasSkippedOptionalUpdate
        }
        
        fun getHasSkippedOptionalUpdate(): Boolean {
            return hasSkippedOptionalUpdate
        }

    }

    /**
     * The value strings are the wire form of each play type.
     */
    enum class PlayType(val value: String) {
        ON_DEMAND ("on_demand"),
        AIRPLAY("airplay"),
    }

    /**
     * The value strings are the wire form of where playback started.
     */
    enum class PlayLocation(val value: String) {
        LIKED_TRACKS ("liked_tracks"),
        LIKED_CONTINUE("liked_tracks_continuous"),
        ARTIST_PROFILE("artist_profile"),
        RECENT_PLAYED("recently_played"),
        RADIO("radio_now_playing")
    }

    /**
     * initializeServices runs straight after super.onCreate, so subclasses can use both network
     * clients once their own onCreate has called super.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeServices()
        // ANDROID_ID is read on the IO dispatcher. getAndroidId returns null until this coroutine
        // has finished.
        lifecycleScope.launch(Dispatchers.IO) {
            setDeviceId(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
        }
    }
    
    private var mSearchHint: String? = null
    private var mSearchSupported: Boolean = false
    private var mSearchMenuItem: MenuItem? = null
    private var mSearchView: SearchView? = null
    
    /**
     * Platform view ids inside SearchView, resolved by name once and cached; 0 means not yet
     * resolved. getIdentifier also returns 0 when a name is not found, so a failed lookup is
     * retried on the next menu creation.
     */
    private var searchCloseBtnId: Int = 0
    private var searchButtonId: Int = 0
    private var searchPlateId: Int = 0
    private var searchSrcTextId: Int = 0
    private var searchMagIconId: Int = 0

    /**
     * Built once by showLoadingDialog and reused until dismissLoadingDialog clears it.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Full-screen loader shown during the version check; it is cached the same way as
     * loadingDialog.
     */
    private var customVersionLoader: Dialog? = null

    private var mAlertDialog: AlertDialog? = null
    
    /**
     * The options menu is always inflated. The search action is wired up only if
     * setSearchSupported(true) was called beforehand; otherwise the cached search references are
     * dropped.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.options, menu)
        if (isSearchSupported()) {
            initializeSearchAction(menu)
        } else {
            deinitializeSearchAction()
        }
        return true
    }
    
    /**
     * The keyboard is dismissed before mSearchView is nulled, because afterwards the safe calls in
     * dismissSearchKeyboard would do nothing.
     */
    private fun deinitializeSearchAction() {
        dismissSearchKeyboard()
        mSearchView = null
        mSearchMenuItem = null
        mSearchHint = null
    }
    
    private fun initializeSearchAction(menu: Menu) {
        // The also block records the menu item as a side effect. The safe cast gives null if the
        // action view is not a SearchView, and then every later customization quietly does
        // nothing.
        mSearchView = ((menu.findItem(R.id.action_search).also { mSearchMenuItem = it })?.actionView as? SearchView)
        mSearchView?.setSearchableInfo((getSystemService(Context.SEARCH_SERVICE) as? SearchManager)?.getSearchableInfo(componentName))
        mSearchView?.setIconifiedByDefault(false)
        mSearchView?.setSubmitButtonEnabled(false)
        // Limits the box to the screen width less 65 dp. For example, on a 1080 px screen where 65
        // dp converts to 195 px, the maximum width is 885 px.
        mSearchView?.setMaxWidth(Resources.getSystem().displayMetrics.widthPixels - General.ConvertDpToPx(65f).toInt())

        if (searchCloseBtnId == 0) {
            searchCloseBtnId = resources.getIdentifier("android:id/search_close_btn", null, null)
            searchButtonId = resources.getIdentifier("android:id/search_button", null, null)
            searchPlateId = resources.getIdentifier("android:id/search_plate", null, null)
            searchSrcTextId = resources.getIdentifier("android:id/search_src_text", null, null)
            searchMagIconId = resources.getIdentifier("android:id/search_mag_icon", null, null)
        }

        // The customizations run in this order. An exception in one skips the rest and is
        // swallowed, so menu creation still finishes.
        try {
            customizeSearchHint()
            customizeSearchHintIcon()
            customizeSearchHintColor()
            customizeSearchCloseIcon()
            customizeSearchIcon()
            customizeSearchPlate()
        } catch (ex: Exception) {
        }

        // The listener is attached last, so the setup above raises no query callbacks.
        listenForQueryTextChanges(true)
    }
    
    /**
     * customizeSearchHint reads this value during menu creation, so it must be set before then, or
     * customizeSearchHint must be called again afterwards.
     */
    protected fun setSearchHint(searchHint: String) {
        mSearchHint = searchHint
    }
    
    private fun customizeSearchCloseIcon() {
        mSearchView?.findViewById<ImageView>(this.searchCloseBtnId)?.setImageResource(R.drawable.action_close)
    }
    
    private fun customizeSearchIcon() {
        mSearchView?.findViewById<ImageView>(this.searchButtonId)?.setImageResource(R.drawable.action_search_transparent)
    }
    
    private fun customizeSearchPlate() {
        val searchPlate: View? = mSearchView?.findViewById(this.searchPlateId)
        searchPlate?.background = ColorDrawable(Color.TRANSPARENT)
    }
    
    private fun customizeSearchHintColor() {
        mSearchView?.findViewById<EditText>(this.searchSrcTextId)?.setHintTextColor(ContextCompat.getColor(this, R.color.color_light_grayish_blue))
    }
    
    private fun customizeSearchHintIcon() {
        mSearchView?.findViewById<ImageView>(this.searchMagIconId)?.setImageResource(R.drawable.action_search_transparent)
    }
    
    /**
     * Uses the custom hint if one was set, otherwise the SearchView's current hint, and wraps the
     * whole text in the book typeface span so the hint matches the app font.
     */
    protected fun customizeSearchHint() {
        val searchPlateSpannable = SpannableStringBuilder()
        searchPlateSpannable.append(mSearchHint ?: mSearchView?.queryHint)
        searchPlateSpannable.setSpan(CustomTypefaceSpan(this, getTypeface()), 0, searchPlateSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mSearchView?.queryHint = searchPlateSpannable
    }
    
    protected fun isSearchSupported(): Boolean {
        return mSearchSupported
    }
    
    protected fun setSearchSupported(searchSupported: Boolean) {
        this.mSearchSupported = searchSupported
    }
    
    private fun listenForQueryTextChanges(listen: Boolean) {
        mSearchView?.setOnQueryTextListener(if (listen) this else null)
    }
    
    /**
     * Besides clearing focus, this turns focusability off; nothing in this class turns it back on.
     */
    fun dismissSearchKeyboard() {
        mSearchView?.clearFocus()
        mSearchView?.isFocusable = false
    }
    
    fun clearSearchQuery(silentClear: Boolean): String {
        return setSearchQuery("", silentClear)
    }
    
    /**
     * With silentUpdate the listener is detached around setQuery, so onQueryTextChange does not
     * fire. Passing false to setQuery means nothing is submitted. The query is returned unchanged
     * even when no search view exists.
     */
    fun setSearchQuery(query: String, silentUpdate: Boolean): String {
        if (mSearchView != null) {
            if (silentUpdate) listenForQueryTextChanges(false)
            mSearchView?.setQuery(query, false)
            if (silentUpdate) listenForQueryTextChanges(true)
        }

        return query
    }

    /**
     * Both clients point at the same API base. The discover client gets the app's API version
     * string, while the authorization client gets an empty one.
     */
    private fun initializeServices() {
        baseNetworkClient = NetworkClient.createDiscoverClient("https://api.streaming.example/api/", this,null,null, resources.getString(R.string.app_api_version), false)
        authNetworkClient = NetworkClient.createAuthorizationClient("https://api.streaming.example/api/", this,null,null, "",false)
    }

    /**
     * A null or empty value removes the key instead of storing a blank. For example, a null
     * familyName drops any familyName left from an earlier account. JSON exceptions are swallowed.
     */
    internal fun setGoogleSignInAccountAttribute(googleSignInAccount: JSONObject, attribute: String, value: String?) {
        try {
            if (TextUtils.isEmpty(value))
                googleSignInAccount.remove(attribute)
            else
                googleSignInAccount.put(attribute, value)
        } catch (ex: Exception) {
        }

    }

    /**
     * Runs on the IO dispatcher. A null account clears the stored JSON. Otherwise each field is
     * merged into the stored object, or a new one, and saved. The branches after saving only log,
     * and any exception is swallowed.
     */
    private fun setGoogleSignInAccount(googleSignInAccount: GoogleSignInAccount?) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (googleSignInAccount == null)
                    AppPreferences.SetGoogleSignInAccount(null)
                else {
                    var oldId: String? = null
                    var oldServerAuthCode: String? = null
                    var app_google_response = AppPreferences.GetGoogleSignInAccount()
                    if (app_google_response != null) {
                        oldId = googleSignInAccount?.id
                        oldServerAuthCode = googleSignInAccount?.idToken
                    }

                    if (app_google_response == null)
                        app_google_response = JSONObject()

                    setGoogleSignInAccountAttribute(app_google_response, "displayName", googleSignInAccount.displayName)
                    setGoogleSignInAccountAttribute(app_google_response, "email", googleSignInAccount.email)
                    setGoogleSignInAccountAttribute(app_google_response, "familyName", googleSignInAccount.familyName)
                    setGoogleSignInAccountAttribute(app_google_response, "givenName", googleSignInAccount.givenName)
                    setGoogleSignInAccountAttribute(app_google_response, "photoUrl", googleSignInAccount.photoUrl?.toString())
                    setGoogleSignInAccountAttribute(app_google_response, "id", googleSignInAccount.id)
                    setGoogleSignInAccountAttribute(app_google_response, "idToken", googleSignInAccount.idToken)
                    setGoogleSignInAccountAttribute(app_google_response, "serverAuthCode", googleSignInAccount.serverAuthCode)

                    AppPreferences.SetGoogleSignInAccount(app_google_response)

                    if (!TextUtils.isEmpty(oldId) && oldId == General.GetText(app_google_response, "id")) {
                        if (!TextUtils.isEmpty(oldServerAuthCode) && oldServerAuthCode != General.GetText(app_google_response, "idToken"))
                            General.Log.d()
                        else
                            General.Log.d()
                    } else
                        General.Log.d()
                }

            } catch (ex: Exception) {
            }

        }
    }

    /**
     * Built once and reused. It asks for the email and an ID token scoped to the app's server
     * client id string.
     */
    private fun initializeGoogleSignInClient() {
        if (mGoogleSignInClient == null) {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.app_server_client_id))
                    .build()
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        }
    }

    /**
     * Only results with RC_SIGN_IN are handled here; super is called first so other results still
     * reach their handlers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * getResult throws ApiException when sign-in failed. Both paths go through
     * setGoogleSignInAccount, so a failure also wipes the stored account JSON.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            mGoogleSignInAccount = completedTask.getResult(ApiException::class.java)
            setGoogleSignInAccount(mGoogleSignInAccount)
        } catch (e: ApiException) {
            General.Log.d(String.format(Locale.ENGLISH, "Sign-in failed: %d", e.statusCode))
            mGoogleSignInAccount = null
            setGoogleSignInAccount(mGoogleSignInAccount)
        }

    }

    /**
     * Asks the sign-in SDK for its cached account instead of reading mGoogleSignInAccount, so it
     * reflects sign-ins from earlier sessions too.
     */
    protected fun signedInToGoogle(): Boolean {
        return GoogleSignIn.getLastSignedInAccount(this) != null
    }

    /**
     * Does nothing if an account is already signed in or no intent can be built; otherwise the
     * outcome arrives later in onActivityResult.
     */
    fun signInToGoogle() {
        initializeGoogleSignInClient()
        if (GoogleSignIn.getLastSignedInAccount(this) == null) {
            val signInIntent = mGoogleSignInClient?.getSignInIntent()
            if (signInIntent != null)
                startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    /**
     * Local state and stored JSON are cleared straight away, without waiting for the signOut task
     * to finish.
     */
    fun signOutOfGoogle() {
        initializeGoogleSignInClient()
        mGoogleSignInClient?.signOut()
        mGoogleSignInAccount = null
        setGoogleSignInAccount(mGoogleSignInAccount)
    }

    override fun onUserRegistered(response: String?) {
        General.Log.d()
    }

    override fun onUserUpdated(response: String?) {
        General.Log.d()
    }

    override fun onUserException(e: Exception) {
        General.Log.d()
    }

    fun showToast(message: String, length: Int) {
        val toast = Toast.makeText(this, message, length)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun showAlert(exception: Exception?){
        showAlert(exception, null)
    }

    fun showAlert(message: String?){
        showAlert(null, message)
    }

    /**
     * A message containing the offline phrase is swapped for the localized no-internet text, and a
     * null message becomes the generic error text; any other message is shown as given. Exceptions
     * from showing the alert are swallowed.
     */
    fun showAlert(exception: Exception?, message: String?){
        try {
            var message = message
            if (message != null && message.contains("Network is currently unavailable"))
                message = getString(R.string.internet_not_available)
            else if (message == null)
                message = getString(R.string.something_went_wrong)

            UtilityHelper.showAppAlert(this, message!!)
        } catch (ex: Exception) {
        }

    }

    /**
     * Returns true only when a DialogFragment with this tag exists, has a dialog that is showing,
     * and is not being removed; an unknown tag gives false.
     */
    fun isDialogFragmentShowing(fragmentManager: FragmentManager, tag: String): Boolean {
        val dialogFragment = fragmentManager.findFragmentByTag(tag) as? DialogFragment
        if (dialogFragment?.dialog != null && dialogFragment.dialog!!.isShowing && !dialogFragment.isRemoving)
            return true
        return false
    }

    /**
     * The keyboard is hidden only when some view has focus and is attached to a window; otherwise
     * the call does nothing.
     */
    fun hideSoftKeyboard(){
        try {

            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

            val focusView = currentFocus
            if (focusView != null) {
                val windowToken = focusView.windowToken
                if (windowToken != null && inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            }

        } catch (ex: Exception) {
        }

    }

    /**
     * The message is applied only when the dialog is first built. A second call while it is cached
     * shows the first message again. The dialog cannot be cancelled by the user.
     */
    fun showLoadingDialog(message: String) {
        if (loadingDialog == null) {
            val view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
            view.findViewById<TextView>(R.id.tv_progress_message)?.text = message
            loadingDialog = MaterialAlertDialogBuilder(this)
                .setView(view)
                .setCancelable(false)
                .create()
        }

        loadingDialog?.show()
    }

    /**
     * The reference is cleared even when the dialog was not showing, so the next showLoadingDialog
     * builds a fresh one with its new message.
     */
    fun dismissLoadingDialog(){
        if (loadingDialog != null && loadingDialog!!.isShowing){
            loadingDialog?.dismiss()
        }

        loadingDialog = null
    }

    override
    /**
     * The loader is dismissed so its window does not outlive the activity, and tracking
     * subscriptions added with addToDisposable are disposed.
     */
    fun onDestroy() {
        super.onDestroy()
        dismissLoadingDialog()
        disposable.dispose()
    }

    /**
     * Sends likeStatus for the track. Only a response whose code is -1 counts as success: then the
     * analytics event matching likeState is posted and onLikeDislikeSuccess runs. A likeState
     * outside the four cases posts no event but still runs the success callback. Errors show an
     * alert and then run onError. The try block catches only exceptions thrown while making the
     * call.
     */
    fun callApiLikeDislikeTrack(trackId: String, likeState: Int, onLikeDislikeSuccess: Runnable?, onError: Runnable?) {
        Log.d("callApiLikeDislikeTrack", " Called track id $trackId")
        val params: HashMap<String, Any> = HashMap()
        params["likeStatus"] = likeState
        try {
            baseActivityViewModel.likeDislikeTrack(
                    trackId,
                    params,
                    { baseTypeResponse ->
                        if (baseTypeResponse.code != null && baseTypeResponse.code == -1) {
                            when (likeState) {
                                TrackReactionStatus.LIKE -> EventManager.eventModel.postFaidrEvent(
                                    FaidrEventPayload.DiscovrTrackLike(
                                        trackId,
                                        "",
                                        SourceValue.PLAYER_FULLSCREEN
                                    )
                                )
                                TrackReactionStatus.DISLIKE -> EventManager.eventModel.postFaidrEvent(
                                    FaidrEventPayload.DiscovrTrackDislike(
                                        trackId,
                                        "",
                                        SourceValue.PLAYER_FULLSCREEN
                                    )
                                )
                                TrackReactionStatus.UNLIKE -> EventManager.eventModel.postFaidrEvent(
                                    FaidrEventPayload.DiscovrTrackUnlike(
                                        trackId,
                                        "",
                                        SourceValue.PLAYER_FULLSCREEN
                                    )
                                )
                                TrackReactionStatus.UNDISLIKE -> EventManager.eventModel.postFaidrEvent(
                                    FaidrEventPayload.DiscovrTrackUndislike(
                                        trackId,
                                        "",
                                        SourceValue.PLAYER_FULLSCREEN
                                    )
                                )
                            }
                            onLikeDislikeSuccess?.run()
                        }
                    }
            ) { error ->
                UtilityHelper.showAppAlert(this, error.message
                        ?: getString(R.string.something_went_wrong))
                onError?.run()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Handles at most one queued track per call, removing it before the request, so the caller
     * must call again for the next one. Dislike wins over like; for example, a track flagged both
     * liked and disliked is sent as DISLIKE, and a track flagged neither is sent as UNLIKE. An
     * empty deque or a null head does nothing.
     */
    fun callLikeDislikeApi(success: Consumer<TrackItem?>?, onError: Runnable?) {
        if (deque.isNotEmpty) {
            val track: TrackItem? = deque.first()
            if (track != null) {
                deque.remove(track)
                Log.d("callLikeDislikeApi", "callLikeDislikeApi track id ${track.id}")
                val likeState = if (track.isDisliked) TrackReactionStatus.DISLIKE
                else if (track.isLiked) TrackReactionStatus.LIKE
                else TrackReactionStatus.UNLIKE
                callApiLikeDislikeTrack(
                        track.id.toString(),
                        likeState,
                        Runnable { success?.accept(track) },
                        onError)
            }
        }
    }


    /**
     * Subclasses override this with false to skip both the connectivity receiver and the version
     * checks in onResume and onPause.
     */
    protected open val shouldCheckForAppVersion = true

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see it; the
     * bundle is optional.
     */
    fun broadCast(actions:String,bundel:Bundle?){
        val intent = Intent()
        intent.action = actions
        if(bundel !=null)
            intent.putExtras(bundel)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * The observable is subscribed only when the network is available, so otherwise the event is
     * never sent. Both the subscription and the result delivery run on the IO scheduler, and
     * failures are only logged. With addToDisposable false, the subscription is not tied to this
     * activity's lifetime.
     */
    fun fireTrackingEvent(observable: Observable<AnalyticsTrackEventResponse>, addToDisposable: Boolean) {
        var observable = observable
        Timber.tag("fireTrackingEvent").d("called")
        if (Network.IsNetworkAvailable()) {
            observable = observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            val disposable = observable.subscribe({ }) { t: Throwable? ->
                Timber.tag("BaseActivity")
                    .w(t, "Failed to track artist analytics")
            }
            if (addToDisposable) this.disposable.add(disposable)
        }
    }

    /**
     * Below API 33 the permission is granted implicitly and true is returned without a request.
     * Otherwise the launcher is started, if one is given, and the current state is returned; the
     * user's answer arrives only in the launcher's callback.
     */
    fun requestNotificationsPermission(requestPermissionLauncher: ActivityResultLauncher<String>?): Boolean {
        val isPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        if (!isPermissionGranted) {
            requestPermissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        return isPermissionGranted
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
     */
    fun openAppSettings(context: Context) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null)
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Opens the system notification settings page for this package, identified by
     * EXTRA_APP_PACKAGE.
     */
    fun openNotificationsAppSettings(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Sends followStatus for the artist. On a response with code -1, a snackbar with the server
     * message appears only when isFollowed is 0 or 1, and success runs for any value. Errors show
     * an alert and then run onError.
     */
    fun callApiFollowArtist(
        view: View?,
        artistId : String,
        isFollowed: Int,
        success: Runnable?,
        onError: Runnable?
    ) {

        val params: HashMap<String, Any> = HashMap()
        params["followStatus"] = isFollowed
        try {
            baseActivityViewModel.followArtist(
                    artistId,
                    params,
                    { baseTypeResponse ->
                        if (baseTypeResponse.code != null && baseTypeResponse.code == -1) {

                            if (isFollowed == 0 || isFollowed == 1) {
                                UtilityHelper.showSnackBar(view, baseTypeResponse.message!!)
                            }
                            success?.run()
                        }
                    }
            ) { error ->
                UtilityHelper.showAppAlert(this, error.message
                        ?: getString(R.string.something_went_wrong))
                onError?.run()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Any response other than code -1 runs neither callback. On success the consumer receives
     * skippedCount, or 0 when the data or the count is missing.
     */
    fun callApiSkippedTrack(trackId: String, onSuccess: Consumer<Int>?, onError: Runnable?) {
        Log.d("callApiSkippedTrack", " Called track id $trackId")
        val params: HashMap<String, Any> = HashMap()
        params["likeStatus"] = 5
        try {
            baseActivityViewModel.skipTrack(
                    trackId,
                    params,
                    { baseTypeResponse ->
                        if (baseTypeResponse.code != null && baseTypeResponse.code == -1) {
                            if (onSuccess != null) {
                                val skippedCount = baseTypeResponse.data?.skippedCount ?: 0
                                onSuccess.accept(skippedCount)
                            }
                        }
                    }
            ) { error ->
                UtilityHelper.showAppAlert(this, error.message
                        ?: getString(R.string.something_went_wrong))
                onError?.run()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }



    /**
     * Touches are blocked before the loader appears, so nothing can be tapped while the version
     * check runs. The loader dialog is built once and cannot be cancelled.
     */
    internal fun showCustomVersionLoader() {
        setTouchHandling(false)
        if (customVersionLoader == null) {
            var dialog = Dialog(this, R.style.CustomLoaderDialog)
            dialog.setContentView(R.layout.dialog_custom_loader)
            dialog.setCancelable(false)
            customVersionLoader = dialog
        }
        customVersionLoader?.show()
    }

    /**
     * Touch handling is restored even if the loader was not showing, and the cached dialog is
     * dropped.
     */
    private fun dismissCustomVersionLoader() {
        if (customVersionLoader?.isShowing == true) {
            customVersionLoader?.dismiss()
        }
        customVersionLoader = null
        setTouchHandling(true)
    }

    /**
     * Waits one second on the main thread and then drops the loader, unless the activity is
     * already finishing.
     */
    fun onVersionDialogShown() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isFinishing) dismissCustomVersionLoader()
        }, 1000)
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touch events until it is cleared.
     */
    protected fun setTouchHandling(enable: Boolean) {
        if (enable) window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        else window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    /**
     * Returns early if the version dialog is already up or there is no network. The debug and
     * install-source flags are read on IO, and the UI work is switched back to Main. Debug builds
     * and Firebase installs skip the remote check. Otherwise AppVersionModelAdapter reports back
     * through onAppVersionResult or onAppVersionException.
     */
    protected fun checkForNewAppVersion() {
        val fragmentManager = supportFragmentManager
        if (isDialogFragmentShowing(fragmentManager, "new_app_version_dialog")) return
        if (!Network.IsNetworkAvailable()) return

        if (hasSkippedOptionalUpdate) {
            onAppVersionCheckCompleted()
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                val isInDebugMode = UtilityHelper.isInDebugMode()
                val appInstalledFromFirebase = AppPreferences.isAppInstalledFromFirebase()
                withContext(Dispatchers.Main) {
                    if (!isInDebugMode && !appInstalledFromFirebase) {
                        showCustomVersionLoader()
                        val adapter = AppVersionModelAdapter(this@BaseActivity)
                        adapter.get(FireBaseAdapter.appVersion)
                    } else {
                        onAppVersionCheckCompleted()
                    }
                }
            }
        }
    }

    override
    /**
     * "current" defaults to true and "force_update" to false. For example,
     * {"current":"false","force_update":"true"} shows a forced update dialog and returns early,
     * which leaves the loader up for onVersionDialogShown and does not call
     * onAppVersionCheckCompleted. An empty response, a parse error or a current version all
     * dismiss the loader and report completion.
     */
    fun onAppVersionResult(response: String) {
        try {
            if (!TextUtils.isEmpty(response)) {
                val app_version = JSONObject(response)
                val current = java.lang.Boolean.parseBoolean(General.GetText(app_version, "current", "true"))
                if (!current) {
                    var forceUpdate: Boolean =
                        java.lang.Boolean.parseBoolean(General.GetText(app_version, "force_update", "false"))
                    displayNewAppVersionDialog(forceUpdate)
                    return
                }
            }
        } catch (ex: Exception) {
        }
        dismissCustomVersionLoader()
        onAppVersionCheckCompleted()
    }

    override
    /**
     * A failed check is handled like an up-to-date version, so the screen is not left blocked.
     */
    fun onAppVersionException(e: Exception) {
        dismissCustomVersionLoader()
        onAppVersionCheckCompleted()
    }

    /**
     * executePendingTransactions commits the show at once, so findFragmentByTag finds the fragment
     * right away and a repeat call does not add a second dialog.
     */
    private fun displayNewAppVersionDialog(isForced: Boolean) {
        val fragmentManager = supportFragmentManager
        if (isDialogFragmentShowing(fragmentManager, "new_app_version_dialog")) return
        val newAppVersionDialogFragment = NewAppVersionDialogFragment()
        val args = Bundle()
        args.putBoolean("force_update", isForced)
        newAppVersionDialogFragment.arguments = args
        newAppVersionDialogFragment.show(fragmentManager, "new_app_version_dialog")
        fragmentManager.executePendingTransactions()
    }

    /**
     * Empty hook for subclasses, called once the version check finishes without showing an update
     * dialog.
     */
    protected open fun onAppVersionCheckCompleted() {

    }

    /**
     * Re-runs the version check whenever a connectivity change arrives while the network is
     * available.
     */
    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (Network.IsNetworkAvailable())
                checkForNewAppVersion()
        }
    }

    override
    /**
     * The receiver is registered on each resume and paired with the unregister in onPause; a
     * registration failure is swallowed, and the check still runs.
     */
    fun onResume() {
        super.onResume()
        if (shouldCheckForAppVersion) {
            try {
        registerReceiver(networkReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        } catch (ex: Exception) {
            }
            checkForNewAppVersion()
        }
    }

    override
    /**
     * A failed unregister, such as when registration had failed in onResume, is swallowed.
     */
    fun onPause() {
        super.onPause()
        if (shouldCheckForAppVersion) {
            try {
                unregisterReceiver(networkReceiver)
            } catch (ex: Exception) {
            }
        }
    }

    override
    /**
     * Returning false leaves submission to SearchView's default handling; subclasses override it
     * to react.
     */
    fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override
    /**
     * Returning false leaves the change to SearchView's default handling; subclasses override it
     * to filter.
     */
    fun onQueryTextChange(newText: String): Boolean {
        return false
    }
}
