/*
 * Wraps Firebase Analytics for the SDK. Construction initializes the default FirebaseApp if none
 * exists and keeps the analytics instance. firebaseInstanceID hands the app instance ID to a
 * FirebaseAppInstanceIdCallback asynchronously, and track logs events through the kept instance.
 */
package com.weltaren.sdk

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

class PartnerIntegrationFirebase (
    private val context: Context
){
    private var firebaseAnalytics: FirebaseAnalytics? = null

    init {
        configFirebase()
    }

    private fun configFirebase() {
        // Initializing only when no app is registered avoids creating a second default app if the
        // host already set one up.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context)
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun firebaseInstanceID(
        callback: FirebaseAppInstanceIdCallback
    ) {
        // Only success is handled, so on failure the callback is not called.
        Firebase.analytics.appInstanceId.addOnSuccessListener { firebaseAppInstanceId ->
            callback.onSuccess(firebaseAppInstanceId)
        }
    }

    fun track(eventName: String, parameters: Bundle? = null) {
        firebaseAnalytics?.logEvent(eventName, parameters) ?: run {
            Log.w(DataSenses.LOG_TAG, "Firebase Analytics is not initialized.")
        }
    }
}
