package com.weltaren.sdk

/**
 * Receives the Firebase app instance id once Firebase yields it; init hands it to
 * [DataSensesInitCallback].
 */
interface FirebaseAppInstanceIdCallback {
    /**
     * Only success is reported. This interface has no failure path.
     */
    fun onSuccess(firebaseAppInstanceId: String)
}
