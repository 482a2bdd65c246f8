/*
 * Wraps a MutablePreferences edit block as a suspend function that applies it to whichever
 * preferences instance it is handed.
 */
package com.weltaren.sdk.data

import androidx.datastore.preferences.core.MutablePreferences

private fun applyConfigurationEdit(
    action: MutablePreferences.() -> Unit,
): suspend (MutablePreferences) -> Unit = { editPreferencesAction ->
    editPreferencesAction.action()
}
