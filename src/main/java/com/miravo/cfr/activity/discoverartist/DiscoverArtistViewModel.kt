/*
 * Runs two kinds of server calls for the artist-discovery screen: loading a page of artists and
 * sending a follow or unfollow for one artist. Each call runs on the IO scheduler and delivers on
 * the main thread. A success goes into its result LiveData and a failure into a separate error
 * LiveData, so observers watch both members of each pair. Every subscription is kept in one
 * CompositeDisposable, which onCleared empties so no callback lands after the ViewModel is gone.
 */
package com.miravo.cfr.activity.discoverartist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.DiscoverArtistsListResponse
import com.miravo.cfr.utility.network.responses.LikeDislikeResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DiscoverArtistViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds every request subscription so onCleared can cancel all in-flight calls at once.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * One client serves both calls for this ViewModel's whole lifetime; the arguments after the
     * base URL and context are passed as they stand.
     */
    private val authNetworkClient = NetworkClient.createAuthorizationClient(
        "https://api.service.example/api/",
        application,
        null,
        null,
        "",
        false
    )

    /**
     * Each state is a pair: a private mutable holder written only by the subscribe callbacks, and
     * a read-only view for observers.
     */
    private val _discoverArtists = MutableLiveData<DiscoverArtistsListResponse>()
    val discoverArtists: LiveData<DiscoverArtistsListResponse> = _discoverArtists

    private val _discoverArtistsError = MutableLiveData<Throwable>()
    val discoverArtistsError: LiveData<Throwable> = _discoverArtistsError

    private val _followArtistResult = MutableLiveData<LikeDislikeResponse>()
    val followArtistResult: LiveData<LikeDislikeResponse> = _followArtistResult

    private val _followArtistError = MutableLiveData<Throwable>()
    val followArtistError: LiveData<Throwable> = _followArtistError

    /**
     * Note the order: reactionType is passed first and page second. Each call adds a new
     * subscription, so overlapping pages all post, and the one that arrives last is the value
     * observers keep.
     */
    fun fetchDiscoverArtists(page: Int, reactionType: Int) {
        compositeDisposable.add(
            authNetworkClient.getDiscoverArtistsList(reactionType, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> _discoverArtists.value = response },
                    { error -> _discoverArtistsError.value = error }
                )
        )
    }

    /**
     * The request body is a one-key map; for example, followStatus = 1 sends {"followStatus": 1}.
     */
    fun followArtist(artistId: String, followStatus: Int) {
        val jsonObject = HashMap<String, Any>()
        jsonObject["followStatus"] = followStatus

        compositeDisposable.add(
            authNetworkClient.doFollowArtist(artistId, jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> _followArtistResult.value = response },
                    { error -> _followArtistError.value = error }
                )
        )
    }

    /**
     * clear() disposes the pending calls before the base class finishes its own cleanup.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
