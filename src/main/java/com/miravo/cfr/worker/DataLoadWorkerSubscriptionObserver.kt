/*
 * Connects subscription status callbacks to DataLoadWorker: on an update or an error, it clears
 * the handler's pending work, unregisters itself, seeds settings and completes
 * subscriptionDeferred.
 */
package com.miravo.cfr.worker

import android.os.Handler

import com.miravo.cfr.utility.billing.SubscriptionStatus

internal class DataLoadWorkerSubscriptionObserver(
    private val handler: Handler,
    private val worker: DataLoadWorker
) : SubscriptionStatus.Observer {
    override fun onSubscriptionUpdated() {
        // Passing null removes every pending callback and message on this handler, so nothing
        // queued there runs after a result arrives.
        handler.removeCallbacksAndMessages(null)
        SubscriptionStatus.unregisterObserver(this)
        worker.seedPreferencesAndSettings()
        worker.subscriptionDeferred.complete(Unit)
    }

    override fun onSubscriptionException(error: Throwable) {
        handler.removeCallbacksAndMessages(null)
        SubscriptionStatus.unregisterObserver(this)
        worker.seedPreferencesAndSettings()
        worker.subscriptionDeferred.complete(Unit)
    }
}
