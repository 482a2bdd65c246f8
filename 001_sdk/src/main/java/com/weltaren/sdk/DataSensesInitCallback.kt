package com.weltaren.sdk

import android.app.Application
import android.util.Log
import androidx.work.WorkManager
import com.weltaren.sdk.data.DataStorePreference
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DataSensesInitCallback(
    private val application: Application,
    private val sdkKey: String,
) : FirebaseAppInstanceIdCallback {

    /**
     * Runs only when Firebase yields an app instance id, so nothing below happens if that lookup
     * never succeeds.
     */
    override fun onSuccess(firebaseAppInstanceId: String) {
        // Both fields are set on the calling thread before the coroutine starts, so they exist
        // before any background work reads them.
        DataSenses.preferences = DataStorePreference(application.applicationContext)
        DataSenses.workManager = WorkManager.getInstance(application.applicationContext)

        // Launch a coroutine in a background thread
        DataSenses.coroutineScope.launch(Dispatchers.IO) {
            var userUUID = DataSenses.preferences.getUserUUID()
            // An empty stored id marks a first run; the new random id is saved so later launches
            // reuse it.
            if (userUUID.isEmpty()) {
                userUUID = UUID.randomUUID().toString()
                DataSenses.preferences.setUserUUID(userUUID)
            }

            // Initialize client information
            DataSenses.initClientInformation(
                sdkKey,
                application,
                firebaseAppInstanceId
            )
            // Set once the UUID and the client information are stored, so events wait for them.
            DataSenses.isInitialised = true

            val isAppInstallTracked = DataSenses.preferences.isAppInstallTracked(userUUID)
            // The Google Play connection is made only until the install is recorded for this user
            // id; later launches just log.
            if (!isAppInstallTracked) {
                // Establish connection with Google Play
                DataSenses.establishGooglePlayConnection(
                    application.applicationContext,
                    userUUID
                )
            } else {
                Log.d(DataSenses.LOG_TAG, "DataSenses SDK integrated successfully")
            }

            // Track app launch
            DataSenses.trackAppLaunched()
        }
    }
}
