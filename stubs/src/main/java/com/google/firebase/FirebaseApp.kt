// Stand-in for Firebase (com.google.firebase), which can't be had here: the default app of a
// process, with only the members the SDK calls.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        /** The apps of this process; a new Application object stands for a new process. */
        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) {
            apps.filter { it.applicationContext === context.applicationContext }
        }

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp = synchronized(apps) {
            // Adds another app on every call; Firebase throws once the default exists.
            FirebaseApp(context.applicationContext).also { apps += it }
        }

        @JvmStatic
        fun getInstance(): FirebaseApp = synchronized(apps) {
            checkNotNull(apps.lastOrNull()) { "Default FirebaseApp is not initialized in this process." }
        }
    }
}

/** Entry point of the Kotlin extensions, such as `Firebase.analytics`. */
object Firebase
