/*
 * Records a payment as a serializable event always named "Charged" with no Event attributes;
 * payment details stay in its own fields.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.Serializable

@Serializable
internal data class ConversionEvent(
    val paymentAmount: Float,
    val paymentType: String = "",
    val transactionId: String,
    val items: List<Map<String, String>>
) : Event("Charged", emptyMap())
