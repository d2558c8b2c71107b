package app.command

import app.device2.AppComponent
import app.tasks.Command
import app.tasks.ConfiguredTaskScheduler
import org.koin.java.KoinJavaComponent

/** Schedules the configured tasks again, each for its next time. */
class RescheduleTasksCommand(private val serviceLocator: AppComponent) : Command {
    override fun run() {
        // The scheduler comes from the Koin container, not from serviceLocator.
        val scheduler = KoinJavaComponent.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
        scheduler.schedulePreconfiguredTasks(scheduler.getAllTasks())
    }
}
