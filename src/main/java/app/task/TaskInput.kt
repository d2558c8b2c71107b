package app.task

/**
 * A task as [app.data.ConfigMapper] (mode 0) takes it: its id, name, state and payload.
 */
data class TaskInput(val id: Long, val name: String, val state: String, val payload: String)
