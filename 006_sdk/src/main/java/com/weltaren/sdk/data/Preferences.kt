/*
 * Declares the SDK's stored settings: a non-null Configurations flow, plus suspend getters and
 * setters for the SDK key, user UUID, user ID, client package name, Firebase app instant ID and
 * install-tracked flag, and a clear.
 */
package com.weltaren.sdk.data

import java.util.UUID

import kotlinx.coroutines.flow.Flow

internal interface Preferences {
    fun configurationFlow(): Flow<Configurations>

    suspend fun getSdkKey(): String?
    suspend fun getUserUUID(): String?

    suspend fun setSdkKey(sdkKey: String)

    /**
     * Takes a UUID, but getUserUUID returns String?, so callers read it back as text.
     */
    suspend fun setUserUUID(userUUID: UUID)

    suspend fun setUserId(userId: String)

    suspend fun getUserId(): String?

    suspend fun setClientPackageName(packageName: String)

    suspend fun getClientPackageName(): String?

    suspend fun setFirebaseAppInstantId(appInstantId: String)

    suspend fun getFirebaseAppInstantId(): String?

    suspend fun setAppInstallTracked()

    suspend fun isAppInstallTracked(): Boolean

    suspend fun clear()
}
