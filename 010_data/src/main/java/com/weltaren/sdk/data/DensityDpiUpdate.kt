/*
 * Copies Configurations, replacing only deviceDensityDpi with the given string value.
 */
package com.weltaren.sdk.data

internal class DensityDpiUpdate(private val densityDpi: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(deviceDensityDpi = densityDpi)
}
