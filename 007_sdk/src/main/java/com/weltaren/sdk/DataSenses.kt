package com.weltaren.sdk

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.weltaren.sdk.data.Preferences
import com.weltaren.sdk.data.models.Event
import com.weltaren.sdk.data.models.JsonEvent
import com.weltaren.sdk.data.models.TrackingData
import com.weltaren.sdk.data.network.defaultJson
import com.weltaren.sdk.deeplink.DeepLinkHandler
import com.weltaren.sdk.deeplink.DeepLinkListener
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * In order to initialise the SDK, you will need to activate in your Firebase project
 * the analytics service.
 */
object DataSenses {
    private const val LOG_TAG = "DataSensesSDK"

    private lateinit var referrerClient: InstallReferrerClient

    internal var isInitialised = false
    internal lateinit var preferences: Preferences
    internal lateinit var workManager: WorkManager
    @DelicateCoroutinesApi
    internal val coroutineScope by lazy { GlobalScope }

    /**
     * There is a one and only way the SDK can be initialised. You will need:
     * @param application The `Application` instance of your app
     * @param sdkKey The sdk key of the Weltaren application you want to associate the sdk to
     */
    fun init(application: Application, sdkKey: String) {
        // An empty sdk key throws IllegalArgumentException before any asynchronous work starts.
        require(sdkKey.isNotEmpty())

        // Initialisation waits for the Firebase app instance id, so nothing in preferences is
        // filled until that task succeeds; if it never succeeds, neither client information nor
        // the install referrer is recorded. InitAppInstanceIdCallback then connects to Google Play
        // only while the install is not yet tracked.
        Firebase.analytics.appInstanceId.addOnSuccessListener { firebaseAppInstantId ->
            InitAppInstanceIdCallback(application, sdkKey)(firebaseAppInstantId)
        }
    }

    /**
     * In order to be aware of new deep links fired from notifications or web, you must
     * attach a callback that is fired whenever a new deep link is received.
     */
    fun setDeepLinkListener(deepLinkListener: DeepLinkListener) {
        DeepLinkHandler.setListener(deepLinkListener)
    }

    /**
     * Used to associate a user id to the sdk.
     */
    fun setUserId(userId: String): Job {
        return coroutineScope.launch {
            setUserIdCoroutine(userId)
        }
    }

    /**
     * Used to track simple or parameterised events
     */
    fun trackEvent(event: Event): Job {
        return coroutineScope.launch {
            trackEventCoroutine(event)
        }
    }

    internal suspend fun initClientInformation(sdkKey: String, application: Application, firebaseAppInstantId: String) {
        var gaid: String
        try {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(application.applicationContext)
            // When the user limits ad tracking the real id is replaced by a marker string, so a
            // GAID is only stored when tracking is allowed.
            gaid = when (advertisingIdInfo.isLimitAdTrackingEnabled) {
                true -> "limit ad tracking enabled"
                else -> advertisingIdInfo.id ?: "not available"
            }
        } catch (ex: Exception) {
            Log.e(LOG_TAG, "Error while fetching GAID", ex)
            gaid = "failed to fetch GAID"
        }
        preferences.setGaId(gaid)

        val displayMetrics = application.resources.displayMetrics
        preferences.setScreenWidth(displayMetrics.widthPixels)
        preferences.setScreenHeight(displayMetrics.heightPixels)

        preferences.setApplicationVersion(
            application.packageManager.getPackageInfo(application.packageName, 0).versionName!!
        )
        preferences.setClientPackageName(application.packageName)
        preferences.setFirebaseAppInstantId(firebaseAppInstantId)

        val networkInfo = application.applicationContext.getNetworkInfo()
        preferences.setNetworkCarrier(networkInfo.networkOperatorName)
        preferences.setNetworkType(networkInfo.networkType)
        preferences.setSdkKey(sdkKey)
    }

    internal suspend fun scheduleWorkToSendEvent(event: Event) {
        val networkConstrains = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)

        // Tracking data is read from preferences when the event is scheduled, so values set later
        // do not change events already queued.
        val trackingData = toTrackingData(event)
        val trackingDataInJson = defaultJson.encodeToString(trackingData)
        // Each event becomes its own one-time request that only runs with a connected network; the
        // worker receives the payload as JSON under the "TRACKING_DATA_JSON" key.
        workManager.enqueue(
            OneTimeWorkRequest
                .Builder(SubmitEventsWorker::class.java)
                .setConstraints(networkConstrains.build())
                .setInputData(workDataOf("TRACKING_DATA_JSON" to trackingDataInJson))
                .build()
        )
    }

    private suspend fun toTrackingData(event: Event): TrackingData {
        return TrackingData(
            event = event,
            applicationPackageName = preferences.getClientPackageName(),
            sdkKey = preferences.getSdkKey(),
            clientUUID = preferences.getUserUUID(),
            customerId = preferences.getUserId(),
            appInstantId = preferences.getFirebaseAppInstantId(),
            applicationVersion = preferences.getApplicationVersion(),
            screenHeight = preferences.getScreenHeight(),
            screenWidth = preferences.getScreenWidth(),
            networkCarrier = preferences.getNetworkCarrier(),
            networkType = preferences.getNetworkType(),
            gaid = preferences.getGaId()
        )
    }

    //Google Play Installation Referrer related methods
    internal fun establishGooglePlayConnection(applicationContext: Context, userUUID: String) {
        Log.d(LOG_TAG, "Establishing connection to Google Play")
        // A new client replaces the previous one on every call, so trackInstallReferrer always
        // reads from the most recently started connection.
        referrerClient = InstallReferrerClient.newBuilder(applicationContext).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Any other response code leaves the referrer untracked and ends the connection.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    trackInstallReferrer(userUUID)
                } else {
                    referrerClient.endConnection()
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                // Nothing to do; the referrer is only read once per connection
            }
        })
    }

    internal fun trackInstallReferrer(userUUID: String) {
        // Must only be called after the connection reported OK; it reads the referrer through the
        // open client.
        val referrerData = referrerClient.installReferrer
        val referrerUrl = referrerData.installReferrer
        // The referrer API reports seconds; multiplying by 1000 gives milliseconds, e.g. a click
        // at 1700000000 s becomes 1700000000000 ms. Both products are Long, so they cannot
        // overflow for real timestamps.
        val referrerClickTime = referrerData.referrerClickTimestampSeconds * 1000
        val appInstallTime = referrerData.installBeginTimestampSeconds * 1000
        val instantExperienceLaunched = referrerData.googlePlayInstantParam

        val referrerJson = buildJsonObject {
            put("referrer_uri", referrerUrl)
            put("referrer_click_time", referrerClickTime)
            put("app_install_time", appInstallTime)
            put("instant_experience_launch", instantExperienceLaunched)
        }
        // The event is queued before the connection is closed, since every value in it has already
        // been read.
        trackEvent(JsonEvent("app_installed", referrerJson))

        referrerClient.endConnection()

        // Launched after the connection is ended because it does not need the referrer client.
        coroutineScope.launch {
            trackInstallReferrerCoroutine(userUUID)
        }
    }
}
