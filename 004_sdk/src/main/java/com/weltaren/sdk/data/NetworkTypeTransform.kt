/*
 * Copies the configurations with the network type replaced; a null type becomes an empty string.
 */
package com.weltaren.sdk.data

internal class NetworkTypeTransform(private val networkType: String?) :
    (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(networkType = networkType ?: "")
    }
}
