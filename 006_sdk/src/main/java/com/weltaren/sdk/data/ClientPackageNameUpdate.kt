/*
 * Returns a Configurations transform that copies the receiver with clientPackageName replaced.
 */
package com.weltaren.sdk.data

private fun clientPackageNameUpdate(
    packageName: String,
): Configurations.() -> Configurations = {
    copy(clientPackageName = packageName)
}
