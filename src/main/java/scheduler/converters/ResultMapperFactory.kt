package scheduler.converters

import app.convert2.DataMapper
import entity.JobResultEntity
import job.JobResult
import org.json.JSONObject

/**
 * Turns a job result into the row it is stored as (its header fields and its whole JSON) and a
 * stored row back into a result that writes the same JSON.
 */
class ResultMapperFactory : DataMapper<JobResultEntity, JobResult> {

    /** A result read back from storage: the stored header and JSON. */
    class StoredResult(
        override val id: Long,
        override val taskId: Long,
        override val taskName: String,
        override val dataEndpoint: String,
        override val timeOfResult: Long,
        override val jobType: String,
        val json: JSONObject,
    ) : JobResult() {
        override fun addToJson(jsonObject: JSONObject) {
            // The stored JSON already holds the header keys, so reversing a StoredResult writes
            // the same JSON again.
            json.keys().forEach { jsonObject.put(it, json.get(it)) }
        }
    }

    override fun map(value: JobResultEntity): JobResult {
        // A malformed stored string makes JSONObject throw a JSONException.
        val json = JSONObject(value.json)
        // The row has no data_endpoint column, so it is read from the JSON. It is "" when the key
        // is absent.
        return StoredResult(
            value.id,
            value.taskId,
            value.taskName,
            json.optString("data_endpoint", ""),
            value.timeInMillis,
            value.jobType,
            json,
        )
    }

    override fun reverse(value: JobResult): JobResultEntity {
        val json = JSONObject().apply {
            put("id", value.id)
            put("task_id", value.taskId)
            put("task_name", value.taskName)
            put("data_endpoint", value.dataEndpoint)
            put("time_of_result", value.timeOfResult)
            put("job_type", value.jobType)
        }
        // This is called after the header, so the result's own keys win over header keys of the
        // same name.
        value.addToJson(json)
        return JobResultEntity(value.id, value.taskId, value.taskName, value.jobType, value.timeOfResult, json.toString())
    }
}
