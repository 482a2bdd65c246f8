/*
 * Returns a Configurations transform that stores the UUID's string form in userUUID.
 */
package com.weltaren.sdk.data

import java.util.UUID

private fun userUUIDUpdate(
    userUUID: UUID,
): Configurations.() -> Configurations = {
    copy(userUUID = userUUID.toString())
}
