/*
 * Holds one tracking event together with the caller's identifiers and device and SDK details,
 * which default from android.os.Build and the current time in epoch milliseconds.
 */
package com.weltaren.sdk.data.models

import android.os.Build
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Defaults are evaluated on each construction, so createdAt records when the object was built
 * unless a value is passed in.
 */
@Serializable
data class TrackingData(
    val event: Event,
    val clientUUID: String,
    val customerId: String,
    val sdkKey: String,
    val appInstantId: String,
    val applicationPackageName: String,
    val platform: String = "Android",
    val deviceName: String = Build.DEVICE,
    val deviceModel: String = Build.MODEL,
    val manufacturer: String = Build.MANUFACTURER,
    val buildName: String = Build.ID,
    val hardwareBrand: String = Build.BRAND,
    val hardwareName: String = Build.HARDWARE,
    val deviceSDKVersion: String = Build.VERSION.SDK_INT.toString(),
    val dataSensesSDKVersion: String = "1.0",
    val userAgent: String = "datasenses-android-sdk/0.0.1",
    val createdAt: Long = Date().time
) {
    /**
     * check throws IllegalStateException on a blank identifier; customerId and
     * applicationPackageName accept empty strings.
     */
    init {
        check(clientUUID.isNotEmpty()) { "ClientUUID must not be empty!" }
        check(sdkKey.isNotEmpty()) { "sdkKey must not be empty!" }
        check(appInstantId.isNotEmpty()) { "appInstantId must not be empty!" }
    }
}
