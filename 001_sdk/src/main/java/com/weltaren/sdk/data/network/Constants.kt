/*
 * Builds the shared JSON codec for network payloads. A serializers module registers the concrete
 * subclasses of two polymorphic model hierarchies, and the Json instance built on it tags each
 * encoded subclass with a "type" field. The user agent and a scheme-less host path string sit
 * alongside.
 */
package com.weltaren.sdk.data.network

import com.weltaren.sdk.data.models.BooleanType
import com.weltaren.sdk.data.models.ConversionEvent
import com.weltaren.sdk.data.models.CustomEvent
import com.weltaren.sdk.data.models.DataSensesType
import com.weltaren.sdk.data.models.DoubleType
import com.weltaren.sdk.data.models.Event
import com.weltaren.sdk.data.models.FloatType
import com.weltaren.sdk.data.models.IntType
import com.weltaren.sdk.data.models.LongType
import com.weltaren.sdk.data.models.StringType
import com.weltaren.sdk.data.models.SystemEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

val customSerializersModule = SerializersModule {
    // Any DataSensesType subclass left out of this list fails to serialize at runtime, so new
    // value types must be added here.
    polymorphic(DataSensesType::class) {
        subclass(StringType::class, StringType.serializer())
        subclass(IntType::class, IntType.serializer())
        subclass(FloatType::class, FloatType.serializer())
        subclass(DoubleType::class, DoubleType.serializer())
        subclass(BooleanType::class, BooleanType.serializer())
        subclass(LongType::class, LongType.serializer())
    }

    polymorphic(Event::class) {
        subclass(SystemEvent::class, SystemEvent.serializer())
        subclass(ConversionEvent::class, ConversionEvent.serializer())
        subclass(CustomEvent::class, CustomEvent.serializer())
    }
}

val defaultJson = Json {
    serializersModule = customSerializersModule

    // A subclass property named "type" would clash with this discriminator key.
    classDiscriminator = "type"
    coerceInputValues = false
    encodeDefaults = true
    // Null properties are omitted when encoding, and missing nullable keys decode as null.
    explicitNulls = false
    // Lets server payloads carry fields the models lack without failing decoding.
    ignoreUnknownKeys = true
    isLenient = false
}

internal const val androidUserAgent = "datasenses-android-sdk/0.0.1"
internal const val weltaRenBaseUrl = "event.datasenses.io/v1"
