package app.mapper

import app.config.TaskItemConfig
import app.config2.Task

/**
 * Builds the runnable [Task] a configured task item describes.
 */
interface TaskItemConfigMapper {
    /**
     * Called once for each configured task item, and returns the Task that item describes.
     */
    fun map(taskItemConfig: TaskItemConfig): Task
}
