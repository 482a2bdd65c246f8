/*
 * Copies Configurations, replacing only deviceBatteryStatus with the given status string.
 */
package com.weltaren.sdk.data

internal class BatteryStatusUpdate(private val batteryStatus: String): (Configurations) -> Configurations {
    override fun invoke(configuration: Configurations) = configuration.copy(deviceBatteryStatus = batteryStatus)
}
