/*
 * Copies Configurations, replacing only networkType with the given string value.
 */
package com.weltaren.sdk.data

internal class NetworkTypeUpdate(private val networkType: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(networkType = networkType)
}
