package com.weltaren.sdk

import android.app.Application
import android.util.Log
import com.weltaren.sdk.data.models.DataSensesEvent
import java.util.UUID

/**
 * The Firebase app instance ID must be non-null here, or the call below throws a
 * NullPointerException before any event is tracked.
 */
internal suspend fun runInit(sdkKey: String, application: Application, firebaseAppInstantId: String?) {
    var userUUID = DataSenses.preferences.getUserUUID()
    // An empty stored UUID means first run, so one is generated and saved and later inits reuse
    // it.
    if (userUUID.isEmpty()) {
        userUUID = UUID.randomUUID().toString()
        DataSenses.preferences.setUserUUID(userUUID)
    }

    /// Initialize client information
    DataSenses.initClientInformation(sdkKey, application, firebaseAppInstantId!!)

    /// Check if there is install tracked
    val isAppInstallTracked = DataSenses.preferences.isAppInstallTracked(userUUID)
    // Install tracking is keyed by the user UUID, so a regenerated UUID would cause a second
    // install attempt.
    if (!isAppInstallTracked)
        /// Not tracked, time to establish connection
        DataSenses.establishGooglePlayConnection(application.applicationContext, userUUID)
    else {
        /// App install already tracked, skip
        Log.d("DataSensesSDK", "App install already tracked")
    }

    /// Track app_launched on every init
    val payload = ""
    // The app_launched event is sent on every init, with an empty payload.
    val eventAppLaunched = DataSensesEvent(eventName = "app_launched", payload)
    DataSenses.trackEvent(eventAppLaunched)
}
