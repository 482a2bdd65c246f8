/*
 * Copies the configurations with the country replaced, storing a null country as an empty string.
 */
package com.weltaren.sdk.data

internal class CountryTransform(
    private val country: String?
) : (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(country = country ?: "")
    }
}
