/*
 * Checks that trackEvent reaches the back end as well as Firebase and Facebook logging, and that
 * registerPushNotification reaches only the back end. It also checks how SubmitEventsWorker acts
 * when the back end can't be reached, and how sendEvent wraps properties that are not a map. The
 * helpers wait on WorkManager's record of the worker's work and call the private sendEvent by
 * reflection.
 */
package com.weltaren.sdk

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.weltaren.backend.EventsBackend
import com.weltaren.sdk.data.models.DataSensesEvent
import com.weltaren.sdk.data.network.Repository
import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackEventTest {
    private val host = SdkTestHost().apply { startWorkManager() }

    @After
    fun tearDown() = host.close()

    /** Init without a referrer: its app_launched is the back end's first post. */
    private fun initialised() {
        DataSenses.init(host.app, "sdk-key-2")
        host.awaitPosts(1)
    }

    /**
     * The event names logged to Firebase and to Facebook, in order, as a pair.
     */
    private fun partnerEventNames() =
        FirebaseAnalytics.getInstance(host.app).loggedEvents.map { it.first } to AppEventsLogger.loggedEvents.map { it.first }

    @Test
    fun trackEventDeliversToTheBackEndAndForwardsToPartners() {
        initialised()

        DataSenses.trackEvent("purchase", mapOf("amount" to 9.99, "currency" to "EUR"))

        val purchase = host.awaitPosts(2).named("purchase").single()
        // The properties map is posted unchanged as event_properties.
        assertEquals(Json.parseToJsonElement("""{"amount":9.99,"currency":"EUR"}"""), purchase.obj("event_properties"))
        // The post carries the same client_id as the init's first post.
        assertEquals(host.backend.received[0].body.string("client_id"), purchase.string("client_id"))
        assertEquals("robolectric", purchase.string("device_model"))
        val firebase = FirebaseAnalytics.getInstance(host.app).loggedEvents.single { it.first == "purchase" }.second!!
        // Bundle.getDouble gives 0.0 unless the value was stored as a Double, so this also checks
        // that the type was kept.
        assertEquals(9.99, firebase.getDouble("amount"), 0.0)
        assertEquals("EUR", AppEventsLogger.loggedEvents.single { it.first == "purchase" }.second!!.getString("currency"))
    }

    @Test
    fun registerPushNotificationDeliversTheTokenButNotToPartners() {
        initialised()

        DataSenses.registerPushNotification("tok-1")

        val registered = host.awaitPosts(2).named("register_notification").single()
        assertEquals("tok-1", registered.obj("event_properties").string("notification_token"))
        assertEquals("Weltaren Mobile", registered.string("network_carrier"))
        val (firebase, facebook) = partnerEventNames()
        assertFalse("register_notification" in firebase || "register_notification" in facebook)
        assertFalse("app_launched" in firebase || "app_launched" in facebook)
    }

    private fun awaitWork(match: (WorkInfo) -> Boolean): WorkInfo {
        repeat(1_000) {
            // WorkManager tags each request with its worker's class name, so this finds every
            // SubmitEventsWorker request.
            WorkManager.getInstance(host.app).getWorkInfosByTag(SubmitEventsWorker::class.java.name).get()
                .firstOrNull(match)?.let { return it }
            // Polls up to 1,000 times, about 30 ms apart plus the looper's work, before failing.
            host.idleFor(30)
        }
        fail("no such work")
        throw AssertionError()
    }

    @Test
    fun workerRetriesWhenTheHostIsUnknownAndFailsWithTheErrorOtherwise() {
        // The .invalid domain never resolves, so the worker finds no host and retries, which
        // leaves the work ENQUEUED after one attempt.
        System.setProperty(Repository.BASE_URL_PROPERTY, "http://events.invalid/v1")
        DataSenses.init(host.app, "sdk-key-2")
        awaitWork { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 1 }

        // A closed back end's URL refuses connections, and the worker then fails and puts the
        // exception text under "error". The base URL is read for each post, so the change holds
        // from the next run on.
        System.setProperty(Repository.BASE_URL_PROPERTY, EventsBackend().apply { close() }.baseUrl)
        DataSenses.trackEvent("purchase", mapOf("amount" to 1))

        val failed = awaitWork { it.state == WorkInfo.State.FAILED }
        assertTrue(failed.outputData.getString("error")!!.startsWith("java.net.ConnectException"))
    }

    /** Calls the private sendEvent, the one way to hand it properties that are not a map. */
    private fun sendEvent(event: DataSensesEvent<*>) = runBlocking {
        // By reflection, a suspend function is reached with a Continuation as an extra last
        // parameter.
        val method = DataSenses::class.java.getDeclaredMethod("sendEvent", DataSensesEvent::class.java, Continuation::class.java)
        method.isAccessible = true
        try {
            // Hands in the current continuation, so the call either returns at once or suspends
            // this coroutine until it resumes.
            suspendCoroutineUninterceptedOrReturn<Unit> { method.invoke(DataSenses, event, it) }
        } catch (e: InvocationTargetException) {
            // Method.invoke wraps whatever the called code throws, so rethrowing the cause lets
            // assertThrows see the IllegalArgumentException itself.
            throw e.cause!!
        }
    }

    @Test
    fun propertiesThatAreNotAMapAreWrappedAndRefusedToPartners() {
        initialised()

        sendEvent(DataSensesEvent("utm_visited", listOf(1, 2)))
        assertThrows(IllegalArgumentException::class.java) { sendEvent(DataSensesEvent("score", 5)) }

        val posts = host.awaitPosts(3)
        // A list is posted under values and a single value under value.
        assertEquals(Json.parseToJsonElement("""{"values":[1,2]}"""), posts.named("utm_visited").single().obj("event_properties"))
        assertEquals(Json.parseToJsonElement("""{"value":5}"""), posts.named("score").single().obj("event_properties"))
        // The score call throws, yet its event still reaches the back end, and it never reaches
        // Firebase.
        assertFalse("score" in partnerEventNames().first)
    }
}
