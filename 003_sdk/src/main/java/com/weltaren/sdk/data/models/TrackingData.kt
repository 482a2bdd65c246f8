/*
 * Holds one tracked event together with app, device and network details, and turns it into a flat
 * JSON object. The toJsonObject extension picks the shape of event_properties from the event's
 * type, then adds the identifiers, the stored fields and values read from Build when it runs. The
 * map extension converts typed attribute values into JSON primitives under their own keys.
 */
package com.weltaren.sdk.data.models

import android.os.Build
import com.weltaren.sdk.data.network.androidUserAgent
import java.util.Date
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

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
     * check throws IllegalStateException, so an empty client id, SDK key or app instance id stops
     * the object from being built at all.
     */
    init {
        check(clientUUID.isNotEmpty()) { "ClientUUID must not be empty!" }
        check(sdkKey.isNotEmpty()) { "sdkKey must not be empty!" }
        check(appInstantId.isNotEmpty()) { "appInstantId must not be empty!" }
    }
}

internal fun TrackingData.toJsonObject(): JsonObject {
    // ConversionEvent and JsonEvent are matched first; any other event falls back to its
    // attributes map.
    val eventData = when(event) {
        is ConversionEvent -> {
            buildJsonObject {
                put("amount", event.paymentAmount)
                put("charged_id", event.transactionId)
                put("payment_type", event.paymentType)
                put("items", buildJsonArray {
                    // Each item is converted by its own toJsonObject, and the array keeps the
                    // items in list order.
                    event.items.forEach {
                        add(it.toJsonObject())
                    }
                })
            }
        }

        is JsonEvent -> {
            buildJsonObject {
                // The whole payload goes in as one value under raw_payload.
                put("raw_payload", event.jsonPayload)
            }
        }

        else -> {
            event.attributes.toJsonObject()
        }
    }
    return buildJsonObject {
        put("event_name", event.name)
        put("event_properties", eventData)

        put("client_id", clientUUID)
        put("app_instance_id", appInstantId)

        put("gaid", gaid)

        put("platform", "Android")
        put("sdk_version", "0.1.3")

        // The timestamp and screen sizes are written as strings, while device_sdk_version stays a
        // number.
        put("unix_timestamp", createdAt.toString())
        put("user_agent", androidUserAgent)

        // These Build values are read on each call and are not part of the data class.
        put("device_name", Build.DEVICE)
        put("device_model", Build.MODEL)
        put("device_manufacturer", Build.MANUFACTURER)
        put("build_name", Build.ID)
        put("hardware_brand", Build.BRAND)
        put("hardware_name", Build.HARDWARE)
        put("device_sdk_version", Build.VERSION.SDK_INT)

        put("os_version", Build.VERSION.RELEASE)

        put("application_package_name", applicationPackageName)
        put("app_version", applicationVersion)

        put("device_screen_height", screenHeight.toString())
        put("device_screen_width", screenWidth.toString())

        put("network_carrier", networkCarrier)
        put("network_type", networkType)

        put("device_cpu", deviceCpu)
        put("device_memory", deviceMemory)
        put("device_battery_status", deviceBatteryStatus)
        put("device_density_dpi", deviceDensityDpi)
    }
}

internal fun Map<String, DataSensesType>.toJsonObject(): JsonElement {
    return buildJsonObject {
        forEach {
            // Each matching subtype becomes a primitive of the same kind; a value that matches
            // none of the branches adds no entry.
            when (val attribute = it.value) {
                is StringType -> {
                    put(it.key, attribute.value)
                }

                is IntType -> {
                    put(it.key, attribute.value)
                }

                is LongType -> {
                    put(it.key, attribute.value)
                }

                is FloatType -> {
                    put(it.key, attribute.value)
                }

                is DoubleType -> {
                    put(it.key, attribute.value)
                }

                is BooleanType -> {
                    put(it.key, attribute.value)
                }
            }
        }
    }
}
