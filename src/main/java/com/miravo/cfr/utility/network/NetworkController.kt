/*
 * Runs requests from NetworkClient on the RxJava IO scheduler and hands each result to a listener
 * on the Android main thread. Almost every request method follows one pattern: store the new
 * subscription in the shared disposable field, pass a success to the listener, and on error call
 * itself again until the shared retryCount reaches retryMax, then pass the last error to the
 * listener. Most success paths and every final failure path end in destroyConnection, which
 * disposes whatever subscription is stored at that moment. The token method is the exception: it
 * has no listener and no retry, and writes its result to AppPreferences.
 */
package com.miravo.cfr.utility.network

import android.os.Build

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.network.interfaces.NetworkChannelsInterface
import com.miravo.cfr.utility.network.interfaces.NetworkCountryCodeInterface
import com.miravo.cfr.utility.network.interfaces.NetworkDiscoverArtistInterface
import com.miravo.cfr.utility.network.interfaces.NetworkHeroCardsInterface
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastBlacklistInterface
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastCatalogInterface
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastEpisodesInterface
import com.miravo.cfr.utility.network.interfaces.NetworkPodcastQueryInterface
import com.miravo.cfr.utility.network.interfaces.NetworkStationInterface
import com.miravo.cfr.utility.network.interfaces.NetworkSubscription
import com.miravo.cfr.utility.network.interfaces.NetworkZipCodeInterface
import com.miravo.cfr.utility.network.interfaces.RewardsStatusInterface
import com.miravo.cfr.utility.network.interfaces.TSLInterface
import com.miravo.cfr.utility.network.responses.RewardsUnregisterInterface
import com.miravo.clip.utility.Preferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * One instance holds a single subscription reference and a single retry counter, so requests
 * started on the same instance share both.
 */
class NetworkController(private val networkClient: NetworkClient) {
    /**
     * Holds only the most recently started subscription; each request and each retry replaces it,
     * and destroyConnection acts on whichever one is stored when it runs.
     */
    private var disposable: Disposable? = null
    /**
     * Shared by every request method and incremented once per retry; nothing in this class sets it
     * back to zero, so its value carries over between requests made through the same instance.
     */
    var retryCount: Int = 0
    /**
     * With the default of 2 and a counter starting at 0, a failing request is tried three times:
     * the first two errors raise the counter from 0 to 1 and from 1 to 2, and on the third error 2
     * < 2 is false, so the failure callback runs.
     */
    var retryMax: Int = 2

