/*
 * Serializable variant of DataSensesType that wraps one Boolean value.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class BooleanType(
    val value: Boolean
): DataSensesType()
