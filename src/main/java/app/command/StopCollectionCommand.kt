/*
 * Stops collection by fetching the configured task scheduler and, for each task it holds, stopping
 * the task and then unscheduling it.
 */
package app.command

import app.device2.AppComponent
import app.tasks.Command
import app.tasks.ConfiguredTaskScheduler
import org.koin.java.KoinJavaComponent

/** Stops data collection: every configured task is stopped and unscheduled. */
class StopCollectionCommand(private val serviceLocator: AppComponent) : Command {
    override fun run() {
        val scheduler = KoinJavaComponent.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
        // With no tasks this loop does nothing.
        scheduler.getAllTasks().forEach {
            scheduler.stopTask(it)
            scheduler.unscheduleTask(it)
        }
    }
}
