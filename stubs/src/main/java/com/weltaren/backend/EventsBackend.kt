// Stand-in for the events back end that the SDK's weltaRenBaseUrl names, which can't be had here:
// an HTTP server on this machine's loopback that takes POST .../event/single, refuses a request
// without an SDK key or whose body is not JSON, and keeps and prints what it accepted.
package com.weltaren.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class EventsBackend(port: Int = 0) : AutoCloseable {
    /** One accepted post: the SDK key it carried and its JSON body. */
    class Received(val sdkKey: String, val body: JsonObject)

    val received = CopyOnWriteArrayList<Received>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange -> exchange.use { handle(it) } }
        start()
    }

    /** What the SDK's base-URL setting is to be, for it to post here. */
    val baseUrl: String
        get() = "http://${server.address.hostString}:${server.address.port}/v1"

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val sdkKey = exchange.requestHeaders.getFirst(SDK_KEY_HEADER).orEmpty()
        val json = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull()
        val (status, answer) = when {
            exchange.requestMethod != "POST" || !exchange.requestURI.path.endsWith("/event/single") ->
                404 to """{"error":"not found"}"""
            sdkKey.isBlank() -> 401 to """{"error":"missing SDK key"}"""
            json == null -> 400 to """{"error":"body is not a JSON object"}"""
            else -> {
                received += Received(sdkKey, json)
                println("back end received (key $sdkKey): $json")
                200 to """{"status":"accepted"}"""
            }
        }
        val bytes = answer.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)

    companion object {
        /** The request header that carries the SDK key. */
        const val SDK_KEY_HEADER = "X-SDK-Key"
    }
}
