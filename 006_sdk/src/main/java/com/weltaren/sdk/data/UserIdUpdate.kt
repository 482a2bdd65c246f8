/*
 * Returns a Configurations transform that copies the receiver with userId replaced.
 */
package com.weltaren.sdk.data

private fun userIdUpdate(
    userId: String,
): Configurations.() -> Configurations = {
    copy(userId = userId)
}
