// Stand-in for Firebase Analytics, which can't be had here: it keeps what is logged to it so a run
// can see it, and hands out one app instance id per app install.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor(private val context: Context) {
    /** What was logged, in order: event name and parameters. */
    val loggedEvents = CopyOnWriteArrayList<Pair<String, Bundle?>>()

    /** Kept in the app's own storage, so it lasts as long as the install. */
    val appInstanceId: Task<String>
        get() {
            val store = context.getSharedPreferences("firebase_analytics_stub", Context.MODE_PRIVATE)
            val id = store.getString("app_instance_id", null)
                ?: UUID.randomUUID().toString().replace("-", "").also {
                    store.edit().putString("app_instance_id", it).apply()
                }
            // Resolved at once with an id; Firebase's task completes later, maybe with null.
            return Task(id)
        }

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents += name to params
    }

    companion object {
        private val instances = mutableMapOf<Context, FirebaseAnalytics>()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = synchronized(instances) {
            instances.getOrPut(context.applicationContext) { FirebaseAnalytics(context.applicationContext) }
        }
    }
}

/** The analytics of the default app. */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
