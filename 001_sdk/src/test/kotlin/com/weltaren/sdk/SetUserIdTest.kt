package com.weltaren.sdk

import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetUserIdTest {
    private val host = SdkTestHost().apply { startWorkManager() }

    @After
    fun tearDown() = host.close()

    @Test
    fun setUserIdPostsTheUserDataAndLaterEventsCarryTheId() {
        DataSenses.init(host.app, "sdk-key-3")
        host.awaitPosts(1)

        DataSenses.setUserId("user-42")
        val userData = host.awaitPosts(2).last()
        DataSenses.trackEvent("level_up", mapOf("level" to 3))
        val levelUp = host.awaitPosts(3).last()

        assertEquals(Json.parseToJsonElement("""{"userId":"user-42","userProperties":{}}"""), userData)
        assertEquals("sdk-key-3", host.backend.received[1].sdkKey)
        assertEquals("user-42", levelUp.string("customer_id"))
    }
}
