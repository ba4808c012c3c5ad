/*
 * Keeps the app's current subscription state in one singleton and answers entitlement questions
 * from it. On first access it restores the last server response, stored as JSON in preferences,
 * and registers with BillingClientManager. Each purchase update then either sends the stored
 * purchases for receipt verification or asks the server for the current status. Both requests end
 * in processSubscriptionState, which caches the new state, sends analytics events when the status
 * code changes and then notifies registered observers. Network errors reach observers through
 * onSubscriptionException instead.
 */
package com.miravo.cfr.utility.billing

import android.content.Context
import com.android.billingclient.api.ProductDetails
import com.miravo.cfr.R
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.NetworkController
import com.miravo.cfr.utility.network.interfaces.NetworkSubscription
import com.miravo.cfr.utility.network.responses.Subscription
import com.miravo.clip.utility.Preferences
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

object SubscriptionStatus {

    private const val REGISTRATION_STATUS_ACCOUNT = -1  // Unused
    private const val REGISTRATION_STATUS_CONFIRMED = 0

    private const val REGISTRATION_STATUS_CODE_CANCELLED = "CANCELLED"
    private const val REGISTRATION_STATUS_CODE_EXPIRED = "EXPIRED"
    private const val REGISTRATION_STATUS_CODE_LIFETIME = "LIFETIME"
    private const val REGISTRATION_STATUS_CODE_PAUSED = "PAUSED"
    private const val REGISTRATION_STATUS_CODE_PAUSE_SCHEDULED = "PAUSE_SCHEDULED"
    private const val REGISTRATION_STATUS_CODE_SUBSCRIBED = "SUBSCRIBED"
    private const val REGISTRATION_STATUS_CODE_SUBSCRIPTION_OFFER = "SUBSCRIPTION_OFFER"
    private const val REGISTRATION_STATUS_CODE_SUBSCRIPTION_REQUIRED = "SUBSCRIPTION_REQUIRED"
    private const val REGISTRATION_STATUS_CODE_TRIAL_IN_PROGRESS = "IN_PROGRESS"

    private const val REGISTRATION_STATUS_CODE_UNKNOWN = "UNKNOWN"

    /**
     * Null until a cached or server state is available; the status getters below supply defaults
     * while it is null.
     */
    private var subscriptionState: Subscription.State? = null

    private val context: Context by lazy { Preferences.GetContext() }

    /**
     * Created on first request and shared by every NetworkController built in this object.
     */
    private val baseNetworkClient by lazy {
        NetworkClient.create(
            NetworkConstants.baseUrl,
            context,
            null,
            null,
            context.getString(R.string.app_api_version),
            true
        )
    }

    private val observers = mutableListOf<Observer>()

    /**
     * The cache is restored before the billing observer is registered, so the first server result
     * is compared with the last known status code rather than treated as unknown.
     */
    init {
        loadCachedSubscriptionState()
        registerBillingClientManagerObserver()
    }

    /**
     * Debug mode overrides everything, and a paused code is checked before the other cases. For
     * example, a PAUSED user whose LifetimeUser preference is set still gets false.
     */
    fun subscribed(): Boolean {
        return if (AppPreferences.debugEnabled) {
            true
        } else if (isPaused()) {
            false
        } else isSubscribed() || isLifetime() || isOffered()
    }

    /**
     * Needs both a numeric status of 0 and one of the three codes. With no state, status defaults
     * to 0 but the code defaults to IN_PROGRESS, so this returns false.
     */
    fun isSubscribed(): Boolean = status == REGISTRATION_STATUS_CONFIRMED &&
            isStatus(
                REGISTRATION_STATUS_CODE_SUBSCRIBED,
                REGISTRATION_STATUS_CODE_PAUSE_SCHEDULED,
                REGISTRATION_STATUS_CODE_CANCELLED
            )

    fun isPaused(): Boolean = isStatus(REGISTRATION_STATUS_CODE_PAUSED)

