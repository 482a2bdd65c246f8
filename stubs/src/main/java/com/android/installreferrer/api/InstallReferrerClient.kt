// Stand-in for Play's Install Referrer library (com.android.installreferrer), which can't be had
// here: it answers with the referrer that the host or a test set, or that the service is
// unavailable when none is set.
package com.android.installreferrer.api

import android.content.Context

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)

    fun onInstallReferrerServiceDisconnected()
}

class ReferrerDetails(
    val installReferrer: String,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long,
    val googlePlayInstantParam: Boolean,
)

class InstallReferrerClient private constructor() {
    private var connected = false

    object InstallReferrerResponse {
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
    }

    class Builder internal constructor() {
        fun build() = InstallReferrerClient()
    }

    /**
     * Calls the listener at once, inside this call; Play's client answers later, once its service
     * binds.
     */
    fun startConnection(listener: InstallReferrerStateListener) {
        connected = referrer != null
        listener.onInstallReferrerSetupFinished(
            if (connected) InstallReferrerResponse.OK else InstallReferrerResponse.SERVICE_UNAVAILABLE
        )
    }

    val installReferrer: ReferrerDetails
        get() {
            check(connected) { "Not connected. Please start a connection before using the service." }
            return referrer!!
        }

    fun endConnection() {
        connected = false
    }

    companion object {
        /** What the Play Store recorded for this install; null when it has nothing to tell. */
        @Volatile
        var referrer: ReferrerDetails? = null

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
