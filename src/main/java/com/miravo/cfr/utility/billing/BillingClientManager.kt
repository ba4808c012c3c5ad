/*
 * Keeps one Play Billing client for the whole process: it connects, loads subscription product
 * details, copies owned subscriptions into Preferences as JSON and tells registered observers. A
 * successful connection loads product details with refreshPurchases set to true, which then
 * queries owned purchases. Those purchases go through the same handler as live purchase updates.
 * That handler stores them, reloads product details without another purchase query, and notifies
 * observers. A failed setup or a lost connection rebuilds the client and reconnects after an
 * exponential backoff on the main looper, and cancelRetry clears that state.
 */
package com.miravo.cfr.utility.billing

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.miravo.cfr.R
import com.miravo.cfr.utility.AppPreferences
import com.miravo.clip.utility.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.pow

object BillingClientManager {
    /**
     * Replaced only when a details query returns OK with a non-null list, so a failed query keeps
     * the last good list; it is empty until the first success.
     */
    var productDetailsList: List<ProductDetails> = emptyList()

    private val observers = mutableListOf<Observer>()

    interface Observer {
        fun onPurchasesUpdated()
    }

    private const val MAX_RETRY_ATTEMPTS = 5

    /**
     * Counts reconnection attempts since the last cancelRetry and is the exponent for the backoff
     * delay.
     */
    private var retryAttempts = 0

    /**
     * Holds the handler of the pending reconnection so cancelRetry can remove its posted callback.
     */
    private var retryHandler: Handler? = null

    /**
     * Resolved on first access, which happens while the object initializes, because billingClient
     * is built at declaration.
     */
    private val context by lazy { Preferences.GetContext() }

