package com.miravo.cfr.newUI.contests.rewards

import android.os.Looper
import android.provider.Settings
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.android.billingclient.api.ProductDetails
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.utility.billing.SubscriptionStatus
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.clip.mfcc.PredictiveModelManager
import com.miravo.clip.mfcc.network.NetworkClient as PredictiveNetworkClient
import com.miravo.clip.mfcc.network.NetworkConstants as PredictiveNetworkConstants
import com.miravo.clip.mfcc.network.NetworkController as PredictiveNetworkController
import com.miravo.clip.utility.Preferences
import com.miravo.stubs.BackendStub
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/** The stand-in, the main screen and the store's answers for the rewards, subscription and mixer tests. */
object StandIn {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts the stand-in on a copy of stubs/data changed by [edit] and points the app at it. */
    fun start(edit: (Path) -> Unit = {}): BackendStub {
        val data = Files.createTempDirectory("stand-in")
        Paths.get("stubs/data").toFile().copyRecursively(data.toFile(), overwrite = true)
        edit(data)
        val stub = BackendStub(0, data)
        System.setProperty(NetworkConstants.BACKEND_PROPERTY, stub.baseUrl())
        // These singletons build their client once per process and one test process runs many
        // stand-ins, so each test gives them a client for its own.
        for (owner in listOf(RewardsStatus::class.java, SubscriptionStatus::class.java)) {
            replaceLazy(owner, "baseNetworkClient", NetworkClient.create(stub.baseUrl(), app, null, null, app.getString(R.string.app_api_version), true))
        }
        // So does the stream classifier's model manager: without its model a station skipping ads never plays its stream again.
        val predictive = PredictiveNetworkClient.create(PredictiveNetworkConstants.predictiveModelBaseUrl, app)
        replaceLazy(PredictiveModelManager::class.java, "networkClient", predictive)
        replaceLazy(PredictiveModelManager::class.java, "networkController", PredictiveNetworkController(predictive))
        return stub
    }

    /** Sets [owner]'s static `by lazy` property [name] to [value]. */
    private fun replaceLazy(owner: Class<*>, name: String, value: Any) {
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        Class.forName(owner.name, true, owner.classLoader)
        val field = owner.getDeclaredField("$name\$delegate")
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), lazyOf(value))
    }

    fun device(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    fun launchMain(): ActivityController<MainActivity> {
        WorkManager.initialize(app, Configuration.Builder().build())
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun close(main: ActivityController<MainActivity>?, stub: BackendStub) {
        runCatching { main?.pause()?.stop()?.destroy() }
        RewardsStatus.stop()
        stub.close()
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper [step] at a time (20 ms apart) until [condition] holds, for 15 s at most. */
    fun waitFor(what: String, step: Duration = Duration.ofMillis(100), condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Sends [method] [path] to the stand-in as [device] and returns the answer's body. */
    fun call(stub: BackendStub, path: String, device: String, method: String = "GET"): String {
        val connection = URL(stub.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("device-id", device)
        return connection.inputStream.reader().readText()
    }

    fun optedIn(stub: BackendStub, device: String) =
        JSONObject(call(stub, "rewards/status", device)).getJSONObject("programs").getBoolean("opted_in")

    /**
     * What the store would list for [productId]: the store is not here, so only a test builds one.
     * It lets a purchase be attempted; it pays nothing.
     */
    fun product(productId: String): ProductDetails = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
        .apply { isAccessible = true }
        .newInstance("""{"productId":"$productId","type":"subs","title":"Premium","name":"Premium","description":"No ads",
            "skuDetailsToken":"token","subscriptionOfferDetails":[{"basePlanId":"monthly","offerIdToken":"offer","offerTags":[],
            "pricingPhases":[{"formattedPrice":"$4.99","priceAmountMicros":4990000,"priceCurrencyCode":"USD","billingPeriod":"P1M",
            "billingCycleCount":0,"recurrenceMode":1}]}]}""")

    /** Caches [statusJson] as the subscription state the backend last answered and lets SubscriptionStatus read it. */
    fun subscriptionState(statusJson: String) {
        Preferences.SetSubscriptionStatus(statusJson)
        SubscriptionStatus::class.java.getDeclaredMethod("loadCachedSubscriptionState").apply { isAccessible = true }.invoke(SubscriptionStatus)
    }
}
