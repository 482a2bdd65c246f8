/*
 * Copies Configurations, replacing only deviceMemory with the given string value.
 */
package com.weltaren.sdk.data

internal class DeviceMemoryUpdate(private val deviceMemory: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(deviceMemory = deviceMemory)
}