    /**
     * True from either the server code or the local preference flag, so it can hold without any
     * server state.
     */
    fun isLifetime(): Boolean = isStatus(REGISTRATION_STATUS_CODE_LIFETIME) || AppPreferences.LifetimeUser()

    fun isTrialInProgress(): Boolean = isStatus(REGISTRATION_STATUS_CODE_TRIAL_IN_PROGRESS)

    fun isOffered(): Boolean = isStatus(REGISTRATION_STATUS_CODE_SUBSCRIPTION_OFFER)

    fun isSubscriptionRequired(): Boolean =
        isStatus(REGISTRATION_STATUS_CODE_SUBSCRIPTION_REQUIRED, REGISTRATION_STATUS_CODE_EXPIRED)

    /**
     * Falls back to the first stored purchase SKU when the subscription has no product id.
     */
    fun getProductDetails(): ProductDetails? {
        // Returns null when neither id exists or when BillingClientManager has no product with
        // that id loaded.
        val productId = subscriptionState?.subscription?.product_id
            ?: Preferences.GetPurchaseSKUList()?.firstOrNull()
        return productId?.let { id -> BillingClientManager.productDetailsList.find { it.productId == id } }
    }

    fun getDescription(): String? = subscriptionState?.description

    fun getTitle(): String? = subscriptionState?.title

    fun getMessage(): String? = subscriptionState?.message

    fun getButtonText(): String? = subscriptionState?.button_text

    /**
     * The server sends this count as text; a missing or non-numeric value gives 0.
     */
    fun getOfferPresentationCount(): Int = subscriptionState?.offer_presentation_count?.toIntOrNull() ?: 0

    /**
     * Will be 0 if no subscription expiry is known.
     */
    fun getDaysLeftInTrial(): Int {
        // expires_at is treated as epoch seconds and compared with the current time in seconds.
        val secondsLeft = subscriptionState?.subscription?.expires_at
            ?.minus(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) ?: return 0
        // Whole days only, by truncation: 277200 seconds (3 days 5 hours) gives 3, and a past
        // expiry gives a negative number that is clamped to 0.
        return TimeUnit.SECONDS.toDays(secondsLeft).toInt().coerceAtLeast(0)
    }

    /**
     * Defaults to confirmed (0) when no state is cached.
     */
    private val status get() = subscriptionState?.status ?: REGISTRATION_STATUS_CONFIRMED

    /**
     * Spaces become underscores, so "PAUSE SCHEDULED" matches PAUSE_SCHEDULED. With no state, the
     * code reads as a trial in progress.
     */
    private val statusCode get() = subscriptionState?.status_code?.replace(" ", "_")
        ?: REGISTRATION_STATUS_CODE_TRIAL_IN_PROGRESS

    private val isSubscriptionStatusReady get() = subscriptionState != null

    /**
     * Exact, case-sensitive match against any of the given codes.
     */
    private fun isStatus(vararg statusCodes: String) = statusCodes.contains(statusCode)
    /**
     * Returns true regardless of subscription state or debug mode.
     */
    fun canSkipCommercials(): Boolean {
        return true
    }

    /**
     * Results and errors take the same paths as in refreshSubscriptionStatus.
     */
    private fun verifySubscriptionReceipt(purchases: String) {
        NetworkController(baseNetworkClient).verifySubscriptionReceipt(object : NetworkSubscription {
            override fun onSubscriptionResult(state: Subscription.State) {
                processSubscriptionState(state)
            }

            override fun onSubscriptionException(error: Throwable) {
                notifyObservers(error)
            }
        }, "false", purchases)
    }

    private fun refreshSubscriptionStatus() {
        NetworkController(baseNetworkClient).getSubscriptionStatus(object : NetworkSubscription {
            override fun onSubscriptionResult(state: Subscription.State) {
                processSubscriptionState(state)
            }

            override fun onSubscriptionException(error: Throwable) {
                notifyObservers(error)
            }
        }, "false")
    }

