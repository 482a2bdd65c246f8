/*
 * Copies Configurations, replacing only networkCarrier with the given string value.
 */
package com.weltaren.sdk.data

internal class NetworkCarrierUpdate(private val networkCarrier: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(networkCarrier = networkCarrier)
}
