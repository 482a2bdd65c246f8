/*
 * Returns a Configurations transform that copies the receiver with firebaseAppInstantId replaced.
 */
package com.weltaren.sdk.data

private fun firebaseAppInstantIdUpdate(
    appInstantId: String,
): Configurations.() -> Configurations = {
    copy(firebaseAppInstantId = appInstantId)
}
