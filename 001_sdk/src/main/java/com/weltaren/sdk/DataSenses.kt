/*
 * Acts as the SDK's entry point. init stores shared preferences, builds the partner integrations
 * and asks Firebase for an instance ID. Every public tracking call launches a GlobalScope
 * coroutine that polls isInitialised, so calls made before initialisation finishes wait instead of
 * failing. sendEvent combines an event's properties with the device and app details cached by
 * initClientInformation into a TrackingData, serialises it and enqueues a SubmitEventsWorker that
 * needs a connected network. Custom events also go to the Firebase and Facebook integrations.
 * Install referrer data reaches the same path as an app_installed event through
 * establishGooglePlayConnection and trackInstallReferrer.
 */
package com.weltaren.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.util.Log
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.android.installreferrer.api.InstallReferrerClient
import com.weltaren.sdk.data.Preferences
import com.weltaren.sdk.data.anyTypeToJsonElement
import com.weltaren.sdk.data.models.DataSensesEvent
import com.weltaren.sdk.data.models.TrackingData
import com.weltaren.sdk.data.network.defaultJson
import com.weltaren.sdk.deeplink.DeepLinkHandler
import com.weltaren.sdk.deeplink.DeepLinkListener
import com.weltaren.sdk.deeplink.buildUriFromQueryString
import com.weltaren.sdk.deeplink.extractParams
import com.weltaren.sdk.deeplink.isValidUri
import com.weltaren.sdk.deeplink.toDeepLink
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.Date
import java.util.UUID

/**
 * DataSenses SDK object for tracking events and managing user interactions.
 */
object DataSenses {
    const val LOG_TAG = "DataSensesSDK"
    /**
     * Only establishGooglePlayConnection assigns this. trackInstallReferrer reads it and then ends
     * the connection, so that call must follow a started connection.
     */
    internal lateinit var referrerClient: InstallReferrerClient
    /**
     * Assigned in init from the private app_prefs file. checkAppReinstallation reads it, so
     * calling that before init throws UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    /**
     * Key for the first-run UUID. Once a value is stored under it, every later check treats the
     * run as not the first.
     */
    private val APP_INSTALL_UUID_KEY = "APP_REINSTALL_UUID"
    /**
     * setUserId and sendEvent poll this every 300 ms. No method in this object sets it to true, so
     * it stays false until the init callback changes it.
     */
    internal var isInitialised: Boolean = false
    private var facebookAppEventsLogger: AppEventsLogger? = null

    internal lateinit var preferences: Preferences
    internal lateinit var workManager: WorkManager
    internal lateinit var partnerIntegrationFirebase: PartnerIntegrationFirebase
    internal lateinit var partnerIntegrationFacebook: PartnerIntegrationFacebook

    /**
     * Jobs launched here belong to GlobalScope, so they are not cancelled with any caller or
     * activity. The returned Job is the only handle to them.
     */
    @OptIn(DelicateCoroutinesApi::class)
    val coroutineScope: GlobalScope by lazy { GlobalScope }

    /**
     * Initialize the DataSenses SDK.
     *
     * @param application The application context.
     * @param sdkKey The apiKey used for SDK initialization.
     */
    fun init(application: Application, sdkKey: String) {
        // An empty key fails with IllegalArgumentException before any field is assigned.
        require(sdkKey.isNotEmpty())
        sharedPreferences = application.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // One editor is kept for the object's lifetime and reused by checkAppReinstallation.
        editor = sharedPreferences.edit()
        partnerIntegrationFirebase = PartnerIntegrationFirebase(application)
        partnerIntegrationFacebook = PartnerIntegrationFacebook(application)

        // preferences and workManager are assigned only inside DataSensesInitCallback. setUserId
        // and trackEvent use them, so calls made before the Firebase instance ID arrives wait
        // until isInitialised is set.
        partnerIntegrationFirebase.firebaseInstanceID(DataSensesInitCallback(application, sdkKey))
    }

    /**
     * Tracks an application launch event.
     */
    internal fun trackAppLaunched() = trackEvent(
        eventName = "app_launched",
        properties = emptyMap<String, Any?>(),
    )

