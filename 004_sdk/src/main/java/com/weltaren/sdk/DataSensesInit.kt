/*
 * Records an app launch: client information is initialised first, a Google Play connection is
 * opened only while no install is tracked, then the launch event is sent.
 */
package com.weltaren.sdk

import android.app.Application
import com.weltaren.sdk.data.models.SystemEvent

internal suspend fun runAppLaunchTracking(
    sdkKey: String,
    application: Application,
    firebaseAppInstantId: String
) {
    DataSenses.initClientInformation(sdkKey, application, firebaseAppInstantId)

    if (!DataSenses.preferences.isAppInstallTracked()) {
        DataSenses.establishGooglePlayConnection(application.applicationContext)
    }

    DataSenses.trackEvent(SystemEvent("app_launched"))
}
