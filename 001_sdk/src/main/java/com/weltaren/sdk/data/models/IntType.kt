/*
 * Wraps a single Int value as a serializable DataSensesType variant.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class IntType(val value: Int): DataSensesType()