    /**
     * Builds an unconnected client wired to the shared purchase listener, with pending one-time
     * purchases enabled.
     */
    private fun initializeNewBillingClient() = BillingClient.newBuilder(context)
        .setListener(purchaseUpdateListener)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        ).build()

    /**
     * Acts only when the client is disconnected or closed. A closed client is replaced with a new
     * instance, while a disconnected one is reconnected as is. Any pending retry is cleared first
     * so a scheduled reconnection does not run alongside this one.
     */
    fun startBillingClient() {
        val connectionState = billingClient.connectionState
        if (connectionState != BillingClient.ConnectionState.DISCONNECTED && connectionState != BillingClient.ConnectionState.CLOSED)
            return

        cancelRetry()

        if (connectionState == BillingClient.ConnectionState.CLOSED)
            billingClient = initializeNewBillingClient()

        connectBillingClient()
    }

    /**
     * Does nothing unless the client is connected or connecting. The retry is cancelled before
     * ending the connection so a queued reconnection cannot reopen it.
     */
    fun stopBillingClient() {
        val connectionState = billingClient.connectionState
        if (connectionState != BillingClient.ConnectionState.CONNECTED && connectionState != BillingClient.ConnectionState.CONNECTING)
            return

        cancelRetry()

        billingClient.endConnection()
    }

    /**
     * On OK it resets the retry state and loads products and then purchases. Any other setup
     * result, or a later disconnect, schedules a retry.
     */
    private fun connectBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    cancelRetry()

                    queryProductDetails(refreshPurchases = true)
                }
                else
                    retryConnection()
            }

            override fun onBillingServiceDisconnected() {
                retryConnection()
            }
        })
    }

    /**
     * The counter climbs from 1 to 5 and wraps to 0 on the next call. Delays therefore run about
     * 2, 4, 8, 16 and 32 s, then about 1 s, and the cycle repeats until a setup succeeds or
     * cancelRetry runs.
     */
    internal fun retryConnection() {
        if (retryAttempts < MAX_RETRY_ATTEMPTS)
            retryAttempts++
        else
            retryAttempts = 0

        // Each retry connects a newly built client rather than the one that failed.
        billingClient = initializeNewBillingClient()

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            {
                connectBillingClient()
            }, calculateBackoffDelay(
                retryAttempts
            )
        )

        retryHandler = handler
    }

    /**
     * Returns 2^attempt seconds plus 0 to 999 ms of random jitter; attempt 3 gives 8000 plus
     * jitter, so 8000 to 8999 ms.
     */
    private fun calculateBackoffDelay(attempt:Int): Long {
        return (2.0.pow(attempt)).toLong() * 1000 + (Math.random() * 1000).toLong()
    }

    /**
     * Removes every callback posted to the stored handler and resets the counter, so the next
     * failure starts again at about 2 s.
     */
    internal fun cancelRetry() {
        retryHandler?.removeCallbacksAndMessages(null)
        retryHandler = null

        retryAttempts = 0
    }

    /**
     * Runs on the main dispatcher and requests every SKU from Preferences as a subscription, with
     * only the query itself moved to IO.
     */
    internal fun queryProductDetails(refreshPurchases:Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            val productIds = Preferences.GetPurchaseSKUList()

            val products = productIds.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            }

            val params = QueryProductDetailsParams.newBuilder()
            params.setProductList(products)

            // leverage queryProductDetails Kotlin extension function
            val productDetailsResult = withContext(Dispatchers.IO) {
                billingClient.queryProductDetails(params.build())
            }

            // On a non-OK result or a null list the previous productDetailsList is kept.
            if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Process product details
                productDetailsResult.productDetailsList?.let {
                    productDetailsList = it
                }
            }

            // Runs whether or not the details query succeeded.
            if (refreshPurchases)
                refreshPurchases()
        }
    }

    /**
     * On OK, owned subscriptions are sent through purchaseUpdateListener as if they were a live
     * update, so storage and observer notification are shared. Any other result is dropped without
     * an error dialog or observer call.
     */
    fun refreshPurchases() {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build()
        ) { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                purchaseUpdateListener.onPurchasesUpdated(
                    billingResult, purchasesList
                )
        }
    }

    fun initiatePurchaseFlow(activity:Activity, productDetails: ProductDetails) {
        // Only the first subscription offer's token is used.
        val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken
        val productDetailsParamsList = listOf(
            offerToken?.let {
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken) // To get an offer token, call ProductDetails.subscriptionOfferDetails()
                    // for a list of offers that are available to the user
                    .build()
            }
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Launch the billing flow
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)

        // Only the launch result is checked here; the purchase outcome arrives later through
        // purchaseUpdateListener.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
            onError(billingResult)
    }

    /**
     * Must be declared before billingClient, whose initializer reads it.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult: BillingResult, executablePurchases: MutableList<Purchase>? ->
        onPurchasesUpdated(billingResult, executablePurchases)
    }

    // Declared after the context delegate and the purchase listener, which it needs to be built
    private var billingClient = initializeNewBillingClient()

    /**
     * On OK, the stored purchases are overwritten with {"purchases":[...]} holding each purchase's
     * original JSON. A null or empty list stores an empty array, which clears earlier entries.
     * Observers are notified on both the success and error paths.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchaseList = JSONArray()

            // Handle the purchases
            purchases?.forEach { purchase ->
                // Store each purchase's original JSON
                val purchaseObject = JSONObject(purchase.originalJson)
                purchaseList.put(purchaseObject)
            }

            Preferences.SetPurchases(JSONObject().put("purchases", purchaseList).toString())

            // Passing false stops a loop of refreshPurchases, this handler and queryProductDetails
            // calling each other again.
            queryProductDetails(refreshPurchases = false)
        }
        else
            onError(billingResult)

        notifyObservers()
    }

    /**
     * Shows a dialog only when debug is enabled. Response codes not listed below fall through to
     * the generic message.
     */
    private fun onError(billingResult:BillingResult) {
        if (!AppPreferences.debugEnabled)
            return

        val alert =
            AlertDialog.Builder(context).create()

        alert.setMessage(
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    "Feature Not Supported"
                }

                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    "Service Disconnected" // -1
                }

                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    "Purchased Item Already Owned"
                }

                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                    "Purchased Item Not Owned"
                }

                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                    "Item Unavailable For Purchase"
                }

                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                    "Purchase Billing Currently Unavailable" // 3
                }

                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    "Purchase Service Currently Unavailable"
                }

                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    "Purchase Cancelled"
                }

                BillingClient.BillingResponseCode.NETWORK_ERROR -> {
                    "A Network Error Has Occurred"
                }

                else -> "A Purchase Error Has Occurred"
            }
        )

        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { _, _ ->
            alert.dismiss()
        }

        alert.setOnCancelListener {
            alert.dismiss()
        }

        alert.show()

        // The message view is looked up after show. If none has this id the lookup returns null
        // and centering is skipped.
        val message =
            alert.findViewById<TextView>(R.id.message)
        message?.gravity = Gravity.CENTER
    }

    fun registerObserver(observer: Observer) {
        // Duplicates are detected by equals, so each observer is notified at most once per update.
        if (!observers.contains(observer))
            observers.add(observer)
    }

    fun unregisterObserver(observer: Observer) {
        observers.remove(observer)
    }

    private fun notifyObservers() {
        // Observers are called in registration order, synchronously on whatever thread delivered
        // the update.
        observers.forEach { updateObserver ->
            updateObserver.onPurchasesUpdated()
        }
    }
}
