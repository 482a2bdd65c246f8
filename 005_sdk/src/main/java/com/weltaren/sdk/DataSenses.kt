package com.weltaren.sdk

import android.os.Build
import android.util.Log
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.workDataOf
import com.weltaren.sdk.data.anyTypeToJsonElement
import com.weltaren.sdk.data.models.DataSensesEvent
import com.weltaren.sdk.data.models.TrackingData
import com.weltaren.sdk.data.network.defaultJson
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

object DataSenses {

    suspend fun trackEvent(event: DataSensesEvent) {
        // Suspends in 300 ms steps until initialisation completes, because the preferences read
        // below are not usable before then. If initialisation never finishes, this call never
        // returns.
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
                // A list such as [1, 2] becomes {"values": [1, 2]}.
                put("values", p)
            }
            is JsonPrimitive -> buildJsonObject {
                // A single value such as 5 becomes {"value": 5}.
                put("value", p)
            }
        }

        val trackingData = TrackingData(
            deviceCPU = preferences.getDeviceCpu(),
            eventName = event.eventName,
            properties = propertiesJson,
            applicationId = preferences.getClientPackageName(),
            userUUID = preferences.getUserUUID(),
            userID = preferences.getUserId(),
            firebaseAppInstantId = preferences.getFirebaseAppInstantId(),
            clientVersion = preferences.getApplicationVersion(),
            screenHeight = preferences.getScreenHeight().toString(),
            screenWidth = preferences.getScreenWidth().toString(),
            networkCarrier = preferences.getNetworkCarrier(),
            networkType = preferences.getNetworkType(),
            GAID = preferences.getGaId(),
            deviceMemory = preferences.getDeviceMemory(),
            deviceBatteryLevel = preferences.getDeviceBatteryStatus(),
            deviceDpi = preferences.getDeviceDensityDpi(),
            deviceColorDepth = preferences.getDeviceColorDepth(),
            deviceId = Build.ID,
            sdkVersion = "0.2.0",
            platform = "Android",
            timestamp = Date().time.toString(),
            deviceManufacturer = Build.MANUFACTURER,
            deviceName = Build.MODEL,
            deviceProduct = Build.DEVICE,
            deviceBrand = Build.BRAND,
            deviceHardware = Build.HARDWARE,
            apiLevel = Build.VERSION.SDK_INT.toString(),
            osVersion = Build.VERSION.RELEASE,
            isReinstall = preferences.getIsReinstall()
        )

        val json = defaultJson
        // The whole payload is serialised to a single string because it is passed to the worker as
        // input data.
        val trackingDataJson = json.encodeToString(trackingData)

        val workRequest = OneTimeWorkRequest.Builder(SubmitEventsWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInputData(
                workDataOf(
                    "TRACKING_DATA_JSON" to trackingDataJson,
                    "SDK_KEY" to preferences.getSdkKey()
                )
            ).build()
        // The event is sent by SubmitEventsWorker only once a network connection is available. It
        // is not sent inline, so this call does not wait for the upload.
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
            // Events outside the reserved set must carry a Map of properties. Anything else throws
            // here, after the work request has already been enqueued, so the backend still
            // receives the event.
            val propertiesMap = event.properties as? Map<String, Any>
                ?: throw IllegalArgumentException("1111: Properties must be a Map<String, T>")
            partnerIntegrationFirebase.track(event.eventName, propertiesMap.toBundle())
            partnerIntegrationFacebook.track(event.eventName, propertiesMap.toBundle())

            Log.d("DataSensesSDK", "Send event successfully")
        }
    }
}
