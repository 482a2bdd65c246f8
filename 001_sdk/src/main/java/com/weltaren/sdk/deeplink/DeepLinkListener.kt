package com.weltaren.sdk.deeplink

/**
 * The app's callback for the deep links that reach the SDK.
 */
fun interface DeepLinkListener {
    /**
     * Called on the thread that calls handleDeepLink, which is the main thread when it comes from
     * DeepLinkHandlerActivity.
     */
    fun onDeepLinkReceived(deepLink: DeepLink)
}
