/*
 * Bundles the shared task config, every task item and the call-state flag.
 */
package app.config

data class TaskSchedulerConfig(
    val taskConfig: TaskConfig,
    val taskItemConfigs: List<TaskItemConfig>,
    val useTelephonyCallState: Boolean
)
