/*
 * Keeps the SDK's configuration as one JSON-encoded Configurations object under a single string
 * key in a Preferences DataStore. Reads go through a flow that turns I/O failures into an empty
 * store and a missing key into a default object, and each getter takes the first emitted value
 * from it. Every setter hands a copy-transform to one locked read-modify-write step, which writes
 * the whole object back. As a result, every field lives in the same stored string, and changing
 * any one field rewrites all of them.
 */
package com.weltaren.sdk.data

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.Preferences as StoredPreferences

import com.weltaren.sdk.data.network.defaultJson

import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString

/**
 * Implements Preferences over the DataStore tied to the given Context, so instances built from the
 * same context read and write the same named file.
 */
internal class DataStorePreference(
    private val context: Context,
) : Preferences {

    /**
     * Store named "DataSensesConfigurations", reached as an extension on Context, so both private
     * helpers reach it through the held context.
     */
    private val Context.configurations: DataStore<StoredPreferences> by preferencesDataStore(name = "DataSensesConfigurations")
    /**
     * Serialises only saveConfigurations, so reads made through first() do not wait on it.
     */
    private val saveLock = Mutex()
    // Keys
    object PreferencesKeys {
        // The only key this class writes; the entire Configurations object sits under it as a JSON
        // string.
        val configurationsKey = stringPreferencesKey("ConfigurationsObject")
    }

    //Flow
    private fun Context.configurationFlow() = configurations
        .data
        .catch { exception ->
            if (exception is IOException) {
                // A read failure is treated as an empty store rather than failing the collector,
                // so readers see the default configuration instead of an exception.
                emit(emptyPreferences())
            } else {
                // Any other error reaches the collector, so a getter's first() throws it.
                throw exception
            }
        }

    /**
     * Thin wrapper over DataStore.edit, which applies the lambda's changes to the store as one
     * write.
     */
    private suspend fun editConfiguration(action: (MutablePreferences) -> Unit) =
        context.configurations.edit { preferences ->
            action(preferences)
        }

    private suspend fun saveConfigurations(transform: (Configurations) -> Configurations) = saveLock.withLock {
        // Read and write are separate steps, outside one edit transaction, so the lock keeps two
        // concurrent setters from reading the same value and the later write dropping a change.
        val currentValue: Configurations = configurationFlow().first()
        val newValue: Configurations = transform(currentValue)
        // The full object is encoded, so a setter also rewrites every other field it just read.
        val newValueInJson = defaultJson.encodeToString(newValue)
        editConfiguration { preferences ->
            preferences[PreferencesKeys.configurationsKey] = newValueInJson
        }
    }

    /**
     * Emits the defaults while the key is absent or after clear(), so getters and setters that
     * call first() go on before any configuration is written.
     */
    override fun configurationFlow(): Flow<Configurations> = context.configurationFlow()
        .map { preferences ->
            preferences[PreferencesKeys.configurationsKey]?.let {
                // Stored text is decoded by the shared defaultJson under the tag "Configuration".
                defaultJson.decodeFromStringWithRecovery(tag = "Configuration", it)
            } ?: Configurations(firebaseAppInstantId = "")
        }

    /**
     * Each getter reads one value from the flow and stops collecting, returning the field from the
     * current stored object or from the defaults.
     */
    override suspend fun getSdkKey(): String = configurationFlow().first().sdkKey

    override suspend fun getUserUUID(): String = configurationFlow().first().userUUID

    override suspend fun setSdkKey(sdkKey: String) {
        // For example, setSdkKey("k") then getSdkKey() returns "k", since the write finishes
        // before saveConfigurations returns.
        saveConfigurations { configurations -> configurations.copy(sdkKey = sdkKey) }
    }

    override suspend fun setUserUUID(userUUID: UUID) {
        // The UUID is stored in its string form, and getUserUUID returns that string rather than a
        // UUID.
        saveConfigurations { configurations -> configurations.copy(userUUID = userUUID.toString()) }
    }

    override suspend fun setUserId(userId: String) {
        saveConfigurations { configurations -> configurations.copy(userId = userId) }
    }

    override suspend fun getUserId(): String = configurationFlow().first().userId

    override suspend fun setClientPackageName(packageName: String) {
        saveConfigurations { configurations -> configurations.copy(clientPackageName = packageName) }
    }

    override suspend fun getClientPackageName(): String =
        configurationFlow().first().clientPackageName

    override suspend fun setApplicationVersion(applicationVersion: String) {
        saveConfigurations { configurations -> configurations.copy(clientAppVersion = applicationVersion) }
    }

    override suspend fun getApplicationVersion(): String =
        configurationFlow().first().clientAppVersion

    override suspend fun setScreenHeight(screenHeight: Int) {
        saveConfigurations { configurations -> configurations.copy(screenHeight = screenHeight) }
    }

    override suspend fun getScreenHeight(): Int = configurationFlow().first().screenHeight

    override suspend fun setScreenWidth(screenWidth: Int) {
        saveConfigurations { configurations -> configurations.copy(screenWidth = screenWidth) }
    }

    override suspend fun getScreenWidth(): Int = configurationFlow().first().screenWidth

    override suspend fun setCountry(country: String) {
        saveConfigurations { configurations -> configurations.copy(country = country) }
    }

    /**
     * Returns the country field written by setCountry.
     */
    override suspend fun getCounty(): String = configurationFlow().first().country

    override suspend fun setCity(city: String) {
        saveConfigurations { configurations -> configurations.copy(city = city) }
    }

    override suspend fun getCity(): String = configurationFlow().first().city

    override suspend fun setNetworkCarrier(networkCarrier: String) {
        saveConfigurations { configurations -> configurations.copy(networkCarrier = networkCarrier) }
    }

    override suspend fun getNetworkCarrier(): String =
        configurationFlow().first().networkCarrier

    override suspend fun setNetworkType(networkType: String) {
        saveConfigurations { configurations -> configurations.copy(networkType = networkType) }
    }

    override suspend fun getNetworkType(): String = configurationFlow().first().networkType

    override suspend fun setFirebaseAppInstantId(appInstantId: String) {
        saveConfigurations { configurations -> configurations.copy(firebaseAppInstantId = appInstantId) }
    }

    /**
     * The return type is nullable, but the default object sets this field to an empty string.
     */
    override suspend fun getFirebaseAppInstantId(): String? {
        return configurationFlow().first().firebaseAppInstantId
    }

    override suspend fun setGaId(gaid: String) {
        saveConfigurations { configurations -> configurations.copy(gaid = gaid) }
    }

    override suspend fun getGaId(): String? {
        return configurationFlow().first().gaid
    }

    override suspend fun setAppInstallTracked() {
        // There is no setter for false, so the flag stays true until clear() removes the stored
        // object.
        saveConfigurations { configurations -> configurations.copy(installTracked = true) }
    }

    override suspend fun isAppInstallTracked(): Boolean {
        return configurationFlow().first().installTracked
    }

    override suspend fun clear() {
        // Removes every key in this store, not only the configuration entry, so later reads get
        // the defaults until a setter runs again.
        editConfiguration { preferences -> preferences.clear() }
    }


}
