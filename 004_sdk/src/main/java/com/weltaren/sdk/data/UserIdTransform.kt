/*
 * Copies the configurations with the user id replaced; a null id becomes an empty string.
 */
package com.weltaren.sdk.data

internal class UserIdTransform(private val userId: String?) :
    (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(userId = userId ?: "")
    }
}
