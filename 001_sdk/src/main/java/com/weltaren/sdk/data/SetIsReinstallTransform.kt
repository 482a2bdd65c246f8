/*
 * Function object that copies a Configurations, replacing only isReinstall.
 */
package com.weltaren.sdk.data

class SetIsReinstallTransform(private val isReinstall: String) : (Configurations) -> Configurations {
    override fun invoke(it: Configurations) = it.copy(
        isReinstall = isReinstall
    )
}
