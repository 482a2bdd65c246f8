/*
 * Copies the configurations with the network carrier replaced; a null carrier becomes an empty
 * string.
 */
package com.weltaren.sdk.data

internal class NetworkCarrierTransform(
    private val networkCarrier: String?
) : (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(networkCarrier = networkCarrier ?: "")
    }
}
