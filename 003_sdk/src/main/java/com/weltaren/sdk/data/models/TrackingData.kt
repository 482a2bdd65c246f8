package com.weltaren.sdk.data.models

import java.util.Date
import kotlinx.serialization.Serializable

/**
 * createdAt defaults to construction time in epoch milliseconds, so omitting it stamps when the
 * object was built.
 */
@Serializable
data class TrackingData(
    val event: Event,
    val clientUUID: String,
    val customerId: String,
    val sdkKey: String,
    val appInstantId: String,
    val gaid: String,
    val applicationVersion: String,
    val applicationPackageName: String,
    val platform: String = "Android",
    val screenHeight: Int,
    val screenWidth: Int,
    val networkCarrier: String,
    val networkType: String,
    val createdAt: Long = Date().time,
    val deviceCpu: String,
    val deviceMemory: String,
    val deviceBatteryStatus: String,
    val deviceDensityDpi: String,

    ) {
    /**
     * Construction fails fast: check throws IllegalStateException when clientUUID, sdkKey or
     * appInstantId is empty, including during deserialization. Other strings, such as gaid or
     * customerId, may be empty.
     */
    init {
        check(clientUUID.isNotEmpty()) { "ClientUUID must not be empty!" }
        check(sdkKey.isNotEmpty()) { "sdkKey must not be empty!" }
        check(appInstantId.isNotEmpty()) { "appInstantId must not be empty!" }
    }
}
