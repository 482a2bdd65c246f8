/*
 * Copies the configurations with firebaseAppInstantId replaced by the given non-null value, stored
 * as passed.
 */
package com.weltaren.sdk.data

internal class FirebaseAppInstantIdTransform(private val appInstantId: String) :
    (Configurations) -> Configurations {
    override fun invoke(configurations: Configurations): Configurations {
        return configurations.copy(firebaseAppInstantId = appInstantId)
    }
}
