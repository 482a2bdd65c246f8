/*
 * Background worker that reads a JSON string from its input data, decodes it into TrackingData and
 * passes it to the repository's track call. Any thrown error is logged and becomes a failed result
 * that carries the error text, so WorkManager does not retry the work.
 */
package com.weltaren.sdk

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.weltaren.sdk.data.models.TrackingData
import com.weltaren.sdk.data.network.EventsTrackingRepository
import com.weltaren.sdk.data.network.defaultJson

class SubmitEventsWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    private val trackingRepository: EventsTrackingRepository by lazy {
        EventsTrackingRepository()
    }

    override suspend fun doWork(): Result {
        // A missing input throws here, outside the try, so it does not become a failure result
        // with error output.
        val dataInJson = requireNotNull(inputData.getString(KEY_TRACKING_DATA))

        return try {
            val trackingData = defaultJson.decodeFromString(TrackingData.serializer(), dataInJson)
            trackingRepository.track(trackingData)
            Result.success()
        } catch (e: Throwable) {
            Log.e("SubmitEventsWorker", "doWork: Error", e)
            e.printStackTrace()
            // Data only accepts primitive types and strings, so the error is stored as text
            val output = Data.Builder().apply {
                put("error", e.toString())
            }.build()
            Result.failure(output)
        }

    }

    companion object {
        /**
         * Key under which callers must put the JSON input.
         */
        internal const val KEY_TRACKING_DATA = "TRACKING_DATA_JSON"
    }


}
