/*
 * Checks that setUserId posts the user data under the SDK key and that later events carry the id
 * as customer_id. It also checks that a call made before init waits for it, and that
 * DataStorePreference's setters, run at the same time, lose none of each other's writes.
 */
package com.weltaren.sdk

import com.weltaren.sdk.data.DataStorePreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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

        // The user data post has no event_name and holds only the id and an empty userProperties
        // object.
        assertEquals(Json.parseToJsonElement("""{"userId":"user-42","userProperties":{}}"""), userData)
        assertEquals("sdk-key-3", host.backend.received[1].sdkKey)
        assertEquals("user-42", levelUp.string("customer_id"))
    }

    @Test
    fun setUserIdBeforeFirebaseAnswersWaitsForInit() {
        // The stand-in's task answers at once, so the call comes before init to stand for one made
        // before Firebase's answer.
        DataSenses.setUserId("user-7")
        // Runs the looper for a while so the early call gets its chance before init.
        host.idleFor(300)
        DataSenses.init(host.app, "sdk-key-3")

        val posts = host.awaitPosts(2)
        // The user data post is the one without event_name. Both posts carry the key that init was
        // given later.
        assertEquals("user-7", posts.single { it.string("event_name") == null }.string("userId"))
        assertEquals(listOf("sdk-key-3", "sdk-key-3"), host.backend.received.map { it.sdkKey })
    }

    @Test
    fun settersRunningTogetherKeepEachOthersValues() = runBlocking {
        val preferences = DataStorePreference(host.app)
        val setters = listOf<suspend () -> Unit>(
            { preferences.setUserId("user-42") }, { preferences.setSdkKey("sdk-key-3") },
            { preferences.setGaId("gaid-1") }, { preferences.setNetworkType("wifi") },
            { preferences.setNetworkCarrier("carrier") }, { preferences.setDeviceCpu("cpu") },
            { preferences.setDeviceMemory("1024") }, { preferences.setIsReinstall("0") },
            { preferences.setAppInstallTracked("uuid-1") }, { preferences.setUserUUID("uuid-1") },
        )
        // All ten setters run on the Default dispatcher at once, so each write must keep the
        // fields another one has just stored.
        setters.map { async(Dispatchers.Default) { it() } }.awaitAll()

        val stored = preferences.configurationFlow().first()
        assertEquals(listOf("user-42", "sdk-key-3", "gaid-1", "wifi", "carrier", "cpu", "1024", "0", "uuid-1"),
            with(stored) { listOf(userId, sdkKey, gaid, networkType, networkCarrier, deviceCpu, deviceMemory, isReinstall, userUUID) })
        // setAppInstallTracked records its argument as a key mapped to true.
        assertEquals(mapOf("uuid-1" to true), stored.appInstallTrackedMap)
    }
}
