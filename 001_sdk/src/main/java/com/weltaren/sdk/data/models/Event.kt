package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

/**
 * The private constructor lets only classes declared inside Event extend it; attribute values are
 * limited to DataSensesType subclasses.
 */
@Serializable
abstract class Event private constructor(
    val name: String,
    val attributes: Map<String, DataSensesType>
)
