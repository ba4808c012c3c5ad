/*
 * Runs a one-shot background load that authenticates the device, registers with Firebase and then
 * refreshes local catalogs, audio and settings. Each step starts through a controller, adapter or
 * library call, and its callback signals the end of the step by completing a CompletableDeferred;
 * the suspending refresh methods await that deferred, so the coroutine waits for callback-driven
 * work. doWork runs device auth and then Firebase registration, and either one can fail the
 * worker, before it hands a coroutine scope to doWorkAwaitAll. Most failure callbacks complete the
 * same deferred as success does, so a failed catalog call ends its step without failing the
 * worker. Room deletes run as RxJava subscriptions held in one shared CompositeDisposable, which
 * is disposed when doWork ends.
 */
package com.miravo.cfr.worker

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.miravo.cfr.R
import com.miravo.cfr.adapter.FireBaseAdapter
import com.miravo.cfr.adapter.IFireBaseModelCallback
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.AssetLoader
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.analytics.UserSessionManager
import com.miravo.cfr.utility.billing.BillingClientManager
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.DatabaseController
import com.miravo.cfr.utility.database.DatabaseInterface
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkChannelsInterface
import com.miravo.cfr.utility.network.interfaces.NetworkDiscoverArtistInterface
import com.miravo.cfr.utility.network.interfaces.NetworkHeroCardsInterface
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastBlacklistInterface
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastCatalogInterface
import com.miravo.cfr.utility.network.interfaces.NetworkStationInterface
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.miravo.cfr.utility.network.responses.DeviceAuthResponse
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.clip.audio.CoverContentSessionManager
import com.miravo.clip.audio.DJAudio
import com.miravo.clip.audio.IDJAudioCallback
import com.miravo.clip.audio.ISecureAudioCallback
import com.miravo.clip.audio.SecureAudio
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Preferences
import com.miravo.clip.utility.remote.unsolicited.topics.TopicUpdate
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Implements the callback interfaces of every loader it drives, so each network, database, audio
 * and Firebase result comes back to this instance and completes the matching deferred field.
 */
