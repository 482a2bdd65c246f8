/*
 * Sealed base type for the attribute values an Event carries.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

/**
 * The sealed hierarchy lets kotlinx serialize each subclass polymorphically.
 */
@Serializable
sealed class DataSensesType
