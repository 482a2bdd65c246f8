/*
 * Returns a MutablePreferences edit that stores the given JSON string under configurationsKey,
 * overwriting any earlier value.
 */
package com.weltaren.sdk.data

import androidx.datastore.preferences.core.MutablePreferences

private fun saveConfigurationsEdit(
    newValueInJson: String,
): MutablePreferences.() -> Unit = {
    set(DataStorePreference.PreferencesKeys.configurationsKey, newValueInJson)
}
