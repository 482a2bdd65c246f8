/*
 * Builds the polymorphic serializer for Event, so any listed subtype can be encoded and decoded
 * wherever an Event field appears, such as TrackingData.event.
 */
package com.weltaren.sdk.data.models

import kotlinx.serialization.SealedClassSerializer

object EventSerializerProvider : () -> SealedClassSerializer<Event> {
    override fun invoke(): SealedClassSerializer<Event> {
        // The two arrays are paired by position and must be the same length. A new Event subtype
        // needs an entry in both arrays, in the same slot.
        return SealedClassSerializer(
            serialName = "com.weltaren.sdk.data.models.Event",
            baseClass = Event::class,
            subclasses = arrayOf(
                ConversionEvent::class,
                CustomEvent::class,
                DeepLinkEvent::class,
                SystemEvent::class,
            ),
            subclassSerializers = arrayOf(
                ConversionEvent.serializer(),
                CustomEvent.serializer(),
                DeepLinkEvent.serializer(),
                SystemEvent.serializer(),
            ),
        )
    }
}
