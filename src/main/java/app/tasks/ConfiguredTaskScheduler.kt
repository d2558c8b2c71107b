package app.tasks

import app.config2.Task
import app.config2.TaskScheduler
import task.stats.BooleanSettingRepository
import task.stats.TaskRepository

/**
 * Keeps the tasks the configuration lists and hands each to its scheduler: a task without execution
 * triggers is scheduled for its time at once, a task with triggers waits until its triggers fire.
 * A task the user runs gets [jobScheduler] where there is one (a JobScheduler job carries its task
 * from Oreo on), else [scheduler] (the one long-running alarm); any other task gets [exactScheduler]
 * (an alarm of its own per task name, so each configured task keeps its own). Without the user's
 * [consent] the tasks are kept (the user's own test runs them) but none is scheduled.
 */
class ConfiguredTaskScheduler(
    private val scheduler: TaskScheduler,
    private val exactScheduler: TaskScheduler = scheduler,
    private val jobScheduler: TaskScheduler? = null,
    private val consent: BooleanSettingRepository? = null,
) : TaskScheduler, TaskRepository {

    private val tasks = ArrayList<Task>()

    override fun schedulePreconfiguredTasks(tasks: List<Task>) {
        // Only the swap of the list holds the lock. Unscheduling and scheduling run outside it, so
        // calls into the schedulers never hold it.
        val old = synchronized(this.tasks) {
            val old = ArrayList(this.tasks)
            this.tasks.clear()
            this.tasks.addAll(tasks)
            old
        }
        // Old tasks are unscheduled before the new ones are scheduled. A task kept in the
        // configuration is therefore not cancelled by its own old entry.
        old.forEach { schedulerFor(it).unscheduleTask(it) }
        tasks.filter { it.executeTriggers.isEmpty() }.forEach { scheduleTask(it, false) }
    }

    private fun schedulerFor(task: Task): TaskScheduler = when {
        // A triggered task goes to exactScheduler even when the user runs it. The same choice
        // serves unscheduling and stopping, so those reach the scheduler that scheduled the task.
        task.executeTriggers.isNotEmpty() || !task.isManualExecution -> exactScheduler
        jobScheduler != null -> jobScheduler
        else -> scheduler
    }

    override fun scheduleTask(task: Task, init: Boolean) {
        // A null consent repository counts as consent; only an explicit false stops scheduling.
        if (consent?.isEnabled() != false) {
            schedulerFor(task).scheduleTask(task, init)
        }
    }

    /**
     * After its alarm has run [task]: a configured task without triggers (not the user's) runs again
     * one repeat period later, its run count advanced, while fewer than its repeat count (-1:
     * without end) runs have been made.
     */
    fun scheduleNextRun(task: Task) {
        // Example with repeatCount 3: a count of 1 becomes 2 and the task runs again; a count of 2
        // becomes 3 and the runs stop.
        val next = task.schedule.copy(executionCount = task.schedule.executionCount + 1)
        if (task.executeTriggers.isEmpty() && !task.isManualExecution && next.repeatPeriod > 0 &&
            (next.repeatCount < 0 || next.executionCount < next.repeatCount)
        ) {
            // The schedule only advances when another run is scheduled.
            task.schedule = next
            scheduleTask(task, false)
        }
    }

    override fun unscheduleTask(task: Task) {
        schedulerFor(task).unscheduleTask(task)
    }

    override fun stopTask(task: Task) {
        schedulerFor(task).stopTask(task)
    }

    /**
     * Returns a copy, so callers can iterate while the list is replaced.
     */
    override fun getAllTasks(): List<Task> = synchronized(tasks) { ArrayList(tasks) }

    /**
     * A task without stats counts as 0, and with no tasks the result is 0.
     */
    override fun getMostRecentRunTime(): Long = getAllTasks().maxOfOrNull { it.stats?.startTime ?: 0L } ?: 0L
}
