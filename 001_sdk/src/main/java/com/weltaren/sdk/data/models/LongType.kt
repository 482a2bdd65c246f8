/*
 * Wraps a single Long value as a serializable DataSensesType variant.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class LongType(val value: Long): DataSensesType()