class DataLoadWorker(
    appContext: Context,
    workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams),
    IFireBaseModelCallback,
    NetworkHeroCardsInterface,
    IDJAudioCallback,
    ISecureAudioCallback,
    NetworkDiscoverArtistInterface,
    NetworkStationInterface,
    DatabaseInterface,
    NetworkPodcastBlacklistInterface,
    NetworkPodcastCatalogInterface,
    NetworkChannelsInterface {

    /**
     * Holds every Rx subscription started by this worker (device auth and the DB deletes), so one
     * dispose in doWork's finally block covers them all.
     */
    private val compositeDisposable = CompositeDisposable()
    private val context = applicationContext
    /**
     * Completed only by onRegistered; doWork treats false as a terminal failure. Like every
     * CompletableDeferred here, a second complete call returns false and leaves the first value in
     * place.
     */
    private val firebaseDeferred = CompletableDeferred<Boolean>()

    /**
     * One deferred per load step. Each is completed from that step's success or failure callback,
     * and the matching refresh method suspends on it, so a step that never calls back keeps its
     * refresh method suspended.
     */
    private val heroCardsDeferred = CompletableDeferred<Unit>()
    private val djAudiosDeferred = CompletableDeferred<Unit>()
    private val mixerAudioDeferred = CompletableDeferred<Unit>()
    private val stationsDeferred = CompletableDeferred<Unit>()
    /**
     * Internal rather than private, so code outside this class in the module can also complete or
     * await it.
     */
    internal val podcastsDeferred = CompletableDeferred<Unit>()
    private val podcastBlacklistDeferred = CompletableDeferred<Unit>()
    private val musicChannelsDeferred = CompletableDeferred<Unit>()
    internal val subscriptionDeferred = CompletableDeferred<Unit>()
    /**
     * Carries the device-auth outcome. True means a fresh token was stored or a saved token exists
     * to fall back on; false fails the worker before Firebase is touched.
     */
    private val deviceAuthDeferred = CompletableDeferred<Boolean>()

    /**
     * Lazy, so each client is built only on first use and then reused for the worker's lifetime.
     * The clients differ only in base URL and the final flag passed to create.
     */
    private val catalogNetworkClient: NetworkClient by lazy {
        NetworkClient.create(
            NetworkConstants.heroCardsBaseUrl,
            context,
            null,
            null,
            context.getResources().getString(R.string.app_api_version),
            false)
    }

    private val baseNetworkClient: NetworkClient by lazy {
        NetworkClient.create(
            NetworkConstants.baseUrl,
            context,
            null,
            null,
            context.getResources().getString(R.string.app_api_version),
            true)
    }

    private val baseVodacastNetworkClient: NetworkClient by lazy {
        NetworkClient.create(
            "https://storage.example/catalog/",
            context,
            null,
            null,
            context.getResources().getString(R.string.app_api_version),
            true)
    }

    private val baseDiscovrNetworkClient: NetworkClient by lazy {
        NetworkClient.create(
            "https://auth.example/api/",
            context,
            null,
            null,
            context.getResources().getString(R.string.app_api_version),
            false)
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            Timber.tag("DWManager").d("DataLoadWorker started")

            // Runs on the main thread and finishes before any preference or session work starts.
            withContext(Dispatchers.Main) {
                doWorkNoOpFirst()
            }

            try {
                // Clears the voice-over event and session id, so nothing from an earlier run
                // carries into the new analytics session started below.
                Preferences.SetVoiceOverEventPlaying(null)
                Preferences.ClearSessionId()

                // initialize this for Analytics
                UserSessionManager.initializeSession()

                // clear out sessions that are too old before starting a new session
                CoverContentSessionManager.clearOldSessions(3)
                // Runs after clearOldSessions(3), so pruning acts only on sessions that existed
                // before this one.
                CoverContentSessionManager.startNewSession();

                // Device auth goes first: the worker fails if no token could be fetched
                // and there is no saved token to fall back to.
                callDeviceAuthApi()
                // Suspends until one of the three branches in callDeviceAuthApi completes the
                // deferred: success, error callback, or synchronous exception.
                if (!deviceAuthDeferred.await()) {
                    Timber.tag("DWManager").d("DataLoadWorker failed: Device Auth failed")
                    return@withContext Result.failure()
                }

                // register Firebase
                val fireBaseAdapter = FireBaseAdapter(this@DataLoadWorker)
                // register reports back through onRegistered, which completes firebaseDeferred;
                // the await below depends on that callback arriving.
                fireBaseAdapter.register()

                // Firebase registration is terminal: if it fails, the worker fails.
                if (!firebaseDeferred.await()) {
                    Timber.tag("DWManager").d("DataLoadWorker failed: Firebase registration failed")
                    return@withContext Result.failure()
                }

                // load the remaining data concurrently and wait for all of it
                coroutineScope {
                    // coroutineScope returns only when every child launched in this scope has
                    // finished. An exception from a child cancels its siblings and is rethrown
                    // here, where the catch below turns it into Result.failure.
                    doWorkAwaitAll(this)
                }

                Timber.tag("DWManager").d("DataLoadWorker finished. Success: true")
                withContext(Dispatchers.Main) {
                    doWorkNoOpSecond()
                }
                Result.success()
            } catch (e: Exception) {
                // this is for handling when something has gone wrong outside the ordinary
                // restricted steps
                Timber.tag("DWManager").e(e, "DataLoadWorker failed with exception")
                Result.failure()
            } finally {
                // Runs on every exit path, including the two early failure returns, and cancels
                // any Rx subscription still pending at that moment.
                compositeDisposable.dispose()
            }
        }
    }

    /**
     * On success the analytics event model is flushed before the deferred is completed, so doWork
     * resumes only after the flush call has returned.
     */
    override fun onRegistered(success: Boolean) {
        if (success) {
            EventManager.getEventModel().flush(false)
            firebaseDeferred.complete(true)
        } else {
            firebaseDeferred.complete(false)
        }
    }

    // --- Subscription ---

    // Waits for the subscription status, or at most 5 seconds, then seeds the skip settings.
    internal suspend fun registerSubscription() {
        // The handler is bound to the main looper, so the delayed block below runs on the main
        // thread whichever thread called this method.
        val handler = Handler(Looper.getMainLooper())
        val observer = DataLoadWorkerSubscriptionObserver(handler, this)
        SubscriptionStatus.registerObserver(observer)
        BillingClientManager.startBillingClient()
        // After 5000 ms the observer is unregistered and the settings are seeded with whatever
        // subscription status is known by then.
        handler.postDelayed({
            // Clears every other callback or message still queued on this handler, so nothing
            // posted through it runs after the timeout.
            handler.removeCallbacksAndMessages(null)
            SubscriptionStatus.unregisterObserver(observer)
            seedPreferencesAndSettings()
            // If the deferred was already completed, this call returns false and changes nothing;
            // the await below will already have returned.
            subscriptionDeferred.complete(Unit)
        }, 5000L)
        subscriptionDeferred.await()
    }

    /**
     * Both seeds read the current SubscriptionStatus, so calling this before the billing status
     * arrives seeds from the status known at that moment.
     */
    internal fun seedPreferencesAndSettings() {
        seedSkipCommercials()
        seedSkipTalk()
    }

    /**
     * Traced: no stored value stores canSkipCommercials(). Stored true with no skip entitlement
     * and no trial in progress is reset to false. Stored false is always left unchanged.
     */
    private fun seedSkipCommercials() {
        val skipCommercials = Preferences.GetSkipCommercialsGlobally()
        if (skipCommercials == null) {
            Preferences.SetSkipCommercialsGlobally(SubscriptionStatus.canSkipCommercials())
            return
        }
        if (skipCommercials && !SubscriptionStatus.canSkipCommercials() && !SubscriptionStatus.isTrialInProgress()) {
            Preferences.SetSkipCommercialsGlobally(false)
        }
    }

    /**
     * Traced: no stored value stores false, whatever the subscription. Stored true is reset to
     * false when canSkipCommercials() and isTrialInProgress() are both false; otherwise it is
     * kept.
     */
    private fun seedSkipTalk() {
        val skipTalk = Preferences.GetSkipTalkGlobally()
        if (skipTalk == null) {
            Preferences.SetSkipTalkGlobally(false)
            return
        }
        if (skipTalk && !SubscriptionStatus.canSkipCommercials() && !SubscriptionStatus.isTrialInProgress()) {
            Preferences.SetSkipTalkGlobally(false)
        }
    }

    /**
     * Closes the two-stage station load. After the bundled write (stationsBundled true), the flag
     * is cleared and the network pull starts; after the network write (flag false), the stations
     * step ends. For example, bundled write → onDBComplete → network pull → write → onDBComplete →
     * stationsDeferred completed.
     */
    override fun onDBComplete() {
        if (stationsBundled) {
            stationsBundled = false
            refreshNetworkStations()
        } else {
            stationsDeferred.complete(Unit)
        }
    }

    // --- Stations ---

    internal suspend fun refreshStations() {
        // Before onboarding is completed, bundled stations are written first and the network list
        // follows from onDBComplete; after onboarding, only the network list is loaded.
        if (AppPreferences.GetOnboardingCompleted()) {
            refreshNetworkStations()
        } else {
            refreshBundledStations()
        }
        // The stations step ends only when this deferred completes: after the network write
        // finishes, on an empty answer, or on a network error.
        stationsDeferred.await()
    }

    private fun refreshNetworkStations() {
        NetworkController(baseNetworkClient)
            .pullListOfStations(this, context.getResources().getString(R.string.app_city))
    }

    /**
     * A non-empty answer is written to the DB, and the stations step then ends in onDBComplete
     * instead of here.
     */
    override fun onStationsResult(stationsJSONString: String) {
        if (stationsJSONString.isNotEmpty()) {
            DatabaseController(this, context).writeStationsToDB(stationsJSONString, true)
        } else {
            // No write starts, so nothing else would end the stations step.
            stationsDeferred.complete(Unit)
        }
    }
    /**
     * A network error ends the stations step without writing anything, so stations already in the
     * DB stay as they were.
     */
    override fun onStationsException(error: Throwable) {
        stationsDeferred.complete(Unit)
    }

    // Falls back to network stations when the bundled asset is missing or empty.
    private fun refreshBundledStations() {
        // Any exception from reading the asset is treated like an empty asset, which sends the
        // load to the network instead.
        try {
            val bundledJson = General.LoadJSONAsset("stations.json")
            onBundledStationsResult(bundledJson)
        } catch (e: Exception) {
            onBundledStationsResult(null)
        }
    }

    // Track whether the current station load came from bundled assets so the
    // network stations are loaded once the DB write completes.
    private var stationsBundled = false

    /**
     * Set to true only when bundled JSON is actually written, so onDBComplete knows it must still
     * fetch the network list. A null or empty string skips the write and goes straight to the
     * network.
     */
    private fun onBundledStationsResult(jsonString: String?) {
        if (!jsonString.isNullOrEmpty()) {
            stationsBundled = true
            DatabaseController(this, context).writeStationsToDB(jsonString, false)
        } else {
            refreshNetworkStations()
        }
    }

    override fun onDiscoveredResult(response: DiscoverArtistResponse.Response) {
        // no-op: interface callback required by NetworkDiscoverArtistInterface.
        // Not used by DataLoadWorker.
    }

    override fun onDiscoverException(error: Throwable) {
        // no-op: interface callback required by NetworkDiscoverArtistInterface.
        // Not used by DataLoadWorker.
    }

    /**
     * Suspends until onDJAudiosRefreshed is called; no timeout is applied here.
     */
    internal suspend fun refreshDJAudio() {
        DJAudio.RefreshAudios(this)
        djAudiosDeferred.await()
    }

    override fun onDJAudiosRefreshed() {
        djAudiosDeferred.complete(Unit)
    }

    /**
     * Waits for no callback: the mixer step counts as done as soon as initialize and preload
     * return, so any loading they continue in the background is not awaited.
     */
    internal suspend fun refreshMixerAudio() {
        val secureAudio = SecureAudio()
        secureAudio.initialize(context.getResources().getString(R.string.app_city), this)
        secureAudio.preload(context.getResources().getString(R.string.app_city))
        mixerAudioDeferred.complete(Unit)
    }

    override fun onSecureAudioNext(topicUpdate: TopicUpdate?) {
        // no-op: interface callback required by ISecureAudioCallback.
        // Not used by DataLoadWorker.
    }

    override fun onSecureAudioHasContent() {
        // no-op: interface callback required by ISecureAudioCallback.
        // Not used by DataLoadWorker.
    }

    override fun onSecureAudioLostContent() {
        // no-op: interface callback required by ISecureAudioCallback.
        // Not used by DataLoadWorker.
    }

    /**
     * Ends through onComplete or onFailed, which both complete heroCardsDeferred.
     */
    internal suspend fun refreshHeroCards() {
        NetworkController(catalogNetworkClient).pullListOfHeroCards(this)
        heroCardsDeferred.await()
    }

    /**
     * The home response is saved only on success; the next line ends the step after the save call
     * returns.
     */
    override fun onComplete(heroCardList: DynamicHomeScreenResponse.HomeResponse) {
        // the dynamic home response is stored as a JSON string
        val tempString = AssetLoader().convertDynamicHomeToString(heroCardList)
        AppPreferences.saveDynamicHomeStr(tempString)

        heroCardsDeferred.complete(Unit)
    }

    /**
     * On failure the previously saved home string is left untouched.
     */
    override fun onFailed(error: Throwable) {
        heroCardsDeferred.complete(Unit)
    }

    // --- Podcasts ---

    // Loads the podcast blacklist and the podcast catalog in parallel.
    internal suspend fun refreshPodcasts() {
        // Both children run concurrently, and coroutineScope returns only after both finish. The
        // catalog branch suspends on podcastsDeferred, which ends through onComplete or
        // onPodcastCatalogCallFailed, because the bundled path also finishes with a network
        // catalog call.
        coroutineScope {
            val blacklist = async { refreshPodcastsBlacklistTask() }
            val catalog = async {
                if (AppPreferences.GetOnboardingCompleted()) {
                    refreshNetworkPodcasts()
                } else {
                    refreshBundledPodcasts()
                }
                podcastsDeferred.await()
            }
            blacklist.await()
            catalog.await()
        }
    }

    /**
     * Ends through onBlacklistComplete or onBlacklistFailed.
     */
    internal suspend fun refreshPodcastBlacklist() {
        NetworkController(baseVodacastNetworkClient).getPodcastBlacklist(this)
        podcastBlacklistDeferred.await()
    }

    /**
     * The deletes are only started here, so the step is marked done before they finish; they keep
     * running on the IO scheduler until doWork disposes them.
     */
    override fun onBlacklistComplete(blacklistIds: List<String>) {
        deleteBlacklistedPodcastItems(blacklistIds)
        podcastBlacklistDeferred.complete(Unit)
    }

    override fun onBlacklistFailed(error: Throwable) {
        podcastBlacklistDeferred.complete(Unit)
    }

    // Removes the blacklisted podcasts and their episodes from the DB.
    private fun deleteBlacklistedPodcastItems(blacklistIds: List<String>) {
        // Both deletes run independently on the IO scheduler with no order between them. An empty
        // id list is passed to both DAO calls as is, and errors are only logged.
        val episodeDao = AppDatabase.getDatabase(context).episodeDao()
        val podcastDao = AppDatabase.getDatabase(context).podcastDao()
        compositeDisposable.add(
            episodeDao.deleteEpisodesByPodcastIds(blacklistIds)
                .subscribeOn(Schedulers.io())
                .subscribe({}, { Timber.d("Error: ${it.localizedMessage}") })
        )
        compositeDisposable.add(
            podcastDao.deletePodcastsByIds(blacklistIds)
                .subscribeOn(Schedulers.io())
                .subscribe({}, { Timber.d("Error: ${it.localizedMessage}") })
        )
    }

    /**
     * Builds a new client on every call rather than reusing a lazy one, so a call from the bundled
     * path and one from the network path each get their own client.
     */
    internal fun refreshNetworkPodcasts() {
        val client = NetworkClient.create(
            "https://content.example/content/",
            context,
            null,
            null,
            context.getResources().getString(R.string.app_api_version),
            true)
        NetworkController(client).getPodcastCatalog("1", "3", this)
    }

    /**
     * The whole response is serialized to JSON and replaces any catalog stored earlier, including
     * the bundled one.
     */
    override fun onComplete(response: PodcastResponse.InitialResponse) {
        AppPreferences.SetPodcastCatalog(Gson().toJson(response))
        podcastsDeferred.complete(Unit)
    }

    override fun onPodcastCatalogCallFailed(error: Throwable) {
        podcastsDeferred.complete(Unit)
    }

    // Stores the bundled catalog first, then loads the catalog from the network.
    internal fun refreshBundledPodcasts() {
        // The asset is read on a plain new thread, so the caller does not block on it; a read
        // failure becomes null instead of propagating.
        Thread {
            val podcasts = try {
                General.LoadJSONAsset("podcasts.json", false)
            } catch (e: Exception) {
                null
            }
            onBundledPodcastsResult(podcasts)
        }.start()
    }

    /**
     * A null from a failed read is stored as is, and the network call follows in every case, so
     * the catalog step always ends through the network callbacks.
     */
    private fun onBundledPodcastsResult(podcasts: String?) {
        AppPreferences.SetPodcastCatalog(podcasts)
        refreshNetworkPodcasts()
    }

    // --- NetworkChannelsInterface ---

    internal suspend fun refreshMusicChannels() {
        // Ends through onChannelsResult or onChannelsException, which both complete
        // musicChannelsDeferred.
        NetworkController(baseNetworkClient).getChannels(this)
        musicChannelsDeferred.await()
    }

    /**
     * Filtering traced: an unpublished on-demand channel is dropped with all its shows, a
     * published one keeps only its published shows, and unpublished broadcast entries are dropped.
     * The DB reconcile and the stored catalog both use this same filtered result.
     */
    override fun onChannelsResult(channels: ChannelsResponse.Channels) {
        try {
            // Filter out unpublished on-demand and broadcast channels and shows before
            // persisting, unless the app was installed from Firebase.
            val persisted = if (AppPreferences.isAppInstalledFromFirebase()) {
                channels
            } else {
                filterChannels(channels)
            }
            //The server is the authoritative source for the Channels catalog.
            reconcileDBChannels(persisted)

            val appPreferences = AppPreferences

            val gson = Gson()
            appPreferences.SetChannelsCatalog(gson.toJson(persisted))
        } catch (ex: Exception) {
            // ignored; the channels step is completed below either way
        }

        // Reached even when filtering, reconciling or storing threw, so the channels step ends
        // whatever happened above. The DB deletes started by the reconcile keep running after
        // this.
        musicChannelsDeferred.complete(Unit)
    }

    override fun onChannelsException(error: Throwable) {
        //don't fail the load if Channels API fails
        musicChannelsDeferred.complete(Unit)
    }

    // Removes unpublished on-demand channels + their shows, and unpublished broadcast shows.
    private fun filterChannels(channels: ChannelsResponse.Channels): ChannelsResponse.Channels =
        channels.copy(
            onDemandChannels = filterOnDemandChannels(channels.onDemandChannels),
            broadcastChannels = filterBroadcastShows(channels.broadcastChannels)
        )

    /**
     * Example: a published channel with shows [A published, B unpublished] comes back as a copy
     * holding only A; an unpublished channel is removed before its shows are looked at.
     */
    private fun filterOnDemandChannels(
        onDemandChannels: List<ChannelsResponse.OnDemandChannel>
    ): List<ChannelsResponse.OnDemandChannel> =
        onDemandChannels
            .filter { it.published }
            .map { channel ->
                channel.copy(
                    shows = channel.shows.filter { it.published }
                )
            }

    private fun filterBroadcastShows(
        broadcastShows: List<ChannelsResponse.BroadcastShow>
    ): List<ChannelsResponse.BroadcastShow> =
        broadcastShows.filter { it.published }

    // Brings all three local channel tables back in sync with the filtered server response.
    private fun reconcileDBChannels(channels: ChannelsResponse.Channels) {
        // Each call starts its own Rx subscription and returns at once, so the three reconciles
        // run concurrently with no order between them.
        deleteStaleOnDemandChannels(channels)
        deleteStaleOnDemandEpisodes(channels)
        deleteStaleBroadcastChannels(channels)
    }

    // For any DB On-Demand channel whose ID is no longer in the server response, delete it.
    private fun deleteStaleOnDemandChannels(channels: ChannelsResponse.Channels) {
        // Example: DB rows with channel ids a, b, c and a server list with a and c lead to only b
        // being deleted. An empty server list deletes every stored on-demand channel.
        val onDemandDao = AppDatabase.getDatabase(context).channelOnDemandDao()
        // firstOrError takes a single snapshot, so the deletes below don't re-trigger this subscription
        compositeDisposable.add(
            onDemandDao.getAllOnDemands()
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .subscribe { existingOnDemands ->
                    existingOnDemands
                        .filterNot { existing ->
                            channels.onDemandChannels.map { it.id }.contains(existing.channelId)
                        }
                        .forEach { stale ->
                            compositeDisposable.add(
                                onDemandDao.deleteOnDemand(stale)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                        { }, { Timber.d("Error: ${it.localizedMessage}") }
                                    )
                            )
                        }
                }
        )
    }

    // Delete episodes whose ID is not among the IDs of the shows in the server response.
    private fun deleteStaleOnDemandEpisodes(channels: ChannelsResponse.Channels) {
        val episodeDao = AppDatabase.getDatabase(context).channelOnDemandEpisodeDao()
        compositeDisposable.add(
            episodeDao.getAllOnDemandEpisodes()
                .subscribeOn(Schedulers.io())
                .subscribe { dbEpisodes ->
                    val validShowIds = channels.onDemandChannels
                        .flatMap { it.shows }
                        .map { it.id }
                        .toSet()
                    val staleEpisodes = dbEpisodes
                        .filterNot { validShowIds.contains(it.id) }
                    if (staleEpisodes.isNotEmpty()) {
                        staleEpisodes.forEach { stale ->
                            compositeDisposable.add(
                                episodeDao.deleteOnDemandEpisode(stale)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe({}, { Timber.d("Error: ${it.localizedMessage}") })
                            )
                        }
                    }
                }
        )
    }

    // for any DB Broadcast channel whose id is no longer in the server response
    private fun deleteStaleBroadcastChannels(channels: ChannelsResponse.Channels) {
        // Same snapshot-and-delete pattern as the on-demand channels, matched on channelId against
        // the server's broadcast ids; an empty server list deletes every stored broadcast row.
        val broadcastDao = AppDatabase.getDatabase(context).channelBroadcastDao()
        compositeDisposable.add(
                broadcastDao.getAllBroadcasts()
                    .firstOrError()
                    .subscribeOn(Schedulers.io())
                    .subscribe { existingShows ->
                        existingShows
                            .filterNot { existing ->
                                channels.broadcastChannels.map { it.id }.contains(existing.channelId)
                            }
                            .forEach { stale ->
                                compositeDisposable.add(
                                    broadcastDao.deleteBroadcast(stale)
                                        .subscribeOn(Schedulers.io())
                                        .subscribe({}, { Timber.d("Error: ${it.localizedMessage}") })
                                )
                            }
                    }
        )
    }

    /**
     * The saved token is read before the request, so every fallback branch below decides from the
     * state at the start and not from what this call stores.
     */
    private fun callDeviceAuthApi() {
        // Check if we have a cached/pre-stored token FIRST
        val existingToken = AppPreferences.getLoginToken()
        // An empty string counts the same as no token, so an empty saved value cannot rescue a
        // failed request.
        val hasExistingToken = !existingToken.isNullOrEmpty()

        try {
            // Get required parameters
            val deviceId = Preferences.GetDeviceId()

            val platform = "android"
            val model = "Android"
            // The platform API level as digits; for example API level 34 is sent as "34".
            val osVerison = Build.VERSION.SDK_INT.toString()
            val appVersion = getAppVersion()

            val deviceAuthObservable = baseDiscovrNetworkClient.deviceAuth(platform, deviceId, model, osVerison, appVersion)

            compositeDisposable.add(
                deviceAuthObservable
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response: DeviceAuthResponse ->
                            // Handle successful response
                            if (response.status && response.data != null) {
                                // Stores the new token and sets isExistingUser to the inverse of
                                // the response's isNewUser flag, then lets doWork continue.
                                val token = response.data.token
                                Timber.tag("DataLoadWorker").d("Storing token")
                                AppPreferences.setLoginToken(token)
                                AppPreferences.isExistingUser = !response.data.isNewUser
                                deviceAuthDeferred.complete(true)
                            } else {
                                Timber.tag("DataLoadWorker").d("Can't store token: %s", response.message ?: "Unknown error")
                                // Use existing token if available, otherwise fail the worker
                                if (hasExistingToken) {
                                    Timber.tag("DataLoadWorker").d("Using existing saved token")
                                    deviceAuthDeferred.complete(true)
                                } else {
                                    deviceAuthDeferred.complete(false)
                                }
                            }
                        },
                        { error ->
                            // Handle error
                            Timber.tag("DataLoadWorker").e(error, "Error fetching token")
                            // Use existing token if available when API fails
                            if (hasExistingToken) {
                                Timber.tag("DataLoadWorker").d("Using existing saved token after API error")
                                deviceAuthDeferred.complete(true)
                            } else {
                                // If we couldn't call the API and have no cached token, fail the worker
                                deviceAuthDeferred.complete(false)
                            }
                        }
                    )
            )

        } catch (e: Exception) {
            // Covers exceptions thrown while building or subscribing to the request, before any
            // callback can run; the same saved-token fallback decides the result.
            Timber.tag("DataLoadWorker").e(e, "Exception fetching token")
            // Use existing token if available when exception occurs
            if (hasExistingToken) {
                deviceAuthDeferred.complete(true)
            } else {
                // If we couldn't call the API and have no cached token, fail the worker
                deviceAuthDeferred.complete(false)
            }
        }
    }

    /**
     * Returns the package versionName, or "unknown" when versionName is null or the package lookup
     * throws.
     */
    private fun getAppVersion(): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

}
