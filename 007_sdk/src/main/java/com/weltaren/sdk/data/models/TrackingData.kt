/*
 * Serializable record of one tracking event plus client, app, device and network details; platform
 * defaults to Android and createdAt to construction time in epoch milliseconds.
 */
package com.weltaren.sdk.data.models

import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class TrackingData(
    val event: Event,
    val clientUUID: String,
    val customerId: String,
    val sdkKey: String,
    val appInstantId: String,
    val gaid: String,
    val applicationVersion:String,
    val applicationPackageName: String,
    val platform: String = "Android",
    val screenHeight: Int,
    val screenWidth: Int,
    val networkCarrier: String,
    val networkType: String,
    val createdAt: Long = Date().time
) {
    /**
     * Construction throws IllegalStateException if any of these three strings is empty; others,
     * such as gaid, may be empty.
     */
    init {
        check(clientUUID.isNotEmpty()) { "ClientUUID must not be empty!" }
        check(sdkKey.isNotEmpty()) {"sdkKey must not be empty!"}
        check(appInstantId.isNotEmpty()) {"appInstantId must not be empty!"}
    }
}
