package results

import job.JobResult
import org.json.JSONObject

/**
 * The scheduler-info job's result: which run of which task it was, and what triggered that run.
 */
data class SchedulerInfoResult(
    override val id: Long,
    override val taskId: Long,
    override val timeOfResult: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    val triggerType: String,
) : JobResult() {
    override fun addToJson(jsonObject: JSONObject) {
        // A lower-case key, unlike most results. The caller writes the header keys.
        jsonObject.put("trigger_type", triggerType)
    }
}
