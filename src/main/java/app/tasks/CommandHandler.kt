/*
 * Turns an ExecutionType and its parameter bundle into one command object, runs it on the service
 * locator's executor, and then calls the subclass's handleCommand. Every listed branch that
 * completes normally ends in exactly one handleCommand call, either after the command runs or
 * directly when the branch runs no command. Parameters are read from the bundle with empty-string,
 * zero or false defaults, so absent keys never produce null.
 */
package app.tasks

import android.os.Bundle

import app.bundle.bundleToString
import app.command.InitialiseSdkCommand
import app.command.InitialiseSdkFromStoredKeyCommand
import app.command.RescheduleTasksCommand
import app.command.ScheduleTaskCommand
import app.command.SetAppVisibilityCommand
import app.command.SetCollectionConsentCommand
import app.command.StartCollectionCommand
import app.command.StopCollectionCommand
import app.command.StopTaskCommand
import app.command.UpdateSdkConfigJsonCommand
import app.device2.AppComponent
import app.schedule.TaskSchedule
import app.sdk.SdkHelper

abstract class CommandHandler<T : CommandHandler.CommandParameters>(
    private val serviceLocator: AppComponent
) {
    /**
     * Called once per handled dispatch, after the command if one ran; it receives the same
     * parameters that were passed to dispatchCommand.
     */
    abstract fun handleCommand(commandParameters: T);

    abstract class CommandParameters(
        val bundle: Bundle
    )

    /**
     * For a null type or an unlisted type, no command runs and handleCommand is never called.
     */
    fun dispatchCommand(type: ExecutionType?, commandParameters: T) {
        when (type) {
            null -> commandParameters.bundle.bundleToString()

            ExecutionType.INITIALISE_SDK -> {
                val apiKey = commandParameters.getStringParam("API_KEY")
                // An empty key is reported and no SDK initialisation runs, but handleCommand still
                // ends the dispatch.
                if (apiKey.isEmpty()) {
                    serviceLocator.getCrashReporter().reportMessage("Api key is empty")
                    handleCommand(commandParameters)
                } else {
                    executeCommand(commandParameters, InitialiseSdkCommand(serviceLocator, apiKey))
                }
            }

            // INITIALISE_TASKS and START_MONITORING run the same start-collection command.
            ExecutionType.INITIALISE_TASKS, ExecutionType.START_MONITORING -> executeCommand(
                commandParameters,
                StartCollectionCommand(serviceLocator)
            )

            ExecutionType.STOP_MONITORING -> executeCommand(
                commandParameters,
                StopCollectionCommand(serviceLocator)
            )

            ExecutionType.SCHEDULE_TASK -> {
                // A missing task id reads as 0 and missing strings read as empty; the task always
                // gets TaskSchedule.DEFAULT.
                val taskId = commandParameters.bundle.getLong("SCHEDULE_TASK_ID")
                val taskType = commandParameters.getStringParam("SCHEDULE_TASK_TYPE")
                val jobName = commandParameters.getStringParam("SCHEDULE_JOB_NAME")
                val overrideArg = commandParameters.getStringParam("TASK_NAME_OVERRIDE")
                executeCommand(
                    commandParameters, ScheduleTaskCommand(
                        serviceLocator, taskId, taskType, jobName, TaskSchedule.DEFAULT, overrideArg
                    )
                )
            }

            ExecutionType.RESCHEDULE_TASKS -> executeCommand(
                commandParameters,
                RescheduleTasksCommand(serviceLocator)
            )

            ExecutionType.SET_CONSENT -> {
                val consentGiven = commandParameters.bundle.getBoolean("CONSENT_GIVEN", false)
                // Consent is written only when it differs from the stored value; an unchanged
                // value finishes at once, e.g. stored true with CONSENT_GIVEN true runs no
                // command.
                if (SdkHelper.hasConsent(serviceLocator.context()) != consentGiven
                ) {
                    executeCommand(
                        commandParameters, SetCollectionConsentCommand(
                            serviceLocator, consentGiven
                        )
                    )
                } else {
                    handleCommand(commandParameters)
                }
            }

            ExecutionType.SET_APP_VISIBLE -> {
                // An absent APP_VISIBLE reads as false, marking the app not visible.
                val appVisible = commandParameters.bundle.getBoolean("APP_VISIBLE", false)
                executeCommand(
                    commandParameters, SetAppVisibilityCommand(serviceLocator, appVisible)
                )
            }

            ExecutionType.POKE_SDK_AFTER_UPGRADE -> executeCommand(
                commandParameters,
                InitialiseSdkFromStoredKeyCommand(serviceLocator)
            )

            ExecutionType.SDK_TASK_CONFIG -> {
                val taskConfig = commandParameters.getStringParam("SDK_TASK_CONFIG")
                executeCommand(commandParameters, UpdateSdkConfigJsonCommand(serviceLocator, taskConfig))
            }

            ExecutionType.STOP_TASK -> {
                val taskName = commandParameters.getStringParam("TASK_NAME")
                executeCommand(commandParameters, StopTaskCommand(serviceLocator, taskName))
            }

            else -> {}
        }
    }

    /**
     * handleCommand runs on the executor thread, not the caller's; if command.run throws,
     * handleCommand is skipped for these parameters.
     */
    fun executeCommand(
        commandParameters: T, command: Command
    ) {
        // Runs the command on the executor, then finishes the handling of these parameters
        serviceLocator.executor().execute {
            command.run()
            handleCommand(commandParameters)
        }
    }

    /**
     * Absent keys give an empty string, which is why INITIALISE_SDK tests isEmpty rather than
     * null.
     */
    private fun CommandParameters.getStringParam(paramKey: String): String {
        return this.bundle.getString(paramKey, "") ?: ""
    }
}
