/*
 * Finishes JobScheduler jobs after dispatched commands: the parameters wrap JobParameters, whose
 * transient extras become the command bundle, and handleCommand reports the job as done, without a
 * reschedule, to the attached JobService.
 */
package app.tasks

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService

import app.device2.AppComponent

@SuppressLint("NewApi")
class LongRunningJobCommandHandler(serviceLocator: AppComponent) :
    CommandHandler<CommandHandler.CommandParameters>(serviceLocator) {
    private val lock = Any()
    var jobService: JobService? = null

    class JobCommandParameters(val params: JobParameters) :
        CommandParameters(params.transientExtras)

    override fun handleCommand(commandParameters: CommandParameters) {
        val params = (commandParameters as JobCommandParameters).params
        synchronized(lock) {
            // With no attached service, the finish is skipped.
            jobService?.jobFinished(params, false)
        }
    }
}
