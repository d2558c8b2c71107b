package entity

/**
 * One stored job result: the fields it is looked up by, and the whole result as JSON.
 */
data class JobResultEntity(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobType: String,
    val timeInMillis: Long,
    val json: String,
)
