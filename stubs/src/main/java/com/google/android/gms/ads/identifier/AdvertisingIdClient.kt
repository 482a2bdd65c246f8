// Stand-in for Play services' AdvertisingIdClient (play-services-ads-identifier), which can't be
// had here: one advertising id per app install, and the user's limit-ad-tracking choice, which
// the host or a test sets.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    /** The user's "limit ad tracking" setting on this device. */
    @Volatile
    var limitAdTracking = false

    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info {
        val store = context.getSharedPreferences("advertising_id_stub", Context.MODE_PRIVATE)
        val id = store.getString("id", null)
            ?: UUID.randomUUID().toString().also { store.edit().putString("id", it).apply() }
        return Info(id, limitAdTracking)
    }
}
