/*
 * Copies the configurations with the screen height set to the given integer, exactly as passed.
 */
package com.weltaren.sdk.data

internal class ScreenHeightTransform(
    private val screenHeight: Int
) : (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(screenHeight = screenHeight)
    }
}
