/*
 * Drives deep links through DeepLinkHandlerActivity under Robolectric after init, and checks both
 * what the listener set through DataSenses receives and the utm_visited posts the back end gets
 * for them.
 */
package com.weltaren.sdk

import android.content.Intent
import android.net.Uri
import com.weltaren.sdk.deeplink.DeepLink
import com.weltaren.sdk.deeplink.DeepLinkHandlerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val host = SdkTestHost().apply { startWorkManager() }

    @After
    fun tearDown() = host.close()

    @Test
    fun deepLinkActivityHandsLinksToTheListenerAndTracksThem() {
        DataSenses.init(host.app, "sdk-key-4")
        host.awaitPosts(1)
        val received = mutableListOf<DeepLink>()
        DataSenses.setDeepLinkListener { received += it }

        // For example, this link gives scheme myapp, host promo, path /summer and two query
        // parameters. The second link has no query, so its params map stays empty.
        val link = "myapp://promo/summer?utm_source=mail&utm_campaign=s1"
        for (uri in listOf(link, "myapp://promo/winter")) {
            val activity = Robolectric.buildActivity(
                DeepLinkHandlerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            ).setup().get()
            // The activity must have finished itself once setup has run.
            assertTrue(activity.isFinishing)
        }

        assertEquals(listOf("myapp", "promo", "/summer"), received[0].run { listOf(scheme, host, path) })
        assertEquals(mapOf("utm_source" to "mail", "utm_campaign" to "s1"), received[0].params)
        assertEquals(Uri.parse(link), received[0].rawUri)
        assertEquals("/winter", received[1].path)
        assertEquals(emptyMap<String, String>(), received[1].params)
        // The three posts are the init's one and two more. The summer visit is picked by the uri
        // in its raw_payload rather than by position. Its utm_source sits at the top of
        // event_properties, while utm_campaign stays in raw_payload.
        val visits = host.awaitPosts(3).named("utm_visited")
        val summer = visits.single { it.obj("event_properties").obj("raw_payload").string("uri") == link }
        assertEquals("mail", summer.obj("event_properties").string("utm_source"))
        assertEquals("s1", summer.obj("event_properties").obj("raw_payload").string("utm_campaign"))
    }
}
