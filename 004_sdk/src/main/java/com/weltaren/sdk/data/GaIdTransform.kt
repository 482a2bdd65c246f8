/*
 * Copies the configurations with gaid replaced, storing a null value as an empty string.
 */
package com.weltaren.sdk.data

internal class GaIdTransform(
    private val gaid: String?
) : (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(gaid = gaid ?: "")
    }
}
