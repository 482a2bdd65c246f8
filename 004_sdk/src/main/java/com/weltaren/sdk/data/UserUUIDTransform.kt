/*
 * Copies the configurations with userUUID set to the string form of the given UUID.
 */
package com.weltaren.sdk.data

import java.util.UUID

internal class UserUUIDTransform(private val userUUID: UUID) :
    (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(userUUID = userUUID.toString())
    }
}
