/*
 * Collects device and install details into Preferences and forwards analytics events, all from one
 * singleton. Setup waits for Firebase's app instance id; its success callback creates Preferences
 * and WorkManager and launches a coroutine that gathers the advertising id, screen size, app
 * version, network, memory, battery, CPU and density, then stores each in Preferences. Custom
 * events, deep links and install-referrer data are wrapped in DataSensesEvent and handed to
 * sendEvent inside GlobalScope coroutines. For the install referrer, the Play referrer service is
 * connected first, details are read on an OK response, and an "app_installed" event is sent. Calls
 * that reach Preferences need that Firebase callback to have run first.
 */
package com.weltaren.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import android.util.Log
import androidx.work.WorkManager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.weltaren.sdk.data.Preferences
import com.weltaren.sdk.data.models.DataSensesEvent
import com.weltaren.sdk.deeplink.DeepLinkHandler
import com.weltaren.sdk.deeplink.DeepLinkListener
import com.weltaren.sdk.deeplink.buildUriFromQueryString
import com.weltaren.sdk.deeplink.extractParams
import com.weltaren.sdk.deeplink.isValidUri
import com.weltaren.sdk.deeplink.toDeepLink
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object DataSenses {
    const val LOG_TAG = "DataSensesSDK"

    /**
     * Every launch in this object uses GlobalScope, so its coroutines are tied to no Activity or
     * lifecycle and are never cancelled by this code.
     */
    @DelicateCoroutinesApi
    val coroutineScope: GlobalScope by lazy {
        GlobalScope
    }

    /**
     * These lateinit fields are assigned only inside the Firebase success callback, so reading
     * them before it runs throws UninitializedPropertyAccessException.
     */
    private lateinit var workManager: WorkManager
    private lateinit var preferences: Preferences
    /**
     * Becomes true right after the collection coroutine is launched, not after it finishes.
     */
    private var isInitialised = false
    private lateinit var referrerClient: InstallReferrerClient

    fun init(application: Application, sdkKey: String) {
        // An empty key throws IllegalArgumentException before any Firebase call is made.
        require(sdkKey.isNotEmpty())

        // Setup runs only on success; a failed lookup leaves every lateinit field unset. Each
        // further successful init builds a new Preferences and collects again.
        Firebase.analytics.appInstanceId.addOnSuccessListener { firebaseAppInstantId ->
            preferences = Preferences(application)
            workManager = WorkManager.getInstance(application)
            coroutineScope.launch {
                initClientInformation(sdkKey, application, firebaseAppInstantId)
            }
            isInitialised = true
        }
    }

    fun setDeepLinkListener(deepLinkListener: DeepLinkListener) {
        DeepLinkHandler.setListener(deepLinkListener)
    }

    fun setUserId(userId: String) = coroutineScope.launch { sendUserId(userId) }

    private suspend fun initClientInformation(
        sdkKey: String,
        application: Application,
        firebaseAppInstantId: String
    ) {
        // GOOGLE ADVERTISING ID
        val gaid = try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application.applicationContext)
            // The elvis binds to adInfo.id only, so the result is the limit-tracking text, the id,
            // or "not available" when the id is null.
            if (adInfo.isLimitAdTrackingEnabled) "limit ad tracking enabled" else adInfo.id
                ?: "not available"
        } catch (ex: Exception) {
            // Any exception, such as Play services being unavailable, is logged and stored as a
            // fixed text rather than stopping collection.
            Log.e(LOG_TAG, "Error while fetching GAID", ex)
            "failed to fetch GAID"
        }
        preferences.setGaId(gaid)

        // Screen dimensions
        val displayMetrics = application.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        preferences.setScreenWidth(screenWidth)
        preferences.setScreenHeight(screenHeight)

        // Get the app version name
        val appVersion =
            application.packageManager.getPackageInfo(application.packageName, 0).versionName
        // A null versionName throws NullPointerException here, ending the coroutine before any
        // later field is stored.
        preferences.setApplicationVersion(appVersion!!)

        val packageName = application.packageName
        preferences.setClientPackageName(packageName)

        preferences.setFirebaseAppInstantId(firebaseAppInstantId)

        // Retrieve the network carrier information from the device
        val networkInfo = getNetworkInfo(application.applicationContext)
        val networkCarrier = networkInfo.networkOperatorName
        preferences.setNetworkCarrier(networkCarrier)

        // Retrieve the network type from the device
        val networkType = networkInfo.networkType
        preferences.setNetworkType(networkType)

        // Retrieve the device color depth
        val colorDepth = getDeviceColorDepth(application.applicationContext)
        preferences.setDeviceColorDepth(colorDepth.toString())

        val activityManager = application.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        // Get the device memory information
        val deviceMemory = memoryInfo.totalMem
        preferences.setDeviceMemory(deviceMemory.toString())

        // Get the device battery level
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver returns the sticky battery intent without registering anything,
        // or null if none exists.
        val batteryStatus = application.applicationContext.registerReceiver(null, intentFilter)
        val batteryLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val batteryScale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Level 45 with scale 100 gives 45.0; with no intent both default to -1, giving 100.0; a
        // scale of 0 gives a non-finite float.
        val batteryPct = batteryLevel / batteryScale.toFloat() * 100
        preferences.setDeviceBatteryStatus(batteryPct.toString())

        // Get the CPU information
        val cpuInfo = getCpuInfo()
        preferences.setDeviceCpu(cpuInfo.toString())

        preferences.setDeviceDensityDpi(displayMetrics.densityDpi.toString())

        // The key is stored last, so it is present only if every earlier step ran without
        // throwing.
        preferences.setSdkKey(sdkKey)
    }

    private fun establishGooglePlayConnection(
        applicationContext: Context,
        userUUID: String
    ) {
        Log.d(LOG_TAG, "Establishing connection to Google Play")
        // Each call replaces the shared client that trackInstallReferrer later reads and closes.
        referrerClient = InstallReferrerClient.newBuilder(applicationContext).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Only an OK response is handled; other response codes end the connection, and they
                // and a service disconnect send no install event.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    trackInstallReferrer(userUUID)
                } else {
                    referrerClient.endConnection()
                }
            }

            // A disconnect is ignored, with no reconnect attempt.
            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }

    private fun trackInstallReferrer(userUUID: String) {
        val response: ReferrerDetails = referrerClient.installReferrer
        val googlePlayReferrerUrl: String = response.installReferrer
        // Play reports seconds and the payload uses milliseconds, so 120 becomes 120000.
        val clickTime: Long = response.referrerClickTimestampSeconds * 1000
        val appInstallTime: Long = response.installBeginTimestampSeconds * 1000
        val instantExperienceLaunched: Boolean = response.googlePlayInstantParam

        val utmRawData = buildJsonObject {
            put("referrer_uri", googlePlayReferrerUrl)
            put("referrer_click_time", clickTime)
            put("app_install_time", appInstallTime)
            put("instant_experience_launch", instantExperienceLaunched)
        }

        // Strings that fail isValidUri are turned into a Uri by buildUriFromQueryString, so
        // extractParams always gets a Uri.
        val uri = if (isValidUri(googlePlayReferrerUrl)) {
            // The extracted string is a valid URI
                Uri.parse(googlePlayReferrerUrl)
        } else {
                // The extracted string is not a valid URI, so handle it accordingly
                buildUriFromQueryString(googlePlayReferrerUrl)
        }

        val utmParams = extractParams(uri)

        // Params are put after raw_payload, so a param with that key replaces the raw payload
        // entry.
        val properties = buildJsonObject {
            put("raw_payload", utmRawData)
            utmParams.forEach { (key, value) -> put(key, value) }
        }

        // Send the event
        trackEvent(
            DataSensesEvent(
                "app_installed", properties
            )
        )

        // Close the connection to the install referrer service
        referrerClient.endConnection()

        // The follow-up step runs in its own coroutine, so it does not wait for the event sent
        // above.
        coroutineScope.launch {
            trackInstallReferrerData(userUUID)
        }
    }

    /**
     * Each deep-link param is written twice, inside raw_payload beside the full uri and again as a
     * top-level property.
     */
    fun trackDeepLinkEvent(uri: Uri) {
        val deepLink = uri.toDeepLink()
        val rawPayload = buildJsonObject {
            put("uri", uri.toString())
            deepLink.params.forEach { put(it.key, it.value) }
        }

        val propertyJson = buildJsonObject {
            put("raw_payload", rawPayload)
            deepLink.params.forEach { put(it.key, it.value) }
        }

        val deepLinkEvent = DataSensesEvent("utm_visited", propertyJson)
        trackEvent(deepLinkEvent)
    }

    /**
     * Wraps a name and map into a DataSensesEvent and delegates to the overload below.
     */
    fun <T> trackEvent(eventName: String, properties: Map<String, T>) {
        trackEvent(
            DataSensesEvent(
                eventName,
                properties
            )
        )
    }

    /**
     * Returns the launched Job; sending runs asynchronously, so failures do not reach the caller.
     */
    fun <T> trackEvent(event: DataSensesEvent<T>) = coroutineScope.launch { sendEvent(event) }

}
