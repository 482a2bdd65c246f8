// Stand-in for Facebook's AppEventsLogger, which can't be had here: it keeps what is logged, so a
// run can see it.
package com.facebook.appevents

import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class AppEventsLogger private constructor() {
    /**
     * Only recorded here; nothing is sent to Facebook.
     */
    fun logEvent(eventName: String, parameters: Bundle?) {
        loggedEvents += eventName to parameters
    }

    companion object {
        /** What every logger logged, in order: event name and parameters. */
        val loggedEvents = CopyOnWriteArrayList<Pair<String, Bundle?>>()

        @JvmStatic
        fun activateApp(application: Application) = Unit

        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
