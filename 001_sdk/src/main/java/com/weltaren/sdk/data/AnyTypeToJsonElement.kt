package com.weltaren.sdk.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Maps, lists and arrays become JSON objects and arrays, strings, numbers and booleans become
 * primitives, and JSON elements are kept as they are; null becomes JSON null. Any other value is
 * sent as its string form.
 */
fun Any?.anyTypeToJsonElement(): JsonElement = when (this) {
    // Map keys go through toString, so a null key becomes "null", and keys whose strings collide
    // keep the last value. Char and other types fall to the else branch.
    null -> JsonNull
    is JsonElement -> this
    is Map<*, *> -> JsonObject(entries.associate { (key, value) -> key.toString() to value.anyTypeToJsonElement() })
    is Iterable<*> -> JsonArray(map { it.anyTypeToJsonElement() })
    is Array<*> -> JsonArray(map { it.anyTypeToJsonElement() })
    is String -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    else -> JsonPrimitive(toString())
}
