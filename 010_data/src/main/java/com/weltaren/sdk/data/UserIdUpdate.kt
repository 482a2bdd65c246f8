/*
 * Copies Configurations, replacing only userId with the given value.
 */
package com.weltaren.sdk.data

internal class UserIdUpdate(private val userId: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(userId = userId)
}
