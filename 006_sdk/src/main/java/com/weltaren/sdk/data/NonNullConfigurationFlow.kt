/*
 * Exposes a nullable Configurations flow as a non-null one by collecting upstream through a
 * NotNullCollector that wraps the downstream collector.
 */
package com.weltaren.sdk.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NonNullConfigurationFlow(private val upstream: Flow<Configurations?>) :
    Flow<Configurations> {
    /**
     * Each collect call starts a fresh upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<Configurations>) =
        upstream.collect(NotNullCollector(collector))
}
