/*
 * Joins one Event with user, app, device and network details, and turns the whole thing into a
 * JSON request body string. The constructor rejects empty identifiers. toHttpRequestBody then
 * builds event_properties according to the event's subtype and merges it with these fields, fixed
 * SDK strings and Android Build values.
 */
package com.weltaren.sdk.data.models

import android.os.Build
import kotlinx.serialization.Serializable
import java.util.Date

import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * createdAt defaults to the current time in epoch milliseconds when the object is built, unless a
 * caller supplies it.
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
     * check throws IllegalStateException with the given message if any of these three is empty.
     * The other string fields may still be empty.
     */
    init {
        check(clientUUID.isNotEmpty()) { "ClientUUID must not be empty!" }
        check(sdkKey.isNotEmpty()) { "sdkKey must not be empty!" }
        check(appInstantId.isNotEmpty()) { "appInstantId must not be empty!" }
    }
}

public fun TrackingData.toHttpRequestBody(): String {
    // event is a val, so each branch can read that subtype's own fields through a smart cast.
    val customProperties = when (event) {
        is ConversionEvent -> buildJsonObject {
            put("amount", event.paymentAmount)
            // The transaction id is sent under the key charged_id.
            put("charged_id", event.transactionId)
            put("payment_type", event.paymentType)
            put(
                "items",
                buildJsonArray {
                    event.items
                        .forEach { item ->
                            add(
                                buildJsonObject {
                                    // Each item map becomes a separate JSON object inside the
                                    // items array, keeping its keys as given.
                                    item.forEach { (key, value) -> put(key, value) }
                                },
                            )
                        }
                },
            )
        }

        is DeepLinkEvent -> {
            buildJsonObject {
                put(
                    "raw_payload",
                    buildJsonObject {
                        // The deep link params are nested under raw_payload and are not spread
                        // into event_properties.
                        event.deepLink.params.forEach { (key, value) -> put(key, value) }
                    },
                )
                // The uri is written through its string form.
                put("uri", "${event.deepLink.uri}")
            }
        }

        else -> buildJsonObject {
            // Any other subtype copies its attributes map directly into event_properties.
            event.attributes.forEach { (key, value) -> put(key, value) }
        }
    }

    val paramsJson = buildJsonObject {
        put(
            "event_name",
            event.name,
        )
        put("event_properties", customProperties)
        put("client_id", clientUUID)
        put("app_instance_id", appInstantId)
        put("gaid", gaid)
        put("platform", "Android")
        put("sdk_version", "0.0.41")
        // createdAt is quoted, so 1234 is sent as "1234".
        put("unix_timestamp", "${createdAt}")
        put("user_agent", "datasenses-android-sdk/0.0.1")
        put("device_name", Build.DEVICE)
        put("device_model", Build.MODEL)
        put(
            "device_manufacturer",
            Build.MANUFACTURER,
        )
        put("build_name", Build.ID)
        put("hardware_brand", Build.BRAND)
        put("hardware_name", Build.HARDWARE)
        // SDK_INT goes out as a JSON number, while the screen sizes below are quoted strings.
        put("device_sdk_version", Build.VERSION.SDK_INT)
        put("os_version", Build.VERSION.RELEASE)
        put("application_package_name", applicationPackageName)
        put("app_version", applicationVersion)
        put("country", country)
        put("city", city)
        put("device_screen_height", "$screenHeight")
        put("device_screen_width", "$screenWidth")
        put("network_carrier", networkCarrier)
        put("network_type", networkType)
    }
    // Produces the compact JSON text of the object.
    return paramsJson.toString()
}
