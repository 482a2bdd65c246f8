package com.weltaren.sdk.deeplink

import android.net.Uri

/**
 * A deep link as the app's [DeepLinkListener] receives it: where it points, its query parameters
 * and the uri it came as.
 */
class DeepLink(
    val scheme: String?,
    val host: String?,
    val path: String?,
) {
    /**
     * Only addParams writes here, and a repeated key keeps the last value.
     */
    private val mutableParams = mutableMapOf<String, String>()
    val params: Map<String, String> get() = mutableParams

    /**
     * Null until setRawUri runs, which toDeepLink does last.
     */
    var rawUri: Uri? = null
        private set

    fun addParams(key: String, value: String) {
        mutableParams[key] = value
    }

    fun setRawUri(uri: Uri) {
        rawUri = uri
    }
}
