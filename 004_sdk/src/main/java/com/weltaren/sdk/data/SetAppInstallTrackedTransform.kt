/*
 * A single shared instance copies the configurations with installTracked set to true and never
 * clears it.
 */
package com.weltaren.sdk.data

internal object SetAppInstallTrackedTransform : (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(installTracked = true)
    }
}
