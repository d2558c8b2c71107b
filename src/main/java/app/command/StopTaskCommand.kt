package app.command

import app.device2.AppComponent
import app.tasks.Command
import app.tasks.ConfiguredTaskScheduler
import app.tasks.ExecutorTaskScheduler
import org.koin.java.KoinJavaComponent

/** Stops the configured task named [taskName] where it runs now or waits to run. */
class StopTaskCommand(private val serviceLocator: AppComponent, private val taskName: String) : Command {
    override fun run() {
        val scheduler = KoinJavaComponent.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
        // An unmatched name does nothing, and every task sharing the name is stopped.
        scheduler.getAllTasks().filter { it.name == taskName }.forEach {
            // The executor scheduler is told as well, so the task stops there too.
            KoinJavaComponent.get<ExecutorTaskScheduler>(ExecutorTaskScheduler::class.java).stopTask(it)
            scheduler.stopTask(it)
        }
    }
}
