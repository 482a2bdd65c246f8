package com.weltaren.sdk

import android.os.Bundle

/**
 * The properties as partner analytics take them: numbers, booleans and strings keep their type,
 * and any other value is passed as its string form.
 */
internal fun Map<String, Any?>.toBundle(): Bundle = Bundle().also { bundle ->
    forEach { (key, value) ->
        when (value) {
            // A null value still creates the key, holding a null string, so readers of the bundle
            // still see the key.
            null -> bundle.putString(key, null)
            is String -> bundle.putString(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            else -> bundle.putString(key, value.toString())
        }
    }
}
