package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

/**
 * The name and attributes are passed through to Event, each attribute as a StringType, so the
 * defaults give an event "Custom" with no attributes.
 */
@Serializable
internal data class CustomEvent(
    val eventName: String = "Custom",
    val customAttributes: Map<String, String> = emptyMap()
) : Event(eventName, customAttributes.mapValues { StringType(it.value) })
