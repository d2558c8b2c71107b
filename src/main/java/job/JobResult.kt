package job

import org.json.JSONObject

/**
 * What one job run produced: the fields every result shares, plus its own, which [addToJson]
 * writes.
 */
abstract class JobResult {
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long
    abstract val jobType: String

    abstract fun addToJson(jsonObject: JSONObject)
}
