package com.weltaren.sdk.data.models

/**
 * An event as the app tracks it: its name and its properties, which sendEvent turns into the
 * event_properties JSON object.
 */
data class DataSensesEvent<T>(
    val eventName: String,
    val properties: T,
)
