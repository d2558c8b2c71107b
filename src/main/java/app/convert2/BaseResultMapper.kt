package app.convert2

import org.json.JSONObject
import job.JobResult

/**
 * Base class for [job.JobResult] mappers.
 */
abstract class BaseResultMapper<T : JobResult> : DataMapper<T, JSONObject> {

    /**
     * @param input [job.JobResult]을 상속받은 객체.
     * @return [input] 데이터를 표현하는 JSON 객체.
     */
    override fun map(input: T): JSONObject {
        // Writes the six common keys that parseHeader reads back. Subclasses call super.map and
        // add their own keys to the returned object.
        return JSONObject().apply {
            put("id", input.id)
            put("task_id", input.taskId)
            put("task_name", input.taskName)
            put("data_endpoint", input.dataEndpoint)
            put("time_of_result", input.timeOfResult)
            put("job_type", input.jobType)
        }
    }

    /**
     * Common [job.JobResult] fields read from a result's JSON.
     */
    class TaskHeader(
        override val id: Long,
        override val taskId: Long,
        override val timeOfResult: Long,
        override val taskName: String,
        override val jobType: String,
        override val dataEndpoint: String,
    ) : JobResult() {

        // The header has no fields beyond the common ones.
        override fun addToJson(jsonObject: JSONObject) {
        }
    }

    companion object {
        /**
         * [input]에서 [job.JobResult]의 기본 key/value 쌍을 파싱한다.
         *
         * @param input 파싱할 [JSONObject].
         * @return 파싱된 데이터.
         */
        fun parseHeader(input: JSONObject): TaskHeader {
            // id, task_id and task_name are required and throw JSONException when absent.
            // data_endpoint and job_type default to an empty string, and time_of_result defaults
            // to 0.
            return input.let {
                TaskHeader(
                    id = input.getLong("id"),
                    taskId = input.getLong("task_id"),
                    taskName = input.getString("task_name"),
                    dataEndpoint = input.optString("data_endpoint", ""),
                    timeOfResult = input.optLong("time_of_result"),
                    jobType = input.optString("job_type", ""),
                )
            }
        }
    }
}
