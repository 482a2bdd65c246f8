/*
 * Returns a Configurations transform that copies the receiver with sdkKey replaced.
 */
package com.weltaren.sdk.data

private fun sdkKeyUpdate(
    sdkKey: String,
): Configurations.() -> Configurations = {
    copy(sdkKey = sdkKey)
}
