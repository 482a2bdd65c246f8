/*
 * Copies Configurations, replacing only userUUID with the given value.
 */
package com.weltaren.sdk.data

internal class UserUuidUpdate(private val userUUID: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(userUUID = userUUID)
}
