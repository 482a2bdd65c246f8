/*
 * Holds the SDK key, user identifiers, client app details, screen size, network and device
 * readings as one serializable value; every field defaults to empty, zero or an empty map except
 * firebaseAppInstantId, which callers must always supply.
 */
package com.weltaren.sdk.data

import kotlinx.serialization.Serializable

/**
 * Decoding input that lacks firebaseAppInstantId fails, while any other missing key takes its
 * default.
 */
@Serializable
data class Configurations(
    val sdkKey: String = "",
    val userUUID: String = "",
    val userId: String = "",

    val clientPackageName: String = "",
    val clientAppVersion: String = "",
    val screenHeight: Int = 0,
    val screenWidth: Int = 0,
    val networkCarrier: String = "",
    val networkType: String = "",
    val firebaseAppInstantId: String,
    val gaid: String = "",
    val appInstallTrackedMap: Map<String, Boolean> = mapOf(),
    val deviceColorDepth: String = "",
    val deviceCpu: String = "",
    val deviceMemory: String = "",
    val deviceBatteryStatus: String = "",
    val deviceDensityDpi: String = "",
    val isReinstall: String = "",

    )
