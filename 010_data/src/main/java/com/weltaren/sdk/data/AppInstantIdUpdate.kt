/*
 * Returns a copy of Configurations with firebaseAppInstantId set to the given value.
 */
package com.weltaren.sdk.data

internal class AppInstantIdUpdate(private val appInstantId: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(firebaseAppInstantId = appInstantId)
}
