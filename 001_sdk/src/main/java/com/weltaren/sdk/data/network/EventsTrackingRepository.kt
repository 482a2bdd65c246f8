package com.weltaren.sdk.data.network

import android.util.Log
import com.weltaren.sdk.data.models.TrackingData
import com.weltaren.sdk.data.models.toJsonObject
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

class EventsTrackingRepository : Repository() {
    suspend fun track(data: TrackingData) {
        val dataInJson = data.toJsonObject().toString()
        
        val sdkKey = data.sdkKey

        // A non-success status is only logged. This method does not retry or raise it.
        val response = post<HttpResponse>("event/single", sdkKey, dataInJson)

        if (response.status.isSuccess()) {
            Log.d(logTag, "Success")
        } else {
            Log.e(logTag, "Failed to send event: ${response.status}")
        }
    }
}
