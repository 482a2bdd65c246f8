/*
 * Posts one already-serialized event under the SDK key and logs whether the server accepted it.
 */
package com.weltaren.sdk.data.network

import android.util.Log
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

class EventsTrackingRepository : Repository() {
    suspend fun track(dataInJson: String, sdkKey: String) {
        val response = post<HttpResponse>("event/single", sdkKey, dataInJson)

        // Failure is only logged, so callers never learn the status.
        if (response.status.isSuccess()) {
            Log.d(logTag, "Success")
        } else {
            Log.e(logTag, "Failed to send event: ${response.status}")
        }
    }
}
