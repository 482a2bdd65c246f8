/*
 * Gathers device, client and install details into Preferences and turns each tracked event into a
 * TrackingData JSON payload that WorkManager delivers through SubmitEventsWorker once a network is
 * connected. Setup starts in init, which waits for the Firebase app instance id and then, on
 * GlobalScope, assigns preferences, runs the launch tracking, assigns workManager, sets
 * isInitialised and clears the first-open flag, in that order. setUserId and trackEvent poll
 * isInitialised every 300 ms, so callers can invoke them before setup ends. Install attribution
 * runs separately: establishGooglePlayConnection opens the Play install referrer connection, and
 * on success an app_installed SystemEvent goes through the same trackEvent path.
 */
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
import com.weltaren.sdk.data.models.SystemEvent
import com.weltaren.sdk.data.models.TrackingData
import com.weltaren.sdk.data.network.defaultJson
import com.weltaren.sdk.deeplink.DeepLinkHandler
import com.weltaren.sdk.deeplink.DeepLinkListener
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import java.net.URL
import java.util.UUID

object DataSenses {

    private const val LOG_TAG = "DataSensesSDK"

    /**
     * Assigned in establishGooglePlayConnection and read by trackInstallReferrer, which is only
     * reached from that connection's OK callback.
     */
    private lateinit var referrerClient: InstallReferrerClient
    /**
     * Coroutines launched here belong to no lifecycle, so they keep running after the calling
     * component is gone.
     */
    internal val coroutineScope by lazy { GlobalScope }

    internal lateinit var workManager: WorkManager
    internal lateinit var preferences: Preferences
    internal var isInitialised = false

    fun init(application: Application, sdkKey: String) {
        // An empty key throws IllegalArgumentException before any Firebase work starts.
        require(sdkKey.isNotEmpty())

        // Every field below is assigned only once the Firebase app instance id arrives, so
        // setUserId and trackEvent wait for isInitialised before they use them.
        Firebase.analytics.appInstanceId
            .addOnSuccessListener { firebaseAppInstantId ->
                coroutineScope.launch {
                    preferences = Preferences.getInstance(application)
                    runAppLaunchTracking(sdkKey, application, firebaseAppInstantId)
                    workManager = WorkManager.getInstance(application)
                    // Set once preferences and workManager are assigned.
                    isInitialised = true
                    // Cleared after runAppLaunchTracking, so anything reading isFirstAppOpen()
                    // during that call still sees the value from before this launch.
                    preferences.setFirstAppOpen(false)
                }
            }
    }

    fun setDeepLinkListener(deepLinkListener: DeepLinkListener) {
        DeepLinkHandler.setListener(deepLinkListener)
    }

    /**
     * Returns the Job at once; if init never completes, this coroutine keeps polling indefinitely.
     */
    fun setUserId(userId: String) = coroutineScope.launch {
        while (!isInitialised) delay(300)
        preferences.setUserId(userId)
    }

    fun trackEvent(event: Event) = coroutineScope.launch {
        while (!isInitialised) delay(300)

        // System events, the first app open and a resumed state all bypass the foreground check
        // and are queued right away.
        if (event is SystemEvent || preferences.isFirstAppOpen() || preferences.hasResumed()) {
            scheduleWorkToSendEvent(event)
            return@launch
        }

        // Other events are queued only while the app is not in the foreground; in the foreground
        // this coroutine schedules nothing. Events carrying referral metadata are first merged
        // with it and passed to referralLinkReopen.
        if (!preferences.isAppInForeground()) {
            if (event.hasReferralMetaData) {
                mergeEventAndReferralMetaData(event, event.sourceIdentifier)
                referralLinkReopen(event)
                scheduleWorkToSendEvent(event)
            } else {
                scheduleWorkToSendEvent(event)
                return@launch
            }
        }
    }

    internal suspend fun initClientInformation(
        sdkKey: String,
        application: Application,
        firebaseAppInstantId: String?,
    ) {
        // The UUID is made once and reused for as long as the stored value stays non-empty.
        if (preferences.getUserUUID().isEmpty()) {
            preferences.setUserUUID(UUID.randomUUID())
        }

        // The stored value is always a string: the real id, or one of three fixed texts for
        // limited ad tracking, a null id, or a failed lookup. getAdvertisingIdInfo blocks, so this
        // must not run on the main thread.
        val gaid = try {
            val advertisingIdInfo = AdvertisingIdClient
                .getAdvertisingIdInfo(application.applicationContext)

            if (advertisingIdInfo.isLimitAdTrackingEnabled) {
                "limit ad tracking enabled"
            } else {
                advertisingIdInfo.id ?: "not available"
            }
        } catch (ex: Exception) {
            Log.e(LOG_TAG, "Error while fetching GAID", ex)
            "failed to fetch GAID"
        }
        preferences.setGaId(gaid)

        // Country and city are derived from the device's public IP address
        try {
            val url = URL("https://ipinfo.io/json")
            // A blocking network read, decoded with the platform default charset.
            val addressInfo = String(url.readBytes())
            // IPInfo fields have no defaults, so a response missing any of them throws; the catch
            // then leaves the stored country and city unchanged.
            val ipInfo: IPInfo = defaultJson.decodeFromString(IPInfo.serializer(), addressInfo)
            preferences.setCountry(ipInfo.country)
            preferences.setCity(ipInfo.city)
        } catch (ex: Exception) {
            Log.e(LOG_TAG, "Error while fetching address information", ex)
        }

        // These are the pixel sizes of the current configuration, so width and height swap with
        // orientation.
        val displayMetrics = application.resources.displayMetrics
        preferences.setScreenWidth(displayMetrics.widthPixels)
        preferences.setScreenHeight(displayMetrics.heightPixels)
        preferences.setApplicationVersion(
            application.packageManager.getPackageInfo(application.packageName, 0).versionName!!
        )
        preferences.setClientPackageName(application.packageName)
        // May be null, since the Firebase id reaches this method as a nullable value.
        preferences.setFirebaseAppInstantId(firebaseAppInstantId)


        val networkInfo = getNetworkInfo(application.applicationContext)
        preferences.setNetworkCarrier(networkInfo.networkOperatorName)
        preferences.setNetworkType(networkInfo.networkType)

        preferences.setSdkKey(sdkKey)
    }

