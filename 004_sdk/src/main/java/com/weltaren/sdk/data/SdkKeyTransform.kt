/*
 * Copies the configurations with the sdk key replaced by the given non-null value.
 */
package com.weltaren.sdk.data

internal class SdkKeyTransform(private val sdkKey: String) :
    (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(sdkKey = sdkKey)
    }
}
