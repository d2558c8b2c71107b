/*
 * Holds one connectivity assistant run's outcome for a task and writes it into a JSON object under
 * two keys; withId rebuilds the same result with a new id and every other field unchanged.
 */
package app.connectivity

import job.JobResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * The recipe results leave only through addToJson.
 */
data class ConnectivityAssistantJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    private val connectivityAssistantResults: List<ConnectivityAssistantResult>,
    private val entityId: String
) : JobResult() {



    override fun addToJson(jsonObject: JSONObject) {
        val peerJobResult = JSONArray()
        // Each entry becomes a new JSONObject parsed from the string form of its toJson output;
        // with no results an empty array is still written.
        connectivityAssistantResults.forEach { connectivityAssistantResult ->
            val obj = JSONObject(connectivityAssistantResult.toJson().toString())
            peerJobResult.put(obj)
        }

        jsonObject.put(
            "CONNECTIVITY_ASSISTANT_JOB_RESULT",
            peerJobResult
        )
        jsonObject.put(
            "CONNECTIVITY_ASSISTANT_ENTITY_ID",
            entityId
        )
    }

    companion object {
        /**
         * JvmStatic lets Java call withId as a static method on the class, and run gives the body
         * access to the source result's private fields.
         */
        @JvmStatic
        fun withId(connectivityAssistantJobResult: ConnectivityAssistantJobResult,
                   resultId: Long): ConnectivityAssistantJobResult = connectivityAssistantJobResult.run {
            return ConnectivityAssistantJobResult(
                resultId, taskId, taskName, jobType, dataEndpoint, timeOfResult,
                connectivityAssistantResults, entityId)
        }
    }
}