    /**
     * Each event becomes its own one-time request that runs only when a network is connected. The
     * payload travels as input Data under the key TRACKING_DATA_JSON, and WorkManager refuses Data
     * above its 10 KB limit at build().
     */
    internal suspend fun scheduleWorkToSendEvent(event: Event) {
        val networkConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)

        val trackingData = toTrackingData(event)
        val trackingDataInJson =
            defaultJson.encodeToString(TrackingData.serializer(), trackingData)

        val workRequest = OneTimeWorkRequest.Builder(SubmitEventsWorker::class.java)
            .setConstraints(networkConstraints.build())
            .setInputData(workDataOf("TRACKING_DATA_JSON" to trackingDataInJson))
            .build()

        workManager.enqueue(workRequest)
    }

    /**
     * Reads Preferences at scheduling time, so later changes, such as a new user id, never reach
     * events already enqueued.
     */
    private suspend fun toTrackingData(event: Event): TrackingData {
        return TrackingData(
            event = event,
            clientPackageId = preferences.getClientPackageName(),
            sdkKey = preferences.getSdkKey(),
            deviceId = preferences.getUserUUID(),
            userId = preferences.getUserId(),
            firebaseAppInstanceId = preferences.getFirebaseAppInstantId(),
            applicationVersion = preferences.getApplicationVersion(),
            country = preferences.getCounty(),
            city = preferences.getCity(),
            screenHeight = preferences.getScreenHeight(),
            screenWidth = preferences.getScreenWidth(),
            networkCarrier = preferences.getNetworkCarrier(),
            networkType = preferences.getNetworkType(),
            deviceGaid = preferences.getGaId()
        )
    }

    internal fun establishGooglePlayConnection(applicationContext: Context) {
        // A later call replaces this client, and trackInstallReferrer then reads from the newest
        // one.
        referrerClient = InstallReferrerClient.newBuilder(applicationContext).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {

            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        trackInstallReferrer()
                    }

                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED,
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE,
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> {
                        // Each of these failure codes takes the same path as a lost connection,
                        // passing true, once the connection is ended.
                        referrerClient.endConnection()
                        coroutineScope.launch { trackInstallReferrerAction(true) }
                    }
                }
            }

            // The service is not reconnected; a lost connection is reported in the same way as the
            // failure codes above.
            override fun onInstallReferrerServiceDisconnected() {
                coroutineScope.launch { trackInstallReferrerAction(true) }
            }

        })
    }

    internal fun trackInstallReferrer() {
        val referrerData = referrerClient.installReferrer
        val referrerUrl = referrerData.installReferrer
        // Play reports seconds, so they are scaled to milliseconds: a click at 12 s becomes 12000.
        val referrerClickTime = referrerData.referrerClickTimestampSeconds * 1000
        val appInstallTime = referrerData.installBeginTimestampSeconds * 1000
        val instantExperienceLaunched = referrerData.googlePlayInstantParam

        val attributes = mapOf(
            "referrer" to referrerUrl,
            "referrer_click_time" to referrerClickTime.toString(),
            "app_install_time" to appInstallTime.toString(),
            "instant_experience_launch" to instantExperienceLaunched.toString()
        )

        val event = SystemEvent(
            eventName = "app_installed",
            attributes = attributes
        )

        // trackEvent only launches a coroutine, so the connection may be ended before the event is
        // queued; the referrer data was already copied into attributes above.
        trackEvent(event)

        referrerClient.endConnection()

        coroutineScope.launch { trackInstallReferrerAction() }
    }

    /**
     * Only country and city are stored; the other fields must still be present for decoding to
     * succeed.
     */
    @Serializable
    internal data class IPInfo(
        val ip: String,
        val city: String,
        val region: String,
        val country: String,
        val loc: String,
        val postal: String,
        val timezone: String,
    )
}
