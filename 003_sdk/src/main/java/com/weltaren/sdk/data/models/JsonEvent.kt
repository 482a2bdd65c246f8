/*
 * Pairs an event name with a JSON object payload, and gives Event an empty map.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class JsonEvent(
    val eventName: String,
    val jsonPayload: JsonObject
) : Event(eventName, mapOf())
