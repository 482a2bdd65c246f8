/*
 * Declares the suspend store for SDK configuration, user identity, and device and network details,
 * plus a flow of Configurations. Most values have a setter and a getter, and every getter returns
 * a nullable type, so callers must handle a missing value.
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
     * The UUID goes in as a UUID but comes back from getUserUUID as a String.
     */
    suspend fun setUserUUID(userUUID: UUID)
    suspend fun setUserId(userId: String)
    suspend fun getUserId(): String?
    suspend fun setClientPackageName(packageName: String)
    suspend fun getClientPackageName(): String?
    suspend fun setApplicationVersion(applicationVersion: String)
    suspend fun getApplicationVersion(): String?
    suspend fun setScreenHeight(screenHeight: Int)
    suspend fun getScreenHeight(): Int?
    suspend fun setScreenWidth(screenWidth: Int)
    suspend fun getScreenWidth(): Int?
    suspend fun setCountry(country: String)
    suspend fun getCounty(): String?
    suspend fun setCity(city: String)
    suspend fun getCity(): String?
    suspend fun setNetworkCarrier(networkCarrier: String)
    suspend fun getNetworkCarrier(): String?
    suspend fun setNetworkType(networkType: String)
    suspend fun getNetworkType(): String?
    suspend fun setFirebaseAppInstantId(appInstantId: String)
    suspend fun getFirebaseAppInstantId(): String?
    suspend fun setGaId(gaid: String)
    suspend fun getGaId(): String?
    suspend fun setAppInstallTracked()
    suspend fun isAppInstallTracked(): Boolean?
    suspend fun clear()
}
