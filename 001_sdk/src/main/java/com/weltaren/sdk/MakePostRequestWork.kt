package com.weltaren.sdk

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.workDataOf
import com.weltaren.sdk.data.anyTypeToJsonElement

/**
 * The one-time work that posts this map as JSON through [SubmitEventsWorker], with the stored SDK
 * key, once a network is connected.
 */
internal suspend fun Map<String, Any?>.makePostRequestWork(): OneTimeWorkRequest =
    OneTimeWorkRequestBuilder<SubmitEventsWorker>()
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setInputData(
            workDataOf(
                SubmitEventsWorker.KEY_TRACKING_DATA to anyTypeToJsonElement().toString(),
                SubmitEventsWorker.KEY_SDK_KEY to DataSenses.preferences.getSdkKey(),
            )
        )
        .build()
