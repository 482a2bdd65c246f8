package com.weltaren.sdk

/**
 * Value holder for carrier name and network type strings.
 */
data class NetworkInfo(
    val networkOperatorName: String,
    val networkType: String
)
