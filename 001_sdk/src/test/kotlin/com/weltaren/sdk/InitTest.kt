/*
 * Checks what init posts: an app_installed with the install referrer's data only the first time,
 * an app_launched on each call, and the device and network fields every post carries. It also
 * checks that a referrer given as a full uri is read, that limit ad tracking is honoured and that
 * an empty SDK key is refused.
 */
package com.weltaren.sdk

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitTest {
    private val host = SdkTestHost().apply { startWorkManager() }

    @After
    fun tearDown() = host.close()

    @Test
    fun initSendsInstallOncePerInstallAndLaunchOnEveryInit() {
        // The times are given in seconds and posted in milliseconds, so 1_700_000_000 becomes
        // "1700000000000". The referrer's query supplies utm_source and utm_medium.
        InstallReferrerClient.referrer = ReferrerDetails("utm_source=news&utm_medium=email", 1_700_000_000, 1_700_000_100, false)

        DataSenses.init(host.app, "sdk-key-1")
        // The first init posts app_installed and app_launched, and each of them is found by name.
        val firstRun = host.awaitPosts(2)

        val installed = firstRun.named("app_installed").single()
        val rawPayload = installed.obj("event_properties").obj("raw_payload")
        assertEquals("utm_source=news&utm_medium=email", rawPayload.string("referrer_uri"))
        assertEquals("1700000000000", rawPayload.string("referrer_click_time"))
        assertEquals("1700000100000", rawPayload.string("app_install_time"))
        assertEquals("news", installed.obj("event_properties").string("utm_source"))
        assertEquals("email", installed.obj("event_properties").string("utm_medium"))
        assertEquals(1, firstRun.named("app_launched").size)
        for (event in firstRun) {
            for (field in listOf("client_id", "app_instance_id", "gaid", "device_cpu", "device_memory",
                    "device_battery_status", "device_density_dpi", "device_color_depth", "device_model")) {
                assertTrue("$field in $event", !event.string(field).isNullOrEmpty())
            }
            assertEquals("0.2.0", event.string("app_version"))
            assertEquals(host.app.packageName, event.string("application_package_name"))
            // network_type and network_carrier come from the validated cellular network and the
            // operator name that SdkTestHost set up.
            assertEquals("cellular", event.string("network_type"))
            assertEquals("Weltaren Mobile", event.string("network_carrier"))
            assertTrue(event.string("device_screen_width")!!.toInt() > 0)
            // is_reinstall is "1" on the first init and "0" on the later one.
            assertEquals("1", event.string("is_reinstall"))
        }

        DataSenses.init(host.app, "sdk-key-1")
        val secondLaunch = host.awaitPosts(3).last()
        // Gives a second app_installed time to arrive before the count below, which must stay at
        // one.
        host.idleFor(1_000)

        assertEquals("app_launched", secondLaunch.string("event_name"))
        assertEquals("0", secondLaunch.string("is_reinstall"))
        // client_id stays the same across inits.
        assertEquals(firstRun[0].string("client_id"), secondLaunch.string("client_id"))
        assertEquals(1, host.backend.received.count { it.body.string("event_name") == "app_installed" })
        assertTrue(host.backend.received.all { it.sdkKey == "sdk-key-1" })
    }

    @Test
    fun initReadsAFullUriReferrerAndHonoursLimitedAdTracking() {
        AdvertisingIdClient.limitAdTracking = true
        // Here the referrer is a whole uri, and the utm values still come from its query.
        InstallReferrerClient.referrer = ReferrerDetails("https://play.example/store?utm_source=web&utm_campaign=c1", 1, 2, true)

        DataSenses.init(host.app, "sdk-key-1")
        val posts = host.awaitPosts(2)

        val installed = posts.named("app_installed").single().obj("event_properties")
        assertEquals("web", installed.string("utm_source"))
        assertEquals("c1", installed.string("utm_campaign"))
        // With limit ad tracking on, every post sends this text in place of the advertising id.
        assertTrue(posts.all { it.string("gaid") == "limit ad tracking enabled" })
    }

    @Test
    fun initRefusesAnEmptySdkKey() {
        // init throws at once for an empty key.
        assertThrows(IllegalArgumentException::class.java) { DataSenses.init(host.app, "") }
    }
}
