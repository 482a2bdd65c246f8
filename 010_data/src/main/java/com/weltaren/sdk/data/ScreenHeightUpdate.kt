/*
 * Copies Configurations, replacing only screenHeight with the given integer value.
 */
package com.weltaren.sdk.data

internal class ScreenHeightUpdate(private val screenHeight: Int): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(screenHeight = screenHeight)
}
