/*
 * Maps each DataStore Preferences snapshot to a Configurations value and forwards it to the
 * wrapped downstream collector, so a Preferences flow can be collected as a configuration flow.
 */
package com.weltaren.sdk.data

import androidx.datastore.preferences.core.Preferences
import com.weltaren.sdk.data.network.defaultJson
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.nullable

/**
 * Flow collector for configuration preferences
 */
internal class ConfigurationFlowCollector(
    private val downstream: FlowCollector<Configurations>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val existingData = value[DataStorePreference.PreferencesKeys.configurationsKey]
        // With no stored key, a fresh Configurations is still emitted, so collectors get a value
        // before anything is saved.
        val data = if (existingData == null) {
            Configurations(firebaseAppInstantId = "")
        } else {
            // Malformed JSON makes decodeFromString throw, and nothing reaches downstream.
            defaultJson.decodeFromString(Configurations.serializer().nullable, existingData)
        }

        // A stored value that decodes to null is skipped
        data?.let { downstream.emit(it) }
    }
}
