package app.tasks

import com.raltatia.sdk.data.task.KeepAliveJobService

import app.device2.AppComponent
import app.sdk.SdkHelper
import videotest.BaseVideoPlayer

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
                // The player's own timer does this check: complete once the timeout has passed,
                // else report progress and poll again a second later.
                (target as BaseVideoPlayer<*>).timerRunnable.run()
            }
        }
    }
}
