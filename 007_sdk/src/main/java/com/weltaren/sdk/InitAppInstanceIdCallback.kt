/*
 * Runs once the Firebase app instance id arrives. A null id logs a warning and leaves the SDK
 * uninitialised. Otherwise it sets the shared DataSenses state (initialised flag, preferences,
 * WorkManager) on the calling thread. Then an IO coroutine loads or creates the user UUID,
 * initialises client information, and opens the Play install-referrer connection only if no
 * install has been tracked for that UUID. Finally it tracks app_launched. The coroutine reads
 * DataSenses.preferences, so that field has to be assigned first.
 */
package com.weltaren.sdk

import android.app.Application
import android.util.Log

import androidx.work.WorkManager

import com.weltaren.sdk.data.DataStorePreference
import com.weltaren.sdk.data.models.SystemEvent

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InitAppInstanceIdCallback(
    private val application: Application,
    private val sdkKey: String
) : (String?) -> Unit {
    override fun invoke(firebaseAppInstantId: String?) {
        // If not valid instanceId, do not proceed
        if (firebaseAppInstantId == null) {
            Log.w(
                "DataSensesSDK",
                "Can not retrieve appInstantId. Ensure you have your google-service.json in the right place"
            )
            return
        }

        DataSenses.isInitialised = true
        DataSenses.preferences = DataStorePreference(application.applicationContext)
        DataSenses.workManager = WorkManager.getInstance(application.applicationContext)

        // Coroutine scope to run our suspend function async (i.e. interact with the dataStore)
        DataSenses.coroutineScope.launch(Dispatchers.IO) {
            var userUUID = DataSenses.preferences.getUserUUID()
            // An empty stored UUID counts as the first launch. The new random UUID is persisted so
            // later launches reuse it.
            if (userUUID.isEmpty()) {
                userUUID = UUID.randomUUID().toString()
                DataSenses.preferences.setUserUUID(userUUID)
            }

            DataSenses.initClientInformation(sdkKey, application, firebaseAppInstantId)

            /**
             *  Install tracking
             */
            val appInstallTracked = DataSenses.preferences.isAppInstallTracked(userUUID)
            // The install check is keyed by UUID, so a newly generated UUID always starts a
            // referrer connection.
            if (!appInstallTracked) {
                DataSenses.establishGooglePlayConnection(application.applicationContext, userUUID)
            } else {
                Log.d("DataSensesSDK", "App install already tracked")
            }

            // This runs on every callback with a non-null id, whatever the install state is.
            DataSenses.trackEvent(SystemEvent(eventName = "app_launched"))
        }
    }
}
