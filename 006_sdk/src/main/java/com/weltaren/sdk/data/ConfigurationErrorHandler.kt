package com.weltaren.sdk.data

import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

// Read failures fall back to empty preferences; any other error is rethrown.
private suspend fun FlowCollector<androidx.datastore.preferences.core.Preferences>.handleConfigurationError(exception: Throwable) {
    // An IOException means the stored file could not be read, so collectors see empty preferences
    // instead of a failure.
    if (exception is IOException) {
        emit(emptyPreferences())
    } else {
        // Rethrowing keeps programming errors and cancellation visible rather than silently
        // masking them as empty data.
        throw exception
    }
}
