/*
 * Holds one tracking event, its name and optional properties, together with the client, app,
 * device and network context sent with it. Every value except the nullable properties object is a
 * string. The init block rejects an empty client id or an empty app instance id.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Encoded and decoded with kotlinx.serialization, using the SerialName keys instead of the Kotlin
 * names; for example, appInstantId becomes "app_instance_id" and createdAt becomes
 * "unix_timestamp".
 */
@Serializable
data class TrackingData(
    @SerialName("event_name")
    val eventName: String,
    @SerialName("event_properties")
    val properties: JsonObject?,
    @SerialName("client_id")
    val clientUUID: String,
    @SerialName("customer_id")
    val customerId: String,
    @SerialName("app_instance_id")
    val appInstantId: String,
    @SerialName("gaid")
    val gaid: String,
    @SerialName("app_version")
    val applicationVersion: String,
    @SerialName("application_package_name")
    val applicationPackageName: String,
    @SerialName("build_name")
    val buildName: String,
    @SerialName("sdk_version")
    val sdkVersion: String,
    @SerialName("device_sdk_version")
    val deviceSdkVersion: String,
    @SerialName("platform")
    val platform: String,
    @SerialName("os_version")
    val osVersion: String,
    @SerialName("device_screen_height")
    val screenHeight: String,
    @SerialName("device_screen_width")
    val screenWidth: String,
    @SerialName("device_manufacturer")
    val deviceManufacturer: String,
    @SerialName("device_model")
    val deviceModel: String,
    @SerialName("device_name")
    val deviceName: String,
    @SerialName("hardware_brand")
    val hardwareBrand: String,
    @SerialName("hardware_name")
    val hardwareName: String,
    @SerialName("network_carrier")
    val networkCarrier: String,
    @SerialName("network_type")
    val networkType: String,
    @SerialName("unix_timestamp")
    val createdAt: String,
    @SerialName("device_cpu")
    val deviceCpu: String,
    @SerialName("device_memory")
    val deviceMemory: String,
    @SerialName("device_battery_status")
    val deviceBatteryStatus: String,
    @SerialName("device_density_dpi")
    val deviceDensityDpi: String,
    @SerialName("device_color_depth")
    val deviceColorDepth: String,
    @SerialName("is_reinstall")
    val isReinstall: String,
) {
    // Runs on every construction, including decoding from JSON, so an object with either id empty
    // never exists.
    init {
        // check throws IllegalStateException with this message; a string of only spaces is not
        // empty, so it passes.
        check(clientUUID.isNotEmpty()) {
            "ClientUUID must not be empty!"
        }
        // Only these two ids are checked; customerId, gaid and the other fields may be empty
        // strings.
        check(appInstantId.isNotEmpty()) {
            "appInstantId must not be empty!"
        }
    }
}
