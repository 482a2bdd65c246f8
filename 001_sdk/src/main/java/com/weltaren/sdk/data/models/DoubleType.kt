/*
 * Wraps a Double so it can serve as an Event attribute value.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class DoubleType(val value: Double) : DataSensesType()
