/*
 * Copies Configurations, replacing only deviceColorDepth with the given string value.
 */
package com.weltaren.sdk.data

internal class ColorDepthUpdate(private val colorDepth: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(deviceColorDepth = colorDepth)
}
