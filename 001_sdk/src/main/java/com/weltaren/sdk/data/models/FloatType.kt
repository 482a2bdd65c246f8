/*
 * Float counterpart of DoubleType, usable as an Event attribute value.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class FloatType(val value: Float) : DataSensesType()
