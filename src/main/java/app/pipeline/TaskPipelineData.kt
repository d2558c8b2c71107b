package app.pipeline

import app.config2.Task

/**
 * What a scheduled run carries through an alarm or a job to the code that runs it: which task.
 */
data class TaskPipelineData(
    val taskId: Long,
    val taskName: String,
) {
    /**
     * Copies only the task's id and name; no other task field is carried.
     */
    constructor(task: Task) : this(task.id, task.name)
}
