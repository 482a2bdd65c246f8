package com.weltaren.sdk.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.weltaren.sdk.data.network.defaultJson
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// creating a data store structure, one for the process: a second DataStore on the same file
// makes DataStore throw when it is used
private val Context.configurations: DataStore<androidx.datastore.preferences.core.Preferences> by preferencesDataStore(
    name = "DataSensesConfigurations",
)

// saveConfigurations reads and writes in two steps, so setters take turns on the one store
private val saveLock = Mutex()

/**
 * Keeps every setting as one serialized Configurations object under a single DataStore key rather
 * than one key per field.
 */
internal class DataStorePreference(
    private val context: Context,
) : Preferences {
    /**
     * A single string key holds the JSON form of Configurations. Renaming it hides any data
     * already stored under the old name.
     */
    internal object PreferencesKeys {
        val configurationsKey =
            stringPreferencesKey(name = "ConfigurationsObject")
    }

    // data store operations
    private fun configurationFlow(context: Context): Flow<androidx.datastore.preferences.core.Preferences> =
        context.configurations.data.catch { exception ->
            when (exception) {
                is IOException -> emit(emptyPreferences())
                else -> throw exception
            }
        }

    /**
     * Runs the change inside DataStore's edit transaction and returns the preferences as they
     * stand after the edit.
     */
    private suspend fun editConfiguration(
        action: (MutablePreferences) -> Unit,
    ): androidx.datastore.preferences.core.Preferences = context.configurations.edit { action(it) }

    // functional call for updating in the data store
    private suspend fun saveConfigurations(transform: (Configurations) -> Configurations) = saveLock.withLock {
        // Reads the current object before editing because the whole Configurations object is
        // stored as a single JSON string, so a change to one field rewrites all of them. While
        // nothing is stored, the flow gives the defaults.
        val currentValue = configurationFlow().first()
        val newValue = transform(currentValue)
        val newValueInJson =
            defaultJson.encodeToString(
                Configurations.serializer(),
                newValue,
            )
        // Replaces the whole JSON string under the one key. Each setter's copy() keeps every other
        // field from the value read above.
        editConfiguration { preferences ->
            preferences[PreferencesKeys.configurationsKey] = newValueInJson
        }
    }

    // access the data store in to an object
    // ConfigurationFlowCollector decodes with the shared defaultJson settings, so what is read
    // matches what saveConfigurations encoded with the same instance.
    override fun configurationFlow(): Flow<Configurations> = flow {
        configurationFlow(context).collect(ConfigurationFlowCollector(this))
    }

    // saves
    override suspend fun setSdkKey(sdkKey: String) {
        // The copy changes only sdkKey. The other fields keep the values read from storage.
        saveConfigurations { it.copy(sdkKey = sdkKey) }
    }

    // pulls
    override suspend fun getSdkKey(): String = configurationFlow().first().sdkKey

    // saves
    override suspend fun setUserUUID(userUUID: String) {
        saveConfigurations { it.copy(userUUID = userUUID) }
    }

    // pulls
    override suspend fun getUserUUID(): String = configurationFlow().first().userUUID

    // saves
    override suspend fun setUserId(userId: String) {
        saveConfigurations { it.copy(userId = userId) }
    }

    // pulls
    override suspend fun getUserId(): String = configurationFlow().first().userId

    // saves
    override suspend fun setClientPackageName(packageName: String) {
        saveConfigurations { it.copy(clientPackageName = packageName) }
    }

    // pulls
    override suspend fun getClientPackageName(): String = configurationFlow().first().clientPackageName

    // saves
    override suspend fun setApplicationVersion(applicationVersion: String) {
        saveConfigurations { it.copy(clientAppVersion = applicationVersion) }
    }

    // pulls
    override suspend fun getApplicationVersion(): String = configurationFlow().first().clientAppVersion

    override suspend fun setScreenHeight(screenHeight: Int) {
        saveConfigurations { it.copy(screenHeight = screenHeight) }
    }

    // pulls
    override suspend fun getScreenHeight(): Int = configurationFlow().first().screenHeight

    // saves
    override suspend fun setScreenWidth(screenWidth: Int) {
        saveConfigurations { it.copy(screenWidth = screenWidth) }
    }

    // pulls
    override suspend fun getScreenWidth(): Int = configurationFlow().first().screenWidth

    // saves
    override suspend fun setNetworkCarrier(networkCarrier: String) {
        saveConfigurations { it.copy(networkCarrier = networkCarrier) }
    }

    // pulls
    override suspend fun getNetworkCarrier(): String = configurationFlow().first().networkCarrier

    override suspend fun setNetworkType(networkType: String) {
        saveConfigurations { it.copy(networkType = networkType) }
    }

    // pulls
    override suspend fun getNetworkType(): String = configurationFlow().first().networkType

    // saves
    override suspend fun setFirebaseAppInstantId(appInstantId: String) {
        saveConfigurations { it.copy(firebaseAppInstantId = appInstantId) }
    }

    // pulls
    override suspend fun getFirebaseAppInstantId(): String = configurationFlow().first().firebaseAppInstantId

    override suspend fun setGaId(gaid: String) {
        saveConfigurations { it.copy(gaid = gaid) }
    }

    /**
     * Reads the first stored configuration, or the defaults while none exists.
     */
    override suspend fun getGaId(): String = configurationFlow().first().gaid

    override suspend fun setAppInstallTracked(userUUID: String) {
            // Adds to the per-user map rather than replacing it, so entries for other userUUID
            // values stay. Setting the same userUUID again leaves it true.
            saveConfigurations { it.copy(appInstallTrackedMap = it.appInstallTrackedMap + (userUUID to true)) }
        }
    override suspend fun isAppInstallTracked(userUUID: String): Boolean {
            // A userUUID that was never recorded counts as not tracked.
            return configurationFlow().first().appInstallTrackedMap[userUUID] ?: false
        }

    /**
     * Removes every key in this store, including the configurations object. Afterwards the getters
     * and saveConfigurations read the defaults until a new value is written.
     */
    override suspend fun clear() {
        editConfiguration { it.clear() }
    }

    override suspend fun setDeviceColorDepth(colorDepth: String) {
        saveConfigurations { it.copy(deviceColorDepth = colorDepth) }
    }

    override suspend fun getDeviceColorDepth(): String = configurationFlow().first().deviceColorDepth

    override suspend fun setDeviceCpu(deviceCpu: String) {
        saveConfigurations { it.copy(deviceCpu = deviceCpu) }
    }

    override suspend fun getDeviceCpu(): String = configurationFlow().first().deviceCpu

    override suspend fun setDeviceMemory(deviceMemory: String) {
        saveConfigurations { it.copy(deviceMemory = deviceMemory) }
    }

    override suspend fun getDeviceMemory(): String = configurationFlow().first().deviceMemory

    override suspend fun setDeviceBatteryStatus(batteryStatus: String) {
        saveConfigurations { it.copy(deviceBatteryStatus = batteryStatus) }
    }

    override suspend fun getDeviceBatteryStatus(): String = configurationFlow().first().deviceBatteryStatus

    override suspend fun setDeviceDensityDpi(densityDpi: String) {
        saveConfigurations { it.copy(deviceDensityDpi = densityDpi) }
    }

    override suspend fun getDeviceDensityDpi(): String = configurationFlow().first().deviceDensityDpi

    override suspend fun setIsReinstall(isReinstall: String) {
        saveConfigurations { it.copy(isReinstall = isReinstall) }
    }

    override suspend fun getIsReinstall(): String = configurationFlow().first().isReinstall
}
