package app.connectivity

import core.JobResult
import org.json.JSONArray
import org.json.JSONObject
import recipes.ConnectivityAssistantResult

/**
 * Results are kept private and leave only through putToJson.
 */
data class ConnectivityAssistantJobResult(
    private val id: Long,
    private val taskId: Long,
    private val taskName: String,
    private val jobType: String,
    private val dataEndpoint: String,
    private val timeOfResult: Long,
    private val connectivityAssistantResults: List<ConnectivityAssistantResult>,
    private val entityId: String
) : JobResult() {


    override fun getResultId(): Long = id
    override fun getTaskId(): Long = taskId
    override fun getTimeOfResult(): Long = timeOfResult
    override fun getDataEndpoint(): String = dataEndpoint
    override fun getTaskName(): String = taskName
    override fun getJobType(): String = jobType

    override fun putToJson(jsonObject: JSONObject) {
        val peerJobResult = JSONArray()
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
         * Copies every field but the result ID, which is replaced by resultId.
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
