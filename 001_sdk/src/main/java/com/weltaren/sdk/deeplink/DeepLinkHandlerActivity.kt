/*
 * Turns an incoming deep-link intent into a DeepLink and dispatches it: the activity records the
 * Uri through DataSenses, copies scheme, host, path, query parameters and the raw Uri into a
 * DeepLink, hands that to DeepLinkHandler and finishes. Helper functions check a Uri string and
 * build a Uri from a query string.
 */
package com.weltaren.sdk.deeplink

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.weltaren.sdk.DataSenses

/**
 * The SDK's activity that an app routes its deep-link intents to: it tracks the link, hands it to
 * the app's [DeepLinkListener] and finishes.
 */
class DeepLinkHandlerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without data skips tracking and handling, but the activity still finishes.
        intent?.data?.let { uri ->
            DataSenses.trackDeepLinkEvent(uri)
            DeepLinkHandler.handleDeepLink(uri.toDeepLink())
        }
        finish()
    }
}

fun Uri.toDeepLink(): DeepLink {
    val deepLink = DeepLink(scheme, host, path)

    for ((key, value) in this.extractParams()) {
        deepLink.addParams(key, value)
    }
    deepLink.setRawUri(this)
    return deepLink
}
fun Uri.extractParams(): Map<String, String> {
    val paramsMap = mutableMapOf<String, String>()

    // For a repeated key such as ?a=1&a=2, getQueryParameter yields only the first value, "1"; a
    // null lookup becomes "".
    this.queryParameterNames.forEach { key ->
        val value = this.getQueryParameter(key) ?: ""
        paramsMap[key] = value
    }

    return paramsMap.toMap()
}
fun isValidUri(uriString: String): Boolean {
    return try {
        val parsedUri = Uri.parse(uriString)
        // A Uri needs both a scheme and a host, so "mailto:x" fails because it has no host.
        parsedUri != null && parsedUri.scheme != null && parsedUri.host != null
    } catch (e: Exception) {
        println(e.message)
        false
    }
}

fun buildUriFromQueryString(queryString: String): Uri {
    val baseUri = Uri.parse("https://example.com")
    val builder = baseUri.buildUpon()
    builder.encodedQuery(queryString)
    return builder.build()
}
