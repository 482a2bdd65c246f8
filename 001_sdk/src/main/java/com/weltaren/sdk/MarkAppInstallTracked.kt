/*
 * Records in DataSenses preferences that the install has been tracked for this user UUID.
 */
package com.weltaren.sdk

internal suspend fun markAppInstallTracked(
    userUUID: String,
) {
    DataSenses.preferences.setAppInstallTracked(userUUID)
}
