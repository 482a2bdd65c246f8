/*
 * Wraps a DeepLink as an Event named utm_visited with no attributes.
 */
package com.weltaren.sdk.data.models

import com.weltaren.sdk.deeplink.DeepLink

import kotlinx.serialization.Serializable

@Serializable
data class DeepLinkEvent(
    // Original DeepLink information
    val deepLink: DeepLink,
) : Event("utm_visited", emptyMap())
