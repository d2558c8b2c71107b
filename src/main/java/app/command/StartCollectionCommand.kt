package app.command

import app.config2.ConfigUpdateTask
import app.device2.AppComponent
import app.sdk.ConfigDownloadListener
import app.tasks.Command
import org.koin.java.KoinJavaComponent

/**
 * Starts the engine's work: the kept configuration's tasks are taken in and their triggers
 * registered, then the configuration is downloaded afresh and its tasks take their place. The
 * user's own test runs them either way; they run on their schedules and triggers only with the
 * user's consent (ConfiguredTaskScheduler).
 */
class StartCollectionCommand(private val serviceLocator: AppComponent) : Command {
    override fun run() {
        // Refresh runs first so the kept configuration's tasks and triggers are in place before
        // the fresh download replaces them.
        KoinJavaComponent.get<ConfigUpdateTask>(ConfigUpdateTask::class.java).refresh()
        KoinJavaComponent.get<ConfigDownloadListener>(ConfigDownloadListener::class.java).start()
    }
}
