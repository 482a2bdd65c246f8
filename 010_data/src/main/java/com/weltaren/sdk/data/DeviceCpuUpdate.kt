/*
 * Copies Configurations, replacing only deviceCpu with the given value.
 */
package com.weltaren.sdk.data

internal class DeviceCpuUpdate(private val deviceCpu: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(deviceCpu = deviceCpu)
}
