/*
 * Turns each emitted preferences snapshot into a configurations value by decoding the stored JSON,
 * and forwards that value to the downstream collector.
 */
package com.weltaren.sdk.data

import androidx.datastore.preferences.core.Preferences
import com.weltaren.sdk.data.network.defaultJson
import kotlinx.coroutines.flow.FlowCollector

class ConfigurationFlowCollector<T>(
    private val downstream: FlowCollector<Configurations>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val existingData = value[DataStorePreference.PreferencesKeys.configurationsKey]
        // When nothing is stored yet, a default with an empty firebaseAppInstantId is sent
        // downstream, so this snapshot is not skipped.
        val configurations = if (existingData == null) {
            Configurations(firebaseAppInstantId = "")
        } else {
            defaultJson.decodeFromString<Configurations?>(existingData)
        }
        // Stored data that decodes to null is not emitted
        configurations?.let {
            downstream.emit(it)
        }
    }
}