    fun pullListOfHeroCards(listener: NetworkHeroCardsInterface){
        // The locale is fixed to "en-us", while the API key and device id are read from
        // Preferences on every attempt, so a retry picks up any value that changed in between.
        disposable = networkClient.getHeroCards(Preferences.GetAppAPIKey(), "en-us", Preferences.GetDeviceId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // observeOn above makes this callback, and every listener callback in this class,
                // run on the Android main thread.
                listener.onComplete(it)
                destroyConnection()
            }, {
                // A retry is a fresh call of this same method, which reassigns disposable to a new
                // subscription, so a later destroyConnection acts on the retry rather than on the
                // failed attempt.
                if (retryCount < retryMax) {
                    retryCount++
                    pullListOfHeroCards(listener)
                } else {
                    // Reached only once the counter has reached retryMax; the throwable passed on
                    // is the error from the last attempt, not the first.
                    listener.onFailed(it)
                    destroyConnection()
                }
            })
    }

    fun pullListOfStations(listener: NetworkStationInterface, stationsKey: String) {
        // stationsKey comes first, ahead of the API key, locale and device id that every backend
        // call here sends.
        disposable = networkClient.getStations(stationsKey, Preferences.GetAppAPIKey(), "en-us", Preferences.GetDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The response body is read in full with string(), which can consume an OkHttp
                    // body only once, and is handed over unparsed as text.
                    listener.onStationsResult(it.string())
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        pullListOfStations(listener, stationsKey)
                    } else {
                        listener.onStationsException(it)
                        destroyConnection()
                    }
                })
    }

    /**
     * Store any received user lat/long and use it to get a new API token
     */
    fun storeLatLongAndFetchNewToken(latitude: String, longitude: String, appVersion: String) {
        // With no listener and no retry, the only results of this call are the values written to
        // AppPreferences and the log lines; version carries the device's Android SDK level, while
        // appVersion comes from the caller.
        disposable = networkClient.deviceAuth(
                accountType = "android",
                deviceId = Preferences.GetDeviceId(),
                latitude = latitude,
                longitude = longitude,
                version = Build.VERSION.SDK_INT.toString(),
                appVersion = appVersion,
                platform = "Android"

        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ deviceAuthResponse ->
                    if (deviceAuthResponse.status && deviceAuthResponse.data != null) {
                        Timber.tag("NetworkController").d("Storing token: %s", deviceAuthResponse.data.token)
                        // The token is stored only when status is true and data is present; if
                        // either check fails, the previously stored token stays as it was.
                        AppPreferences.setLoginToken(deviceAuthResponse.data.token)
                        // Inverts the flag from the response, so a response that marks a new user
                        // sets isExistingUser to false.
                        AppPreferences.isExistingUser = !deviceAuthResponse.data.isNewUser
                    } else {
                        // A null message from the server is logged as "Unknown error".
                        Timber.tag("SplashActivity").d("Can't store token: %s", deviceAuthResponse.message ?: "Unknown error")
                    }
                    destroyConnection()
                }) { e ->
                    Timber.tag("SplashActivity").e(e, "Error fetching token")
                    // A transport or parsing error is only logged, and with no retry for this call
                    // the stored token remains unchanged.
                    destroyConnection()
                }
    }

    fun getDiscoveredArtists(listener: NetworkDiscoverArtistInterface, stationsKey: String) {
        // Sends the same three shared values as the other backend calls; stationsKey takes no part
        // in this request and is only passed along again on a retry.
        disposable = networkClient.getDiscoverArtists(Preferences.GetAppAPIKey(), "en-us", Preferences.GetDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onDiscoveredResult(it)
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        getDiscoveredArtists(listener, stationsKey)
                    } else {
                        listener.onDiscoverException(it)
                        destroyConnection()
                    }
                })
    }

    fun getChannels(listener: NetworkChannelsInterface) {
        disposable = networkClient.getChannels(Preferences.GetAppAPIKey(), "en-us", Preferences.GetDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onChannelsResult(it)
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        getChannels(listener)
                    } else {
                        listener.onChannelsException(it)
                        destroyConnection()
                    }
                })
    }

    fun validateZipCode(zipcode: String, listener: NetworkZipCodeInterface){
        // The zipcode string is sent exactly as given, and the answer comes back in the response
        // object handed to onComplete.
        disposable = networkClient.validateZipCode(zipcode, Preferences.GetAppAPIKey(), "en-us", Preferences.GetDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onComplete(it)
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        validateZipCode(zipcode, listener)
                    } else {
                        listener.onFailed(it)
                        destroyConnection()
                    }
                })
    }

    fun getPodcastCatalog(sectionId: String, depth: String, listener: NetworkPodcastCatalogInterface){
        // This request carries no locale or device id, only the section, the depth and a fixed key
        // literal.
        disposable = networkClient.getPodcastCatalog(sectionId, depth, "YOUR_GOOGLE_API_KEY")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onComplete(it)
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        getPodcastCatalog(sectionId, depth, listener)
                    } else {
                        listener.onPodcastCatalogCallFailed(it)
                        destroyConnection()
                    }
                })
    }

    fun getPodcastEpisodes(url: String, listener: NetworkPodcastEpisodesInterface) {
        // The caller-supplied url is the only argument, and each retry reuses the same url.
        disposable = networkClient.getPodcastEpisodes(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onComplete(it)
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        getPodcastEpisodes(url, listener)
                    } else {
                        listener.onError(it)
                        destroyConnection()
                    }
                })
    }

    fun getPodcastBlacklist(listener: NetworkPodcastBlacklistInterface) {
        // The path argument is a fixed relative string, so every call requests the same resource.
        disposable = networkClient.getPodcastBlacklist("utils/discovery_ids_blacklist.txt")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responseBody ->
                    val blacklist = responseBody.string().lines().filter { it.isNotBlank() }
                    // The body is split with lines(), which handles \n, \r\n and \r endings, and
                    // blank or whitespace-only lines are dropped; a body of "a\n\n  \nb\n" reaches
                    // the listener as ["a", "b"].
                    listener.onBlacklistComplete(blacklist)
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        getPodcastBlacklist(listener)
                    } else {
                        listener.onBlacklistFailed(it)
                        destroyConnection()
                    }
                })
    }

    fun searchForPodcasts(query: String, listener: NetworkPodcastQueryInterface) {
        // Only term is passed, by name, so any other parameters of searchPodcastsFromItunes take
        // whatever defaults NetworkClient declares.
        disposable = networkClient.searchPodcastsFromItunes(term = query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onComplete(it)
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        searchForPodcasts(query, listener)
                    } else {
                        listener.onError(it)
                        destroyConnection()
                    }
                })
    }

    fun searchServerForPodcasts(itunesIds: List<String>, listener: NetworkPodcastQueryInterface) {
        val payload = JsonObject()
        // Gson turns the list into a JSON array, so ["123", "456"] becomes
        // {"itunes_ids":["123","456"]}, and an empty list sends an empty array.
        payload.add("itunes_ids", Gson().toJsonTree(itunesIds))
        disposable = networkClient.searchPodcastsFromServer(payload, "YOUR_GOOGLE_API_KEY")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Results go to onServerCallComplete rather than onComplete, so a listener
                    // shared with searchForPodcasts can tell the two responses apart.
                    listener.onServerCallComplete(it)
                }, {
                    // A retry rebuilds the payload from the same itunesIds list, because the
                    // method calls itself with the original arguments.
                    if (retryCount < retryMax) {
                        retryCount++
                        searchServerForPodcasts(itunesIds, listener)
                    } else {
                        listener.onError(it)
                        destroyConnection()
                    }
                })
    }

    fun getCountryCode(listener: NetworkCountryCodeInterface, lat: String, lon: String) {
        // Latitude and longitude are sent as strings, formatted exactly as the caller provides
        // them.
        disposable = networkClient.getCountryCode(lat, lon,"YOUR_GEOCODE_API_KEY")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only address.countryCode from the response reaches the listener; the rest of
                    // the response is discarded.
                    listener.onCountryCodeCallComplete(it.address.countryCode)
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        getCountryCode(listener, lat, lon)
                    } else {
                        listener.onFailed(it)
                        destroyConnection()
                    }
                })
    }

    fun verifySubscriptionReceipt(listener: NetworkSubscription, lifetimeUser: String, payload: String) {
        // Parsing runs before the request and outside the Rx chain, so malformed JSON or a payload
        // that is not a JSON object throws to the caller instead of reaching
        // onSubscriptionException, and each retry parses the same string again.
        val jsonObject = JsonParser.parseString(payload).asJsonObject
        // lifetimeUser is forwarded unchanged, together with the API key and the device id.
        disposable = networkClient.verifySubscriptionReceipt(jsonObject, Preferences.GetAppAPIKey(), lifetimeUser, Preferences.GetDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onSubscriptionResult(it)
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        verifySubscriptionReceipt(listener, lifetimeUser, payload)
                    } else {
                        listener.onSubscriptionException(it)
                        destroyConnection()
                    }
                })
    }

    fun getSubscriptionStatus(listener: NetworkSubscription, lifetimeUser: String) {
        disposable = networkClient.getSubscriptionStatus(Preferences.GetAppAPIKey(), lifetimeUser, Preferences.GetDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Uses the same callbacks as verifySubscriptionReceipt, so a listener
                    // registered for both requests cannot tell from the callback which one
                    // produced a result.
                    listener.onSubscriptionResult(it)
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        getSubscriptionStatus(listener, lifetimeUser)
                    } else {
                        listener.onSubscriptionException(it)
                        destroyConnection()
                    }
                })
        }

    fun getRewardsStatus(listener: RewardsStatusInterface) {
        disposable = networkClient.getRewardsStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The response object goes to the listener as is, while the register and
                // unregister calls below pass raw body text instead.
                listener.onRewardsStatusResult(it)
                destroyConnection()
            }, {
                if (retryCount < retryMax) {
                    retryCount++
                    getRewardsStatus(listener)
                } else {
                    listener.onRewardsStatusException(it)
                    destroyConnection()
                }
            })
    }

    fun registerRewards(listener: RewardsRegisterInterface) {
        disposable = networkClient.registerRewards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Like unregisterRewards and postTSL, this reads the body into a string and
                    // passes it on without interpreting it.
                    listener.onRewardsRegisteredResult(it.string())
                    destroyConnection()
                }, {
                    if (retryCount < retryMax) {
                        retryCount++
                        registerRewards(listener)
                    } else {
                        listener.onRewardsRegisteredException(it)
                        destroyConnection()
                    }
                })
    }

    fun unregisterRewards(listener: RewardsUnregisterInterface) {
        disposable = networkClient.unregisterRewards()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listener.onRewardsUnregisteredResult(it.string())
                destroyConnection()
            }, {
                if (retryCount < retryMax) {
                    retryCount++
                    unregisterRewards(listener)
                } else {
                    listener.onRewardsUnregisteredException(it)
                    destroyConnection()
                }
            })
    }

    fun postTSL(listener: TSLInterface, payload: JsonObject) {
        // A retry resends the same JsonObject instance, so any change the caller makes to it
        // before a retry starts is included in that retry.
        disposable = networkClient.postTSL(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listener.onTSLResult(it.string())
                destroyConnection()
            }, {
                if (retryCount < retryMax) {
                    retryCount++
                    postTSL(listener, payload)
                } else {
                    listener.onTSLException(it)
                    destroyConnection()
                }
            })
}

    /**
     * Can be called repeatedly or before any request: the safe call does nothing while no
     * subscription is stored, and disposing an RxJava subscription that is already disposed has no
     * effect.
     */
    fun destroyConnection() {
        // Disposing a request that is still in flight stops delivery, so its listener then gets
        // neither a result nor an error callback.
        disposable?.dispose()
    }
}
