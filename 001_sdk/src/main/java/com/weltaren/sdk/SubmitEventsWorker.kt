package com.weltaren.sdk

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.weltaren.sdk.data.network.EventsTrackingRepository
import java.net.UnknownHostException

/// Submit all data collected to backend server
/// Done using WorkManager
class SubmitEventsWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    companion object {
        const val KEY_TRACKING_DATA = "TRACKING_DATA_JSON"
        const val KEY_SDK_KEY = "SDK_KEY"
    }

    /// Lazily instantiate event tracking networkRepository
    private val trackingRepository: EventsTrackingRepository by lazy {
        EventsTrackingRepository()
    }

    override suspend fun doWork(): Result {
        /// Taking all data to track
        /// In case data is missing, throw, so it is seen by developer as error
        val dataInJson = inputData.getString(KEY_TRACKING_DATA) ?: throw IllegalArgumentException("doWork: KEY_TRACKING_DATA is null")
        // A missing key throws instead of returning failure, so the error is surfaced rather than
        // silently dropped.
        val sdkKey = inputData.getString(KEY_SDK_KEY) ?: throw IllegalArgumentException("doWork: KEY_SDK_KEY is null")

        return try {
            /// Try to track
            trackingRepository.track(dataInJson, sdkKey)

            Result.success()
        }
        /// Host not reachable, try again later
        catch (e: UnknownHostException) {
            // Only an unresolvable host is treated as transient; WorkManager reschedules the work
            // using its backoff policy.
            Result.retry()
        }
        /// In case of any error, return just failure even for server errors
        catch (ex: Throwable) {
            Log.e("SubmitEventsWorker", "doWork: Error", ex)
            ex.printStackTrace()


            // The error text is returned as output data so observers of the work can read why it
            // failed.
            val errorData = workDataOf("error" to ex.toString())
            Result.failure(errorData)
        }
    }
}
