/*
 * Serializable SDK settings; every field except firebaseAppInstantId has a default, so only it
 * must be supplied.
 */
package com.weltaren.sdk.data

import kotlinx.serialization.Serializable

@Serializable
data class Configurations(
    val sdkKey: String = "",
    val userUUID: String = "",
    val userId: String = "",
    val clientPackageName: String = "",
    val firebaseAppInstantId: String,
    val installTracked: Boolean = false
)
