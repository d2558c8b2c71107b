/*
 * Reads the device's full display resolution through the window manager and keeps it as a long
 * side and a short side; both stay 0 until readDisplaySize is called.
 */
package app.storage

import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Provides display size.
 */
class DisplaySizeProvider(private val windowManager: WindowManager) {
    var shortSide = 0
        private set
    var longSide = 0
        private set

    /**
     * Reads the display size of the device.
     */
    fun readDisplaySize() {
        try {
            val display = windowManager.defaultDisplay
            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)
            val size = Point()
            display.getRealSize(size)
            // Ordering the two values by length makes them independent of rotation: 1080 by 2340
            // and 2340 by 1080 both give long 2340 and short 1080.
            longSide = size.x.coerceAtLeast(size.y)
            shortSide = size.x.coerceAtMost(size.y)
        } catch (ex: Exception) {
            // Any failure resets both sides to 0 instead of keeping an earlier reading.
            longSide = 0
            shortSide = 0
        }
    }

}
