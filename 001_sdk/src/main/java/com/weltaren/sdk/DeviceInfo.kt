package com.weltaren.sdk

import android.content.Context
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display

/**
 * Bits per pixel of the default display's pixel format.
 */
fun Context.getDeviceColorDepth(): Int {
    // getDisplay returns the display object that the deprecated pixelFormat read below uses.
    val display = (getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
    // Display.getPixelFormat is deprecated, but its value is still what feeds bitsPerPixel.
    @Suppress("DEPRECATION")
    val format = display.pixelFormat
    // getPixelFormatInfo fills the new PixelFormat in place, so bitsPerPixel is read from it
    // afterwards. For example, RGBA_8888 gives 32.
    return PixelFormat().also { PixelFormat.getPixelFormatInfo(format, it) }.bitsPerPixel
}

/**
 * The device's preferred ABI and its number of cores, for example "arm64-v8a, 8 cores".
 */
fun getCpuInfo(): String =
    "${Build.SUPPORTED_ABIS.firstOrNull() ?: Build.UNKNOWN}, ${Runtime.getRuntime().availableProcessors()} cores"
