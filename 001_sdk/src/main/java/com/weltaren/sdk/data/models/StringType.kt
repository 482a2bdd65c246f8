/*
 * Wraps a plain string so it can be serialized as a DataSensesType value.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class StringType(val value: String): DataSensesType()
