/*
 * Internal serializable event whose name defaults to System and whose attributes default to empty,
 * both handed on to Event.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

@Serializable
internal data class SystemEvent(
    val eventName: String = "System",
    val customAttributes: Map<String, DataSensesType> = mapOf()
) : Event(eventName, customAttributes)
