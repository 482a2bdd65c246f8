/*
 * Copies the configurations with the client app version replaced; a null version is stored as an
 * empty string.
 */
package com.weltaren.sdk.data

internal class ApplicationVersionTransform(
    private val applicationVersion: String?
) : (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(clientAppVersion = applicationVersion ?: "")
    }
}
