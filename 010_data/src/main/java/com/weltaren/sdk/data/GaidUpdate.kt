/*
 * Copies Configurations, replacing only gaid with the given value.
 */
package com.weltaren.sdk.data

internal class GaidUpdate(private val gaid: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(gaid = gaid)
}
