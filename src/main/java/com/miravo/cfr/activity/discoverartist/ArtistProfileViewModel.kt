/*
 * Loads an artist's profile, track list and status and sends a follow-status change, each as a
 * separate network call whose outcome lands in its own result or error LiveData. All four methods
 * share one pattern: call the client, run on the IO scheduler, deliver on the main thread, then
 * record the subscription in a shared CompositeDisposable. The methods are independent of each
 * other, so a screen can issue them in any order or in parallel for the same artistId. onCleared
 * disposes whatever is still pending so no LiveData is written after the ViewModel is cleared.
 */
package com.miravo.cfr.activity.discoverartist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.ArtistProfileResponse
import com.miravo.cfr.utility.network.responses.ArtistStatusResponse
import com.miravo.cfr.utility.network.responses.ArtistTrackResponse
import com.miravo.cfr.utility.network.responses.LikeDislikeResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ArtistProfileViewModel(application: Application) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Built eagerly during construction rather than on first call, so the client exists even if no
     * request is ever made.
     */
    private val networkClient = NetworkClient.createAuthorizationClient(
        "https://api.service-host.example/api/",
        application,
        null,
        null,
        "",
        false
    )

    private val _artistProfile = MutableLiveData<ArtistProfileResponse>()
    val artistProfile: LiveData<ArtistProfileResponse> = _artistProfile

    private val _artistProfileError = MutableLiveData<Throwable>()
    val artistProfileError: LiveData<Throwable> = _artistProfileError

    private val _artistTrackList = MutableLiveData<ArtistTrackResponse>()
    val artistTrackList: LiveData<ArtistTrackResponse> = _artistTrackList

    private val _artistTrackListError = MutableLiveData<Throwable>()
    val artistTrackListError: LiveData<Throwable> = _artistTrackListError

    private val _artistStatus = MutableLiveData<ArtistStatusResponse>()
    val artistStatus: LiveData<ArtistStatusResponse> = _artistStatus

    private val _artistStatusError = MutableLiveData<Throwable>()
    val artistStatusError: LiveData<Throwable> = _artistStatusError

    /**
     * Holds the reply to whichever followArtist call completed most recently; quick repeated calls
     * can complete out of order.
     */
    private val _followArtistResult = MutableLiveData<LikeDislikeResponse>()
    val followArtistResult: LiveData<LikeDislikeResponse> = _followArtistResult

    private val _followArtistError = MutableLiveData<Throwable>()
    val followArtistError: LiveData<Throwable> = _followArtistError

    /**
     * Calls for different artists can overlap, and artistProfile keeps whichever response finishes
     * last, not necessarily the one requested last.
     */
    fun loadArtistProfile(artistId: String) {
        val disposable = networkClient.getArtistProfile(artistId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> _artistProfile.value = result },
                { error -> _artistProfileError.value = error }
            )
        compositeDisposable.add(disposable)
    }

    fun loadArtistTrackList(artistId: String) {
        val disposable = networkClient.getArtistTrackList(artistId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> _artistTrackList.value = result },
                { error -> _artistTrackListError.value = error }
            )
        compositeDisposable.add(disposable)
    }

    fun loadArtistStatus(artistId: String) {
        val disposable = networkClient.getArtistStatus(artistId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> _artistStatus.value = result },
                { error -> _artistStatusError.value = error }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Wraps followStatus in a one-entry map keyed followStatus; for example followStatus = 1 sends
     * {followStatus=1} together with the artistId. The value is passed through unchanged, with no
     * range check here.
     */
    fun followArtist(artistId: String, followStatus: Int) {
        val params = hashMapOf<String, Any>(
            "followStatus" to followStatus
        )
        val disposable = networkClient.doFollowArtist(artistId, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> _followArtistResult.value = result },
                { error -> _followArtistError.value = error }
            )
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        // Disposing here stops pending profile, track, status and follow calls from posting
        // results after the screen is gone.
        compositeDisposable.clear()
        super.onCleared()
    }
}