    /**
     * Set a listener for deep links.
     *
     * @param deepLinkListener The listener to be notified of deep links.
     */
    fun setDeepLinkListener(deepLinkListener: DeepLinkListener) {
        // Listener storage and dispatch belong entirely to DeepLinkHandler.
        DeepLinkHandler.setListener(deepLinkListener)
    }

    /**
     * Sets the user ID for the current user.
     *
     * @param userId The user ID to set for the current user.
     * @return A Job representing the asynchronous operation.
     */
    fun setUserId(userId: String): Job = coroutineScope.launch {
        // Waits, as sendEvent does, until initialisation has set preferences and workManager.
        while (!isInitialised) {
            delay(300)
        }
        // userProperties is always sent empty from this method.
        val userData = hashMapOf("userId" to userId, "userProperties" to emptyMap<String, Any>())

        Log.d(LOG_TAG, "Setting user ID: $userData")
        // The id is stored before the request is enqueued. Any sendEvent that builds its
        // TrackingData after this point carries it as customerId.
        preferences.setUserId(userId)
        workManager.enqueue(
            userData.makePostRequestWork()
        )
    }

    /**
     * Logs the details of a deep link using the DataSenses deep-linking system.
     *
     * @param uri The URI representing the deep link.
     */
    fun trackDeepLinkEvent(uri: Uri) {
        // Parsing the URI into params is left to the toDeepLink extension.
        val data = uri.toDeepLink()
        // The raw payload keeps the full URI string next to its params. For a URI with
        // utm_source=x it becomes {"uri":"…","utm_source":"x"}.
        val rawPayload = buildJsonObject {
            put("uri", uri.toString())
            data.params.forEach { (k, v) -> this.put(k, v) }
        }
        trackEvent(
            eventName = "utm_visited",
            properties = buildJsonObject {
                put("raw_payload", rawPayload)
                // The same params are also flattened to the top level, so utm_source appears both
                // inside raw_payload and beside it.
                data.params.forEach { (k, v) -> put(k, v) }
            },
        )
    }

    /**
     * Track a custom event with specified attributes.
     *
     * @param eventName The name of the event to track.
     * @param properties A map of event attributes to include.
     * @param T The type of values in the attributes map.
     */
    fun <T> trackEvent(
        eventName: String,
        properties: Map<String, T>,
    ) {
        val event = DataSensesEvent(
            eventName = eventName,
            properties = properties,
        )
        // This public overload drops the Job returned by the private one, so callers cannot wait
        // until the event is queued.
        trackEvent(event)
    }

    /**
     * Track a custom event with specified attributes.
     *
     * @param event The event to track.
     * @param T The type of the event data.
     */
    private fun <T> trackEvent(event: DataSensesEvent<T>): Job =
        coroutineScope.launch {
            // The log line runs immediately, even though sendEvent may still be waiting for
            // initialisation.
            Log.d(LOG_TAG, "Tracking event: $event")
            sendEvent(event)
        }

    /**
     * Registers a push notification token with the DataSenses sdk to enable push notifications.
     *
     * @param token The push notification token to be registered.
     */
    fun registerPushNotification(token: String) {
        // The token travels as an ordinary event. Because register_notification is in sendEvent's
        // exclusion set, it is never forwarded to Firebase or Facebook.
        val properties = mutableMapOf<String, String>()
        properties["notification_token"] = token
        trackEvent(
            eventName = "register_notification",
            properties = properties,
        )
    }

