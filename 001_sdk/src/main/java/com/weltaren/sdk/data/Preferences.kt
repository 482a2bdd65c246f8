/*
 * Declares the suspend-based store for SDK state: the SDK key, the user UUID, client, device and
 * network details, the Firebase app instance ID and the GAID. Each value has its own getter and
 * setter, and the whole set is also available as a Configurations flow.
 */
package com.weltaren.sdk.data

import kotlinx.coroutines.flow.Flow

internal interface Preferences {

    /**
     * Gives all stored values together as a Configurations stream, while the suspend getters read
     * one value at a time.
     */
    fun configurationFlow(): Flow<Configurations>

    suspend fun getSdkKey(): String

    /**
     * The init callback treats an empty result as no UUID yet, then generates a random one and
     * saves it with setUserUUID.
     */
    suspend fun getUserUUID(): String

    suspend fun setSdkKey(sdkKey: String)

    suspend fun setUserUUID(userUUID: String)

    suspend fun setUserId(userId: String)

    suspend fun getUserId(): String

    suspend fun setClientPackageName(packageName: String)

    suspend fun getClientPackageName(): String

    suspend fun setApplicationVersion(applicationVersion: String)

    suspend fun getApplicationVersion(): String

    suspend fun setScreenHeight(screenHeight: Int)

    suspend fun getScreenHeight(): Int

    suspend fun setScreenWidth(screenWidth: Int)

    suspend fun getScreenWidth(): Int

    suspend fun setNetworkCarrier(networkCarrier: String)

    suspend fun getNetworkCarrier(): String

    suspend fun setNetworkType(networkType: String)

    suspend fun getNetworkType(): String

    suspend fun setFirebaseAppInstantId(appInstantId: String)

    suspend fun getFirebaseAppInstantId(): String

    suspend fun setGaId(gaid: String)

    suspend fun getGaId(): String

    suspend fun setAppInstallTracked(userUUID: String)

    /**
     * Keyed by user UUID: the init callback opens the Google Play connection only while this
     * returns false for the current UUID.
     */
    suspend fun isAppInstallTracked(userUUID: String): Boolean

    suspend fun clear()

    suspend fun setDeviceColorDepth(colorDepth: String)

    suspend fun getDeviceColorDepth(): String

    suspend fun setDeviceCpu(deviceCpu: String)

    suspend fun getDeviceCpu(): String

    suspend fun setDeviceMemory(deviceMemory: String)

    suspend fun getDeviceMemory(): String

    suspend fun setDeviceBatteryStatus(batteryStatus: String)

    suspend fun getDeviceBatteryStatus(): String

    suspend fun setDeviceDensityDpi(densityDpi: String)

    suspend fun getDeviceDensityDpi(): String

    suspend fun setIsReinstall(isReinstall: String)

    suspend fun getIsReinstall(): String
}
