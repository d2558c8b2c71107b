/*
 * Passes each audio mode change that AudioManager reports on Android 12 or later to the
 * AudioStateMonitor, which decides whether the mode really changed.
 */
package app.device

import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi

class AudioModeListener(private val owner: AudioStateMonitor) : AudioManager.OnModeChangedListener {

    // --- Android 12+ implementation ---
    @RequiresApi(Build.VERSION_CODES.S)
    override fun onModeChanged(mode: Int) {
        "OnModeChanged called with: mode = $mode"
        owner.checkStateUpdated(mode)
    }


}