    /**
     * Collects device and application details and stores them in [preferences].
     */
    internal suspend fun initClientInformation(
        sdkKey: String,
        application: Application,
        firebaseAppInstantId: String
    ) {
        // Three fallbacks apply. A limited-tracking user stores a fixed phrase instead of the id,
        // a null id stores "not available", and any exception stores "failed to fetch GAID".
        val gaid = try {
            AdvertisingIdClient.getAdvertisingIdInfo(application.applicationContext).run {
                if (isLimitAdTrackingEnabled) "limit ad tracking enabled" else id ?: "not available"
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Error while fetching GAID", e)
            "failed to fetch GAID"
        }
        // Every value written here is read back by sendEvent. Events therefore carry whatever this
        // method last stored.
        preferences.setGaId(gaid)

        val isReinstall = checkAppReinstallation(application)
        preferences.setIsReinstall(isReinstall)

        // Width and height are in physical pixels for the current orientation.
        val displayMetrics = application.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        preferences.setScreenWidth(screenWidth)
        preferences.setScreenHeight(screenHeight)
        val appVersion = application.packageManager.getPackageInfo(application.packageName, 0)
            .versionName!!
        preferences.setApplicationVersion(appVersion)
        val packageName = application.packageName
        preferences.setClientPackageName(packageName)
        preferences.setFirebaseAppInstantId(firebaseAppInstantId)
        // Carrier name and network type come from the getNetworkInfo extension and are stored as
        // returned.
        application.applicationContext.getNetworkInfo().run {
            preferences.setNetworkCarrier(networkOperatorName)
            preferences.setNetworkType(networkType)
        }

        val colorDepth = application.applicationContext.getDeviceColorDepth()
        preferences.setDeviceColorDepth(colorDepth.toString())
        val activityManager =
            application.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        // totalMem is the device's total RAM in bytes, stored as a decimal string.
        preferences.setDeviceMemory(memoryInfo.totalMem.toString())

        val batteryIntentFilter =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        val batteryStatus: Intent? =
            application.applicationContext.registerReceiver(null, batteryIntentFilter)
        val batteryLevel: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val batteryScale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

        // The float division keeps fractions. Level 45 on scale 100 gives 45.0, which is stored as
        // "45.0".
        val batteryPercentage = batteryLevel / batteryScale.toFloat() * 100
        preferences.setDeviceBatteryStatus(batteryPercentage.toString())
        preferences.setDeviceCpu(getCpuInfo().toString())
        preferences.setDeviceDensityDpi(displayMetrics.densityDpi.toString())
        // The SDK key is stored last and becomes the KEY_SDK_KEY input of every
        // SubmitEventsWorker.
        preferences.setSdkKey(sdkKey)
    }

    /**
     * Returns "1" only on a run with no stored UUID whose first-install and last-update times are
     * equal. Any other case returns "0".
     */
    private fun checkAppReinstallation(context: Context): String {
        val lastInstallUUID = sharedPreferences.getString(APP_INSTALL_UUID_KEY, null)

        if (lastInstallUUID == null) {
            val newUUID = UUID.randomUUID().toString()
            // The UUID is written before the timestamps are compared. Every later run therefore
            // finds it and returns "0", whatever the timestamps say.
            editor.putString(APP_INSTALL_UUID_KEY, newUUID).apply()
            val packageManager: PackageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val firstInstallTime = packageInfo.firstInstallTime
            val lastUpdateTime = packageInfo.lastUpdateTime
            // Equal timestamps mean the package has not been updated since installation. An update
            // before the first run makes this return "0".
            if (firstInstallTime == lastUpdateTime) return "1"
        }
        return "0"
    }

    internal fun establishGooglePlayConnection(context: Context, uuid: String) {
        Log.d(LOG_TAG, "Establishing connection to Google Play")
        // A new client replaces any earlier one held in referrerClient.
        referrerClient = InstallReferrerClient.newBuilder(context).build()
        // The listener receives the uuid so that trackInstallReferrer can be called with it once
        // the connection is set up.
        referrerClient.startConnection(InstallReferrerListener(uuid))
    }

    internal fun trackInstallReferrer(uuid: String) {
        val response = referrerClient.installReferrer
        val referrerUrl = response.installReferrer
        // The Play API reports seconds, and both times are scaled to milliseconds. For example, 5
        // seconds becomes 5000.
        val referrerClickTime = response.referrerClickTimestampSeconds * 1000
        val appInstallTime = response.installBeginTimestampSeconds * 1000
        val instantExperienceLaunched = response.googlePlayInstantParam

        val rawPayload = buildJsonObject {
            put("referrer_uri", referrerUrl)
            put("referrer_click_time", referrerClickTime)
            put("app_install_time", appInstallTime)
            put("instant_experience_launch", instantExperienceLaunched)
        }
        // A referrer that is not a full URI is treated as a bare query string, so extractParams
        // can read its key-value pairs in either form.
        val uri = if (isValidUri(referrerUrl)) Uri.parse(referrerUrl) else buildUriFromQueryString(referrerUrl)
        val eventProperties = uri.extractParams()

        val properties = buildJsonObject {
            put("raw_payload", rawPayload)
            // As with deep links, the referrer params sit both inside raw_payload and at the top
            // level of the properties.
            eventProperties.forEach { (k, v) -> put(k, v) }
        }
        trackEvent(
            eventName = "app_installed",
            properties = properties
        )
        // The connection is ended right after reading. Another read needs a new
        // establishGooglePlayConnection.
        referrerClient.endConnection()

        // The install is recorded for this uuid, so that later launches skip the referrer.
        coroutineScope.launch {
            Log.d(LOG_TAG, "Tracking install referrer")
            markAppInstallTracked(uuid)
        }
    }

    private suspend fun <T> sendEvent(event: DataSensesEvent<T>) {
        // Queued events wait here, so their createdAt below reflects when initialisation finished,
        // not when trackEvent was called.
        while (!isInitialised) {
            delay(300)
        }

        val properties = event.properties
        // Non-object properties are wrapped so the payload always carries a JSON object
        val propertiesJson = when (
            val p = properties.anyTypeToJsonElement()
        ) {
            is JsonObject -> p
            is JsonArray -> buildJsonObject {
                put("values", p)
            }
            is JsonPrimitive -> buildJsonObject {
                put("value", p)
            }
        }

        // Device and app fields come from preferences filled by initClientInformation. Build
        // values and createdAt, in milliseconds since the epoch, are read at send time.
        val trackingData = TrackingData(
            deviceCpu = preferences.getDeviceCpu(),
            eventName = event.eventName,
            properties = propertiesJson,
            applicationPackageName = preferences.getClientPackageName(),
            clientUUID = preferences.getUserUUID(),
            customerId = preferences.getUserId(),
            appInstantId = preferences.getFirebaseAppInstantId(),
            applicationVersion = preferences.getApplicationVersion(),
            screenHeight = preferences.getScreenHeight().toString(),
            screenWidth = preferences.getScreenWidth().toString(),
            networkCarrier = preferences.getNetworkCarrier(),
            networkType = preferences.getNetworkType(),
            gaid = preferences.getGaId(),
            deviceMemory = preferences.getDeviceMemory(),
            deviceBatteryStatus = preferences.getDeviceBatteryStatus(),
            deviceDensityDpi = preferences.getDeviceDensityDpi(),
            deviceColorDepth = preferences.getDeviceColorDepth(),
            buildName = Build.ID,
            sdkVersion = BuildConfig.SDK_VERSION,
            platform = "Android",
            createdAt = Date().time.toString(),
            deviceManufacturer = Build.MANUFACTURER,
            deviceModel = Build.MODEL,
            deviceName = Build.DEVICE,
            hardwareBrand = Build.BRAND,
            hardwareName = Build.HARDWARE,
            deviceSdkVersion = Build.VERSION.SDK_INT.toString(),
            osVersion = Build.VERSION.RELEASE,
            isReinstall = preferences.getIsReinstall()
        )

        // The whole payload travels to the worker as a single JSON string.
        val trackingDataJson = defaultJson.encodeToString(trackingData)

        // Each event gets its own one-time request. WorkManager holds it until a network
        // connection is available.
        val workRequest = OneTimeWorkRequest.Builder(SubmitEventsWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInputData(
                workDataOf(
                    SubmitEventsWorker.KEY_TRACKING_DATA to trackingDataJson,
                    SubmitEventsWorker.KEY_SDK_KEY to preferences.getSdkKey()
                )
            ).build()
        // Enqueueing comes before partner forwarding, so the SDK's own request is already queued
        // even if the cast below throws.
        workManager.enqueue(workRequest)

        // Partner Integration
        if (event.eventName !in
            setOf(
                "utm_visited",
                "register_notification",
                "app_installed",
                "app_launched",
            )
        ) {
            // Only events outside the four internal names reach this point. If the properties
            // cannot be taken as a Map, the coroutine fails with IllegalArgumentException.
            val propertiesMap = event.properties as? Map<String, Any>
                ?: throw IllegalArgumentException("1111: Properties must be a Map<String, T>")
            // Each partner receives its own Bundle built from the same map.
            partnerIntegrationFirebase.track(event.eventName, propertiesMap.toBundle())
            partnerIntegrationFacebook.track(event.eventName, propertiesMap.toBundle())

            Log.d(LOG_TAG, "Send event successfully")
        }
    }
}
