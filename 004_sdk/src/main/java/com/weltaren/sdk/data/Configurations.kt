/*
 * Holds the SDK key, user IDs, client app, location, screen size, network and ad ID details as one
 * serializable value; firebaseAppInstantId alone has no default.
 */
package com.weltaren.sdk.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails when firebaseAppInstantId is missing; any other missing property becomes an empty
 * string, zero or false.
 */
@Serializable
data class Configurations(
    val sdkKey: String = "",
    val userUUID: String = "",
    val userId: String = "",
    val clientPackageName: String = "",
    val clientAppVersion: String = "",
    val country: String = "",
    val city: String = "",
    val screenHeight: Int = 0,
    val screenWidth: Int = 0,
    val networkCarrier: String = "",
    val networkType: String = "",
    val firebaseAppInstantId: String,
    val gaid: String = "",
    val installTracked: Boolean = false,
)
