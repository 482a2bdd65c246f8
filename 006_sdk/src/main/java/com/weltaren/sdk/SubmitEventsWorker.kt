/*
 * Runs as a WorkManager coroutine job that decodes tracking data from its input as JSON and
 * submits it through the events repository, reporting success, or failure with the error's text in
 * the output data.
 */
package com.weltaren.sdk

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.weltaren.sdk.data.models.TrackingData
import com.weltaren.sdk.data.network.EventsTrackingRepository
import com.weltaren.sdk.data.network.defaultJson

class SubmitEventsWorker(
    context: Context,
    params: WorkerParameters
): CoroutineWorker(context, params) {
    private val trackingRepository by lazy { EventsTrackingRepository() }

    override suspend fun doWork(): Result {
        // Whoever enqueues this work must set KEY_TRACKING_DATA to encoded TrackingData; a missing
        // key or a decode error throws here, outside the try.
        val dataInJson = requireNotNull(inputData.getString(KEY_TRACKING_DATA))
        val trackingData = defaultJson.decodeFromString<TrackingData>(dataInJson)
        return try {
            trackingRepository.track(trackingData)
            Result.success()
        } catch (throwable: Throwable) {
            // Work Data cannot hold a Throwable, so the error is passed on as text
            return Result.failure(workDataOf("error" to throwable.toString()))
        }
    }

    companion object {
        const val KEY_TRACKING_DATA = "TRACKING_DATA_JSON"
    }


}