    private fun processSubscriptionState(state: Subscription.State) {
        // Read before caching because statusCode reads the field that setCachedSubscriptionState
        // replaces. With no earlier state, UNKNOWN makes the first result count as a change.
        val oldStatusCode = if (isSubscriptionStatusReady) statusCode else REGISTRATION_STATUS_CODE_UNKNOWN

        setCachedSubscriptionState(state)

        if (isSubscriptionStatusReady && statusCode != oldStatusCode) {
            //Report status changed event
            EventManager.getEventModel().eventSubscriptionStatusChanged()
            // CANCELLED, PAUSE_SCHEDULED and IN_PROGRESS get only the generic change event above.
            when (statusCode) {
                REGISTRATION_STATUS_CODE_PAUSED -> {
                    EventManager.getEventModel().eventSubscriptionStatusChangedNotSubscribed()
                }
                REGISTRATION_STATUS_CODE_SUBSCRIBED -> {
                    EventManager.getEventModel().eventSubscriptionStatusChangedSubscribed()
                }
                REGISTRATION_STATUS_CODE_EXPIRED -> {
                    EventManager.getEventModel().eventSubscriptionStatusChangedNotSubscribed()
                }
                REGISTRATION_STATUS_CODE_SUBSCRIPTION_REQUIRED -> {
                    EventManager.getEventModel().eventSubscriptionStatusChangedNotSubscribed()
                }
                REGISTRATION_STATUS_CODE_SUBSCRIPTION_OFFER -> {
                    EventManager.getEventModel().eventSubscriptionStatusChangedNotSubscribed()
                }
                REGISTRATION_STATUS_CODE_LIFETIME -> {
                    EventManager.getEventModel().eventSubscriptionStatusChangedSubscribed()
                }
            }

            // The trial end time is recorded only on the move from IN_PROGRESS to
            // SUBSCRIPTION_REQUIRED; a move to EXPIRED does not record it.
            if (oldStatusCode == REGISTRATION_STATUS_CODE_TRIAL_IN_PROGRESS && statusCode == REGISTRATION_STATUS_CODE_SUBSCRIPTION_REQUIRED) {
                Preferences.SetSubscriptionTrialEndedMillis()
            }
        }

        // Observers are notified after every server result, even when the status code is
        // unchanged.
        notifyObservers()
    }

    private fun loadCachedSubscriptionState() {
        // Stays null when nothing has been stored yet.
        subscriptionState = Preferences.GetSubscriptionStatus()?.let { Gson().fromJson(it, Subscription.State::class.java) }
    }

    private fun setCachedSubscriptionState(state: Subscription.State) {
        subscriptionState = state
        // Stored as JSON so that loadCachedSubscriptionState can restore it on the next start.
        Preferences.SetSubscriptionStatus(Gson().toJson(state))
    }

    private fun registerBillingClientManagerObserver() {
        BillingClientManager.registerObserver(object : BillingClientManager.Observer {
            override fun onPurchasesUpdated() {
                // Verification runs only when the stored purchases string is non-empty and
                // contains no "[]". Otherwise takeIf yields null and the elvis branch refreshes
                // the status instead.
                Preferences.GetPurchases().takeIf { !it.isNullOrEmpty() && !it.contains("[]") }?.let { pending ->
                    verifySubscriptionReceipt(pending)
                } ?: refreshSubscriptionStatus()
            }
        })
    }

    /**
     * Duplicate registrations are ignored, so each observer is called once per notification.
     */
    fun registerObserver(observer: Observer) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun unregisterObserver(observer: Observer) {
        observers.remove(observer)
    }

    /**
     * A null error means a successful update; each observer receives one of the two callbacks.
     */
    private fun notifyObservers(error: Throwable? = null) {
        observers.forEach { observer ->
            if (error != null) {
                observer.onSubscriptionException(error)
            } else {
                observer.onSubscriptionUpdated()
            }
        }
    }

    interface Observer {
        fun onSubscriptionUpdated()
        fun onSubscriptionException(error: Throwable)
    }
}
