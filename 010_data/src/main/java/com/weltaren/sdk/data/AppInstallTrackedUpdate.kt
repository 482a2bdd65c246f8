/*
 * Returns a copy whose appInstallTrackedMap holds only the given userUUID, marked true.
 */
package com.weltaren.sdk.data

internal class AppInstallTrackedUpdate(private val userUUID: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(appInstallTrackedMap = mapOf(userUUID to true))
}
