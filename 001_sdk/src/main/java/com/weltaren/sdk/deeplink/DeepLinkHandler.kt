package com.weltaren.sdk.deeplink

/**
 * Holds the app's [DeepLinkListener] and hands it each deep link the SDK receives.
 */
object DeepLinkHandler {
    /**
     * Volatile, so handleDeepLink sees the latest listener. With none set, links are dropped.
     */
    @Volatile
    private var listener: DeepLinkListener? = null

    fun setListener(deepLinkListener: DeepLinkListener) {
        listener = deepLinkListener
    }

    internal fun handleDeepLink(deepLink: DeepLink) {
        listener?.onDeepLinkReceived(deepLink)
    }
}
