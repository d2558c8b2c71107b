/*
 * Parses a configuration JSON string with the config mapper and stores the result only when
 * parsing succeeds; any other outcome is reported as a fixed crash-report message.
 */
package app.command

import app.config.ConfigResult
import app.core.ConfigStore
import app.device2.AppComponent
import app.parsing.ConfigMapper
import app.tasks.Command
import org.koin.java.KoinJavaComponent

/** Takes [taskConfig] as the engine's configuration when it parses; an unreadable one is reported. */
class UpdateSdkConfigJsonCommand(private val serviceLocator: AppComponent, private val taskConfig: String) : Command {
    override fun run() {
        val result = KoinJavaComponent.get<ConfigMapper>(ConfigMapper::class.java).map(taskConfig)
        if (result is ConfigResult.Success) {
            // ConfigStore.saveConfig makes this the configuration in use and writes its source
            // JSON to preferences, so a restart reads it back.
            KoinJavaComponent.get<ConfigStore>(ConfigStore::class.java).saveConfig(result)
        } else {
            serviceLocator.getCrashReporter().reportMessage("Task config not read")
        }
    }
}
