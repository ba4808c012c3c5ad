/*
 * Loads pages of reactions for the recent-tracks list with a fixed like status. The request runs
 * off the main thread, and each response or error is posted to its own LiveData for the screen to
 * observe. Subscriptions live in a CompositeDisposable that is emptied when the ViewModel is
 * cleared.
 */
package com.miravo.cfr.activity.discovrtrack

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.ReactionResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RecentDiscovrTracksViewModel(application: Application) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()
    /**
     * A separate client instance from the one in the liked-tracks ViewModel, built with the same
     * arguments.
     */
    private val networkClient = NetworkClient.createAuthorizationClient(
        "https://api.service.example/api/",
        application,
        null,
        null,
        "",
        false
    )

    /**
     * Holds only the latest page, so an observer that wants a growing list must add each page to
     * it.
     */
    private val _reactionList = MutableLiveData<ReactionResponse>()
    val reactionList: LiveData<ReactionResponse> = _reactionList

    private val _reactionListError = MutableLiveData<Throwable>()
    val reactionListError: LiveData<Throwable> = _reactionListError

    /**
     * likeStatus is fixed at 0 for every page. Results arrive on the main thread, and
     * overlapping pages post in arrival order.
     */
    fun fetchReactionList(page: Int) {
        // An error goes to its own LiveData and leaves the last successful reactionList value in
        // place.
        compositeDisposable.add(
            networkClient.getReactionList(page, likeStatus = 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> _reactionList.value = response },
                    { error -> _reactionListError.value = error }
                )
        )
    }

    /**
     * Disposing here means a page still loading when the screen closes never reaches its
     * callbacks.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
