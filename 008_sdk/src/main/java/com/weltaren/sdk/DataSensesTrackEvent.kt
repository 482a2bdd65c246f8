/*
 * Packages one analytics event with device details and saved preference values, encodes it as JSON
 * and queues a one-time WorkManager job for SubmitEventsWorker, which runs only when the device
 * has a network connection. trackEvent must be called from a coroutine because it first suspends
 * until DataSenses reports that it is initialised. The worker gets the encoded JSON and the SDK
 * key as input data.
 */
package com.weltaren.sdk

import android.os.Build
import android.util.Log
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.workDataOf
import com.weltaren.sdk.data.anyTypeToJsonElement
import com.weltaren.sdk.data.models.WeltaRenEvent
import com.weltaren.sdk.data.models.TrackingData
import com.weltaren.sdk.data.network.defaultJson
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

suspend fun trackEvent(
    event: WeltaRenEvent<*>
) {
    // Polls every 300 ms with no timeout, so if initialisation never finishes the caller stays
    // suspended until its coroutine is cancelled. The wait has to come first because
    // DataSenses.preferences and DataSenses.workManager are read below.
    while (!DataSenses.isInitialised) {
        delay(timeMillis = 300)
    }

    Log.d("DataSensesSDK", "Tracking event: ${event.properties}")

    val propertiesAsJson = event.properties.anyTypeToJsonElement()
    // TrackingData.properties takes an object, so other JSON shapes are wrapped: properties of 5
    // become {"value":5} and a list [1,2] becomes {"values":[1,2]}. JSON null is a JsonPrimitive,
    // so it ends up under "value".
    val propertiesAsJsonObject = when (propertiesAsJson) {
        is JsonObject -> propertiesAsJson
        is JsonArray -> buildJsonObject { put("values", propertiesAsJson) }
        is JsonPrimitive -> buildJsonObject { put("value", propertiesAsJson) }
    }

    // eventTime is the current wall-clock time in epoch milliseconds, written as text, such as
    // "1700000000000".
    val data = TrackingData(
        eventName = event.eventName,
        properties = propertiesAsJsonObject,
        applicationPackageName = DataSenses.preferences.getClientPackageName(),
        userUUID = DataSenses.preferences.getUserUUID(),
        userId = DataSenses.preferences.getUserId(),
        firebaseInstantId = DataSenses.preferences.getFirebaseAppInstantId(),
        packageVersion = DataSenses.preferences.getApplicationVersion(),
        sdkVersion = "0.1.5",

        deviceResolutionY = DataSenses.preferences.getScreenHeight().toString(),
        deviceResolutionX = DataSenses.preferences.getScreenWidth().toString(),
        networkCarrier = DataSenses.preferences.getNetworkCarrier(),
        networkType = DataSenses.preferences.getNetworkType(),
        googleAdId = DataSenses.preferences.getGaId(),

        deviceCPU = DataSenses.preferences.getDeviceCpu(),
        deviceMemory = DataSenses.preferences.getDeviceMemory(),
        deviceBatteryStatus = DataSenses.preferences.getDeviceBatteryStatus(),
        deviceDensityDpi = DataSenses.preferences.getDeviceDensityDpi(),

        deviceId = Build.ID,
        eventTime = Date().time.toString(),
        deviceModel = Build.MANUFACTURER,
        deviceName = Build.MODEL,
        deviceBuildModelName = Build.DEVICE,
        deviceBrand = Build.BRAND,
        deviceHardware = Build.HARDWARE,
        androidSdkVersion = Build.VERSION.SDK_INT.toString(),
        deviceType = "Android",
        deviceVersion = Build.VERSION.RELEASE
    )

    val trackingDataAsJson = defaultJson
        .encodeToString(data)

    // Define the constraints for the request (this constraint will say that the SDK can only send
    // events if the device has a network connection, otherwise it will hold off work of sending the event
    // until the network connection is established)
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    // WorkManager limits the size of Data, so a very large JSON payload makes building this input
    // fail instead of queuing the job.
    val inputData = workDataOf(
        "TRACKING_DATA_JSON" to trackingDataAsJson,
        "SDK_KEY" to DataSenses.preferences.getSdkKey()
    )

    // create a work request
    val trackWorkRequest = OneTimeWorkRequestBuilder<SubmitEventsWorker>()
        .setConstraints(constraints)
        .setInputData(inputData)
        .build()

    // enqueue the work
    DataSenses.workManager.enqueue(trackWorkRequest)
}
