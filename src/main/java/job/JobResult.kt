package job

import org.json.JSONObject

/**
 * Common header of every measurement job's result: which task and job produced it, where it is sent
 * and when it was taken. Result mappers write and read these fields.
 */
abstract class JobResult {
    /**
     * Every result carries these six header fields. Subclasses add their own through addToJson,
     * which adds nothing by default.
     */
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long

    /** The result's rank among results of its kind where its job scores it; none by default. */
    open val score: Int? get() = null

    /** Adds the result's own fields to [jsonObject]. */
    open fun addToJson(jsonObject: JSONObject) {
    }
}
