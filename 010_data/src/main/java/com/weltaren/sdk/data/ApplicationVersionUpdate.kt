/*
 * Returns a copy of Configurations with clientAppVersion replaced by the given version.
 */
package com.weltaren.sdk.data

internal class ApplicationVersionUpdate(private val applicationVersion: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(clientAppVersion = applicationVersion)
}
