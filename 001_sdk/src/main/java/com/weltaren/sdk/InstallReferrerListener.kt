/*
 * Handles the outcome of a Play install-referrer connection for one user UUID. On OK it logs and
 * hands the UUID to DataSenses.trackInstallReferrer. On SERVICE_UNAVAILABLE or
 * FEATURE_NOT_SUPPORTED it closes the shared DataSenses.referrerClient. Any other response code
 * matches no branch and does nothing.
 */
package com.weltaren.sdk

import android.util.Log

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

class InstallReferrerListener(
    private val userUUID: String
) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                Log.d(DataSenses.LOG_TAG, "Connection established.")
                DataSenses.trackInstallReferrer(userUUID)
            }

            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                Log.d(
                    DataSenses.LOG_TAG,
                    "Connection couldn't be established."
                )
                DataSenses.referrerClient.endConnection()
            }

            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                Log.d(
                    DataSenses.LOG_TAG,
                    "API not available on the current Play Store app."
                )
                DataSenses.referrerClient.endConnection()
            }
        }
    }

    /**
     * This only logs. No reconnect is attempted here.
     */
    override fun onInstallReferrerServiceDisconnected() {
        Log.d(DataSenses.LOG_TAG, "Try to restart the connection")
    }
}
