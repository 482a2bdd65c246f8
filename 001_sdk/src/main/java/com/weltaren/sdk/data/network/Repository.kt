package com.weltaren.sdk.data.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Base of the SDK's repositories: posts JSON to the events back end at
 * https://[weltaRenBaseUrl]/<path>, or under the base URL that the system property
 * [BASE_URL_PROPERTY] gives, where it is set.
 */
abstract class Repository {
    protected val logTag: String = javaClass.simpleName

    /**
     * The base URL property is read on every post, so a change takes effect from the next request.
     * The tests rely on this.
     */
    internal suspend inline fun <reified T> post(path: String, sdkKey: String, body: String): T =
        client.post("${System.getProperty(BASE_URL_PROPERTY) ?: "https://$weltaRenBaseUrl"}/$path") {
            header(SDK_KEY_HEADER, sdkKey)
            header(HttpHeaders.UserAgent, androidUserAgent)
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    companion object {
        const val BASE_URL_PROPERTY = "weltaren.baseUrl"
        internal const val SDK_KEY_HEADER = "X-SDK-Key"
        // One client is shared by every repository and is created on the first post.
        internal val client by lazy { HttpClient(OkHttp) }
    }
}
