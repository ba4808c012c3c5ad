/*
 * Delivers a Subscription.State result, or the Throwable that prevented one.
 */
package com.miravo.cfr.utility.network.interfaces

import com.miravo.cfr.utility.network.responses.Subscription

interface NetworkSubscription {
    fun onSubscriptionResult(state: Subscription.State)
    fun onSubscriptionException(error: Throwable)
}
