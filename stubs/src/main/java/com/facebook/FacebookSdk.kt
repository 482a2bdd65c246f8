// Stand-in for the Facebook SDK (com.facebook.android:facebook-core), which can't be had here:
// the setup calls the SDK makes, with nothing behind them.
package com.facebook

/**
 * All calls do nothing.
 */
object FacebookSdk {
    @JvmStatic
    fun setAutoInitEnabled(flag: Boolean) = Unit

    @JvmStatic
    fun setAdvertiserIDCollectionEnabled(flag: Boolean) = Unit

    @JvmStatic
    fun fullyInitialize() = Unit
}
