package app.result

/**
 * A task entry as [app.data.ConfigMapper] (mode 0) gives it: the task's id, a group (empty from
 * that mapper), name, state and payload.
 */
data class TaskEntry(val id: Long, val group: String, val name: String, val state: String, val payload: String)
