/*
 * Returns a Configurations transform that copies the receiver with appInstallTracked set true.
 */
package com.weltaren.sdk.data

private fun appInstallTrackedUpdate(): Configurations.() -> Configurations = {
    copy(appInstallTracked = true)
}
