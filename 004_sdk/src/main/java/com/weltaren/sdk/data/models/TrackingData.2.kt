package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable
import java.util.Date

/**
 * createdAt defaults to construction time in epoch milliseconds.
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
    val country: String,
    val city: String,
    val platform: String = "Android",
    val screenHeight: Int,
    val screenWidth: Int,
    val networkCarrier: String,
    val networkType: String,
    val createdAt: Long = Date().time // Timestamp for the event creation
) {
    /**
     * check throws IllegalStateException, not IllegalArgumentException, so construction and
     * deserialization both fail with that type when any of these three identifiers is empty.
     */
    init {
        check(clientUUID.isNotEmpty()) { "ClientUUID must not be empty!" }
        check(sdkKey.isNotEmpty()) { "sdkKey must not be empty!" }
        check(appInstantId.isNotEmpty()) { "appInstantId must not be empty!" }
    }
}
