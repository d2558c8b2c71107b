package app.device

class TaskAgeFilter(private val cache : TaskCache): (TaskCache.TaskData) -> Boolean {
    /**
     * 21 * 86400000 is 1,814,400,000 ms, which still fits in an Int, so the comparison does not
     * overflow.
     */
    override fun invoke(taskData: TaskCache.TaskData): Boolean {
        // true when the task is at least 21 days old
        return cache.dateTimeRepository.currentTimeMillis() - taskData.insertedAt >= (21 * 86400000)
    }

}
