package com.weltaren.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

/**
 * Value holder for carrier name and network type strings.
 */
data class NetworkInfo(
    val networkOperatorName: String,
    val networkType: String
)

/**
 * The carrier of the SIM's network and the transport of the active network: "wifi", "cellular",
 * "ethernet", "other", or "none" when no network is active.
 */
fun Context.getNetworkInfo(): NetworkInfo {
    val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
    val networkType = when {
        capabilities == null -> "none"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
        else -> "other"
    }
    return NetworkInfo(telephonyManager?.networkOperatorName.orEmpty(), networkType)
}
