/*
 * Sets up an analytics singleton and sends its events and install data. init waits for the
 * Firebase Analytics app instance id, then creates Preferences and WorkManager and, on
 * GlobalScope, stores device, app, network and advertising-id details before setting
 * isInitialised. setUserId and trackEvent each launch a coroutine that hands off to setUserIdBlock
 * or trackEventBlock. For install attribution, establishGooglePlayConnection opens the referrer
 * client, and on success trackInstallReferrer sends an app_installed event and launches
 * trackInstallReferrerBlock. Both referrer methods share referrerClient, so the connection must be
 * built before trackInstallReferrer reads it.
 */
package com.weltaren.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log
import androidx.work.WorkManager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.weltaren.sdk.data.Preferences
import com.weltaren.sdk.data.models.WeltaRenEvent
import com.weltaren.sdk.deeplink.DeepLinkHandler
import com.weltaren.sdk.deeplink.DeepLinkListener
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object DataSenses {
    /**
     * Assigned only inside the Firebase success listener in init, so any read before that callback
     * throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: Preferences
    lateinit var workManager: WorkManager
    private lateinit var referrerClient: InstallReferrerClient
    /**
     * In this object it is set to true only after initClientInformation has stored every value.
     */
    var isInitialised = false
    const val LOG_TAG = "DataSensesSDK"

    @DelicateCoroutinesApi
    val coroutineScope by lazy {
        GlobalScope
    }

    fun init(application: Application, sdkKey: String) {
        // An empty key throws IllegalArgumentException at once, before any asynchronous work
        // starts.
        require(sdkKey.isNotEmpty())

        // If the app instance id task fails, this listener does not run, so preferences stays
        // unset and isInitialised stays false.
        Firebase.analytics.appInstanceId.addOnSuccessListener { firebaseAppInstantId ->
            preferences = Preferences(application)
            workManager = WorkManager.getInstance(application)
            coroutineScope.launch {
                initClientInformation(sdkKey, application, firebaseAppInstantId)
                isInitialised = true
            }
        }
    }

    fun setDeepLinkListener(deepLinkListener: DeepLinkListener) {
        DeepLinkHandler.listener = deepLinkListener
    }

    fun setUserId(userId: String): Job = coroutineScope.launch {
        setUserIdBlock(userId)
    }

    /**
     * The returned Job lets a caller join or cancel the send.
     */
    fun <T : Any> trackEvent(event: WeltaRenEvent<T>): Job = coroutineScope.launch {
        trackEventBlock(event)
    }

    internal suspend fun initClientInformation(
        sdkKey: String,
        application: Application,
        firebaseAppInstantId: String
    ) {
        // getAdvertisingIdInfo blocks, which is why this runs inside the coroutine. Limited ad
        // tracking stores a fixed text instead of the id, and any exception stores a fallback
        // text, so setGaId always receives a string.
        preferences.setGaId(
            try {
                val adInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(application.applicationContext)
                if (adInfo.isLimitAdTrackingEnabled) {
                    "limit ad tracking enabled"
                } else {
                    adInfo.id ?: "not available"
                }
            } catch (ex: Exception) {
                Log.e(LOG_TAG, "Error while fetching GAID", ex)
                "failed to fetch GAID"
            }
        )
        preferences.setScreenWidth(application.resources.displayMetrics.widthPixels)
        preferences.setScreenHeight(application.resources.displayMetrics.heightPixels)
        preferences.setApplicationVersion(
            application.packageManager.getPackageInfo(application.packageName, 0).versionName!!
        )
        preferences.setClientPackageName(application.packageName)
        preferences.setFirebaseAppInstantId(firebaseAppInstantId)
        val networkInfo = application.applicationContext.getNetworkInfo()
        preferences.setNetworkCarrier(networkInfo.networkOperatorName)
        preferences.setNetworkType(networkInfo.networkType)

        val actManager = application.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memoryInfo)
        preferences.setDeviceMemory(memoryInfo.totalMem.toString())

        // A sticky intent is returned without registering a receiver, and it is null when the
        // system has no such broadcast.
        val batteryStatus: Intent? = IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { intentFilter ->
            // The `receiver` is `null`, so this only reads the current sticky battery status
            application.applicationContext.registerReceiver(null, intentFilter)
        }

        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Percentage as text: level 57 with scale 200 gives 57 / 200 * 100 = "28.5".
        preferences.setDeviceBatteryStatus(((level.toFloat() / scale.toFloat()) * 100.0f).toString())
        preferences.setDeviceDensityDpi(application.resources.displayMetrics.densityDpi.toString())
        preferences.setSdkKey(sdkKey)
    }

    internal fun establishGooglePlayConnection(
        applicationContext: Context,
        userUUID: String
    ) {
        Log.d(LOG_TAG, "Establishing connection to Google Play")
        // Rebuilt on each call, so trackInstallReferrer reads the client from the latest
        // connection.
        referrerClient = InstallReferrerClient.newBuilder(applicationContext).build()
        referrerClient.startConnection(
            object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Only an OK response reads the referrer details. Any other code closes the
                    // connection and sends no event.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        trackInstallReferrer(userUUID)
                    } else {
                        referrerClient.endConnection()
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                }
            }
        )
    }

    internal fun trackInstallReferrer(
        userUUID: String
    ) {
        val response = referrerClient.installReferrer
        val json = buildJsonObject {
            put("referrer_uri", response.installReferrer)
            // The API gives seconds, and the payload uses milliseconds: 12 s becomes 12000.
            put("referrer_click_time", response.referrerClickTimestampSeconds.times(1000))
            put("app_install_time", response.installBeginTimestampSeconds.times(1000))
            put("instant_experience_launch", response.googlePlayInstantParam)
        }
        trackEvent(WeltaRenEvent("app_installed", json))
        // Closed once the details are read, while the follow-up block still runs in its own
        // coroutine.
        referrerClient.endConnection()
        coroutineScope.launch {
            trackInstallReferrerBlock(userUUID)
        }
    }
}
