/*
 * Copies the configurations with the screen width set to the given integer, exactly as passed.
 */
package com.weltaren.sdk.data

internal class ScreenWidthTransform(private val screenWidth: Int) :
    (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(screenWidth = screenWidth)
    }
}
