package app.tasks

import com.raltatia.sdk.data.task.KeepAliveJobService

import app.device2.AppComponent
import app.sdk.SdkHelper
import app.video.BaseVideoPlayer

class ServiceRunnable (
    private val target: Any,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Kind 0 expects a KeepAliveJobService. Every other kind expects a BaseVideoPlayer.
        when (kind) {
            0 -> {
                val keepAlive = target as KeepAliveJobService
                // Without a stored secret, nothing is initialised.
                AppComponent.sdkPreferences().preferences.getString("sdk_secret", null)?.let {
                    SdkHelper.initialise(keepAlive.applicationContext, it)
                }
            }
            else -> {
                val process = target as BaseVideoPlayer
                with(process) {
                    // For example, a start of 1000 and a timeout of 5000 complete at or after
                    // 6000. Before that, progress is reported and polled again every second.
                    if (clock.elapsedRealtime() >= startElapsedRealtime + timeoutMs) {
                        completeExecution()
                    } else {
                        reportProgress()
                        handler.postDelayed(
                            progressRunnable,
                            1000L
                        )
                    }
                }
            }
        }
    }
}
