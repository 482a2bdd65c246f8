/*
 * Copies the configurations with the city replaced, storing a null city as an empty string.
 */
package com.weltaren.sdk.data

internal class CityTransform(private val city: String?) :
    (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(city = city ?: "")
    }
}
