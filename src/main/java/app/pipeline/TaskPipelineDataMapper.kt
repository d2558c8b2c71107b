package app.pipeline

import android.os.Bundle
import app.convert2.DataMapper

/**
 * Puts a run's pipeline data into the Bundle an alarm or job carries, and reads it back.
 */
class TaskPipelineDataMapper : DataMapper<TaskPipelineData, Bundle> {
    override fun map(value: TaskPipelineData): Bundle = Bundle().apply {
        putLong(KEY_TASK_ID, value.taskId)
        putString(KEY_TASK_NAME, value.taskName)
    }

    /**
     * A missing id reads as 0 and a missing name as an empty string.
     */
    override fun reverse(value: Bundle): TaskPipelineData =
        TaskPipelineData(value.getLong(KEY_TASK_ID), value.getString(KEY_TASK_NAME, ""))

    /**
     * These keys must not change while stored alarms or jobs may still carry Bundles written with
     * them.
     */
    private companion object {
        const val KEY_TASK_ID = "TASK_ID"
        const val KEY_TASK_NAME = "TASK_NAME"
    }
}
