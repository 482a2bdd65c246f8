/*
 * Copies the configurations with the client package name replaced by the given non-null name,
 * unchanged.
 */
package com.weltaren.sdk.data

internal class ClientPackageNameTransform(
    private val packageName: String
) : (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(clientPackageName = packageName)
    }
}
