package com.weltaren.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.weltaren.backend.EventsBackend
import com.weltaren.sdk.data.DataStorePreference
import com.weltaren.sdk.data.network.Repository
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The Robolectric host that the tests and the example run the SDK in: the stub back end, a device
 * with a validated cellular network, memory and a battery, and the process state reset.
 */
class SdkTestHost : AutoCloseable {
    /**
     * Each host has its own back end, which close shuts down.
     */
    val backend = EventsBackend()
    val app: Application = RuntimeEnvironment.getApplication()

    init {
        // Points every Repository post at this back end, because the base URL is read on each
        // request.
        System.setProperty(Repository.BASE_URL_PROPERTY, backend.baseUrl)
        // WorkManager's CONNECTED constraint needs a validated network on API 26 and up.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // The cellular transport makes getNetworkInfo report "cellular", which InitTest expects.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // This operator name is what events carry as network_carrier.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("Weltaren Mobile")
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        // Sticky, so a reader that registers later still gets this level of 80 on a scale of 100.
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
        )

        // Statics outlive a test: WorkManager's instances, the SDK's state and its one DataStore.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // Clearing both lets startWorkManager initialise again, because WorkManager.initialize
        // throws when an instance already exists.
        WorkManagerImpl.setDelegate(null)
        DataSenses.isInitialised = false
        // These names must match the fields declared in DataSenses, or getDeclaredField throws
        // NoSuchFieldException.
        for (unset in listOf("preferences", "workManager")) {
            DataSenses::class.java.getDeclaredField(unset).apply { isAccessible = true }.set(null, null)
        }
        // Clearing the stored configuration makes each test start as a first install.
        runBlocking { DataStorePreference(app).clear() }
        // Referrer, ad-tracking and partner state are process-wide and would otherwise carry from
        // one test to the next.
        InstallReferrerClient.referrer = null
        AdvertisingIdClient.limitAdTracking = false
        AppEventsLogger.loggedEvents.clear()
    }

    /** What an app does at start when it initialises WorkManager itself. */
    fun startWorkManager() = WorkManager.initialize(app, Configuration.Builder().build())

    /** Runs the main looper, where workers start, until the back end holds [count] posts. */
    fun awaitPosts(count: Int, timeoutMillis: Long = 30_000): List<JsonObject> {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (backend.received.size < count) {
            // fail throws, so a timeout ends the loop here.
            if (System.currentTimeMillis() > deadline) fail("back end got ${backend.received.size} of $count posts")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Returns every post so far in arrival order, not just the last count of them.
        return backend.received.map { it.body }
    }

    /** Keeps the main looper running for a while, for work that should not come. */
    fun idleFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    override fun close() {
        backend.close()
        // Cleared so that a later test does not post to this closed back end.
        System.clearProperty(Repository.BASE_URL_PROPERTY)
    }
}

/**
 * Null for a missing key. A value that is not a primitive throws from jsonPrimitive.
 */
fun JsonObject.string(key: String): String? = this[key]?.jsonPrimitive?.content
/**
 * getValue throws NoSuchElementException when the key is absent.
 */
fun JsonObject.obj(key: String): JsonObject = getValue(key).jsonObject
fun List<JsonObject>.named(eventName: String) = filter { it.string("event_name") == eventName }
