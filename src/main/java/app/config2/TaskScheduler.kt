package app.config2

/**
 * Runs tasks at their scheduled time: once scheduled, a task runs its jobs when due; unscheduling
 * forgets a pending run and stopping also halts a running one.
 */
interface TaskScheduler {
    fun scheduleTask(task: Task, init: Boolean)

    fun unscheduleTask(task: Task)

    fun stopTask(task: Task)

    /** Takes the tasks a configuration lists; by default each is scheduled for its time. */
    fun schedulePreconfiguredTasks(tasks: List<Task>) {
        // Every listed task is scheduled with init false; implementations may override this.
        tasks.forEach { scheduleTask(it, false) }
    }
}
