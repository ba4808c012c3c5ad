/*
 * Runs predictive model and asset downloads on an IO thread and reports each outcome to the
 * caller's listener on the Android main thread. The two public model fetches differ only in
 * endpoint and share fetchPredictiveModel, while assets use their own pipeline with the same retry
 * policy. Every subscription is kept in one CompositeDisposable, and a shared PublishSubject can
 * stop pending retries, so clearAllRequests ends all in-flight work.
 */
package com.miravo.clip.mfcc.network

import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class NetworkController constructor(

    private val networkClient: NetworkClient

) {

    /**
     * Counts retries after the first attempt, so 2 gives up to three requests per fetch, one
     * second apart.
     */
    private val retryMax = 2
    private val compositeDisposable = CompositeDisposable()
    /**
     * Emits to end retry waits. A PublishSubject does not replay, so only subscriptions alive at
     * the moment of emission are stopped.
     */
    private val cancelRetrySubject = PublishSubject.create<Unit>()

    public fun fetchPredictiveModelTernary(
        listener: NetworkPredictiveModelInterface,
        modelType: ModelType,
        feedCode: String
    ) {
        this.fetchPredictiveModel(listener, NetworkConstants.predictiveModelTernaryEndpoint, modelType, feedCode)
    }

    public fun fetchPredictiveModelBinary(
        listener: NetworkPredictiveModelInterface,
        modelType: ModelType,
        feedCode: String
    ) {
        this.fetchPredictiveModel(listener, NetworkConstants.predictiveModelBinaryEndpoint, modelType, feedCode)
    }

    private fun fetchPredictiveModel(
        listener: NetworkPredictiveModelInterface, endpoint: String,
        modelType: ModelType,
        feedCode: String
    ) {
        // Each error is zipped with 1..retryMax+1. Errors 1 and 2 map to a one-second timer that
        // resubscribes, and the third pairs with 3 and is rethrown to onError. If
        // cancelRetrySubject fires first, the handler completes, so the chain completes without
        // calling either listener callback.
        val disposable = this.networkClient.getPredictiveModel(
            endpoint,
            feedCode,
            Preferences.GetAppAPIKey()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryWhen { errors ->
                errors
                    .zipWith(Observable.range(1, retryMax + 1), BiFunction { error: Throwable, retryCount: Int ->
                        if (retryCount < retryMax + 1) Observable.timer(1, TimeUnit.SECONDS)
                        else Observable.error(error)
                    })
                    .flatMap { it }
                    .takeUntil(cancelRetrySubject)
            }
            .subscribe({ response ->

                    val predictiveModel = response.body()

                    // Non-2xx replies arrive here, not in onError, because the call returns
                    // Response. Their body is null, so they are passed to the exception callback.
                    predictiveModel?.apply {
                        // A missing Last-Modified header gives null, which toString turns into the
                        // text "null".
                        this.lastModified = response.headers().get("last-modified").toString()
                        listener.onPredictiveModelResult(modelType, feedCode, this)
                    } ?: listener.onPredictiveModelResultException(
                        modelType,
                        feedCode,
                        IllegalStateException("HTTP " + response.code())
                    )

                },
                    { error ->
                        listener.onPredictiveModelResultException(modelType, feedCode, error)
                    })

        // The disposable is tracked here so that clearAllRequests can dispose this subscription.
        this.compositeDisposable.add(disposable)
    }

    public fun fetchPredictiveModelAsset(
        listener: NetworkPredictiveModelAssetInterface,
        url: String,
        modelType: ModelType,
        feedCode: String,
        filename: String
    ) {
        // Uses the same three-attempt retry as fetchPredictiveModel. Only transport errors are
        // retried, because non-2xx statuses arrive as a Response.
        val disposable = this.networkClient.getPredictiveModelAsset(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryWhen { errors ->
                errors
                    .zipWith(Observable.range(1, retryMax + 1), BiFunction { error: Throwable, retryCount: Int ->
                        if (retryCount < retryMax + 1) Observable.timer(1, TimeUnit.SECONDS)
                        else Observable.error(error)
                    })
                    .flatMap { it }
                    .takeUntil(cancelRetrySubject)
            }
            .subscribe({ response ->

                    val predictiveModelAssetPack = response.body()

                    predictiveModelAssetPack?.apply {
                        // The body's stream goes to Network.Fetch with the filename on the main
                        // thread, and only afterwards does the listener get the same body.
                        Network.Fetch(this.byteStream(), filename)
                        listener.onPredictiveModelAssetResult(modelType, feedCode, filename, this)
                    } ?: listener.onPredictiveModelAssetResultException(
                        modelType,
                        feedCode,
                        filename,
                        IllegalStateException("HTTP " + response.code())
                    )

                },
                    { error ->
                        listener.onPredictiveModelAssetResultException(
                            modelType,
                            feedCode,
                            filename,
                            error
                        )
                    })

        this.compositeDisposable.add(disposable)
    }

    private fun cancelAllRetries() {
        this.cancelRetrySubject.onNext(Unit)
    }

    public fun clearAllRequests() {
        // clear disposes the tracked requests but keeps the container usable for later fetches,
        // unlike dispose.
        this.compositeDisposable.clear()
        this.cancelAllRetries()
    }

}
