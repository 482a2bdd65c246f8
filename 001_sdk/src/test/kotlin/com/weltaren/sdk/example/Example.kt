package com.weltaren.sdk.example

import com.weltaren.sdk.DataSenses
import com.weltaren.sdk.SdkTestHost
import com.weltaren.sdk.string
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's example: what an app does with the SDK, run under Robolectric against the stub
 * events back end, which prints each post it receives.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = SdkTestHost().use { host ->
        val application = host.app

        // The app's part: at start it initialises WorkManager and the SDK...
        host.startWorkManager()
        DataSenses.init(application, "example-sdk-key")
        // Waits for the post that init makes before the app's own calls run.
        host.awaitPosts(1)

        // ...and later, as its user acts, it tracks a purchase and names the user.
        DataSenses.trackEvent("purchase", mapOf("amount" to 9.99, "currency" to "EUR"))
        DataSenses.setUserId("user-42")

        val received = host.awaitPosts(3)
        // A post with no event_name is printed whole, as user data.
        println("The back end received: " + received.joinToString { it.string("event_name") ?: "user data $it" })
    }
}
