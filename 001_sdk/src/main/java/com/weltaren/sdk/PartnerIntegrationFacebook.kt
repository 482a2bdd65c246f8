/*
 * Sets up the Facebook SDK when constructed: it turns on auto-init and advertiser ID collection,
 * fully initializes the SDK and activates app event logging. It then builds a logger, and track
 * hands each event name and its optional parameters to that logger.
 */
package com.weltaren.sdk

import android.app.Application
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

class PartnerIntegrationFacebook (
    application: Application
) {
    private lateinit var facebookAppEventsLogger: AppEventsLogger

    init {
        configFacebook(
            application = application
        )

        // Assigned in init after configFacebook runs, so track never reaches an unset lateinit
        // field.
        this.facebookAppEventsLogger =
            AppEventsLogger.newLogger(
                application
            )
    }

    private fun configFacebook(
        application: Application
    ) {
        FacebookSdk.setAutoInitEnabled(
            true
        )
        FacebookSdk.setAdvertiserIDCollectionEnabled(
            true
        )
        FacebookSdk.fullyInitialize()
        AppEventsLogger.activateApp(
            application
        )
    }

    fun track(
        eventName: String,
        parameters: Bundle? = null
    ) {
        facebookAppEventsLogger.logEvent(
            eventName,
            parameters
        )
    }
}
