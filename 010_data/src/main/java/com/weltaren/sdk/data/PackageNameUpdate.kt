/*
 * Copies Configurations, replacing only clientPackageName with the given package name.
 */
package com.weltaren.sdk.data

internal class PackageNameUpdate(private val packageName: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(clientPackageName = packageName)
}
