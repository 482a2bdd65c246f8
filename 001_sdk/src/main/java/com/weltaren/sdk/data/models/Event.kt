package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

/**
 * The protected constructor lets only subclasses, such as the events Constants.kt registers, call
 * it; attribute values are limited to DataSensesType subclasses.
 */
@Serializable
abstract class Event protected constructor(
    val name: String,
    val attributes: Map<String, DataSensesType>
)
