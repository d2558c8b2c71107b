package app.tasks

import app.config2.Task
import app.config2.TaskScheduler
import task.stats.TaskRepository

/**
 * Keeps the tasks the configuration lists and hands them to [scheduler]: a task without execution
 * triggers is scheduled for its time at once, a task with triggers waits until its triggers fire.
 */
class ConfiguredTaskScheduler(private val scheduler: TaskScheduler) : TaskScheduler, TaskRepository {

    private val tasks = ArrayList<Task>()

    override fun schedulePreconfiguredTasks(tasks: List<Task>) {
        val old = synchronized(this.tasks) {
            val old = ArrayList(this.tasks)
            this.tasks.clear()
            this.tasks.addAll(tasks)
            old
        }
        old.forEach { scheduler.unscheduleTask(it) }
        tasks.filter { it.executeTriggers.isEmpty() }.forEach { scheduler.scheduleTask(it, false) }
    }

    override fun scheduleTask(task: Task, init: Boolean) {
        scheduler.scheduleTask(task, init)
    }

    override fun unscheduleTask(task: Task) {
        scheduler.unscheduleTask(task)
    }

    override fun stopTask(task: Task) {
        scheduler.stopTask(task)
    }

    override fun getAllTasks(): List<Task> = synchronized(tasks) { ArrayList(tasks) }

    override fun getMostRecentRunTime(): Long = getAllTasks().maxOfOrNull { it.stats?.startTime ?: 0L } ?: 0L
}
