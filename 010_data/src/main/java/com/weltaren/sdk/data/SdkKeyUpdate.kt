/*
 * Copies Configurations, replacing only sdkKey with the given value.
 */
package com.weltaren.sdk.data

internal class SdkKeyUpdate(private val sdkKey: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(sdkKey = sdkKey)
}
