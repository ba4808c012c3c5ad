/*
 * Sends track and artist requests through one shared authorization network client. Each request
 * runs on an IO thread, and its result or error is handed to caller-supplied callbacks on the main
 * thread. Every subscription is kept in one CompositeDisposable, which is cleared when the
 * ViewModel is cleared, so callbacks for requests still pending at that point are not invoked.
 */
package com.miravo.cfr.activity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.LikeDislikeResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class BaseActivityViewModel(application: Application):AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Built once per ViewModel instance and shared by all three request methods.
     */
    private val authNetworkClient = NetworkClient.createAuthorizationClient(
            "https://api.radio-service.example/api/",
            application,
            null,
            null,
            "",
            false
    )

    fun likeDislikeTrack(trackId: String,
                reqData: HashMap<String, Any>,
                onSuccess: (response: LikeDislikeResponse) -> Unit,
                onError: (err: Throwable) -> Unit){
        // Nothing runs until subscribe below. The request executes on the IO scheduler, and
        // results are posted to the main thread so callbacks may touch UI.
        val observer = authNetworkClient.doLikeDislike(trackId, reqData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // Supplying an error consumer keeps failures from reaching RxJava's global error handler.
        compositeDisposable.add(observer.subscribe({
            onSuccess(it)
        }, {
            onError(it)
        }))
    }

    fun skipTrack(trackId: String,
                         reqData: HashMap<String, Any>,
                         onSuccess: (response: LikeDislikeResponse) -> Unit,
                         onError: (err: Throwable) -> Unit){
        // Same pattern as likeDislikeTrack, reusing its response type.
        val observer = authNetworkClient.doSkipTrack(trackId, reqData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        compositeDisposable.add(observer.subscribe({
            onSuccess(it)
        }, {
            onError(it)
        }))
    }

    fun followArtist(artistId: String,
                  reqData: HashMap<String, Any>,
                  onSuccess: (response: LikeDislikeResponse) -> Unit,
                  onError: (err: Throwable) -> Unit){
        val observer = authNetworkClient.doFollowArtist(artistId, reqData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        compositeDisposable.add(observer.subscribe({
            onSuccess(it)
        }, {
            onError(it)
        }))
    }


    override fun onCleared() {
        // Disposes every tracked request before the ViewModel is torn down.
        compositeDisposable.clear()
        super.onCleared()
    }

}
