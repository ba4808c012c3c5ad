/*
 * Runs the audio list request on the IO scheduler and delivers the result to a listener on the
 * main thread. A failed request is retried by subscribing again.
 */
package com.miravo.clip.audio.network

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NetworkController(val networkClient: NetworkClient) {

    private var disposable: Disposable? = null
    /**
     * retryCount is shared by every call on this instance. With retryMax 2, a request is tried up
     * to three times before onDJAudiosException fires.
     */
    var retryCount = 0
    var retryMax = 2

    fun pullListOfDJAudios(listener: NetworkDJAudiosInterface) {
        disposable = networkClient.getDJAudios()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->

                    listener.onDJAudiosResult(response)

                },
                { throwable ->

                    if (retryCount < retryMax) {
                        retryCount++
                        pullListOfDJAudios(listener)
                    } else {
                        listener.onDJAudiosException(throwable)
                    }

                })
    }

    fun destroyConnection() {
        // Each retry replaces disposable, so this disposes only the latest subscription.
        disposable?.dispose()
    }

}
