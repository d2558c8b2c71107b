package app.command

import app.config2.ConfigUpdateTask
import app.device2.AppComponent
import app.sdk.ConfigDownloadListener
import app.sdk.SdkHelper
import app.tasks.Command
import org.koin.java.KoinJavaComponent

/**
 * Starts data collection while the user's consent is given: the kept configuration's tasks are
 * scheduled and their triggers registered, then the configuration is downloaded afresh and its
 * tasks take their place.
 */
class StartCollectionCommand(private val serviceLocator: AppComponent) : Command {
    override fun run() {
        if (!SdkHelper.hasConsent(serviceLocator.context())) {
            return
        }
        KoinJavaComponent.get<ConfigUpdateTask>(ConfigUpdateTask::class.java).refresh()
        KoinJavaComponent.get<ConfigDownloadListener>(ConfigDownloadListener::class.java).start()
    }
}
