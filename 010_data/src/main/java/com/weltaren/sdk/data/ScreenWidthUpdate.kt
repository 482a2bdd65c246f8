/*
 * Copies Configurations, replacing only screenWidth with the given integer value.
 */
package com.weltaren.sdk.data

internal class ScreenWidthUpdate(private val screenWidth: Int): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(screenWidth = screenWidth)
}
