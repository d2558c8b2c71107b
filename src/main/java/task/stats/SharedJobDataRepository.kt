package task.stats

import app.latency.LatencyItem
import job.JobResult

/**
 * Data the jobs of one task run hand to each other, keyed by the run's id: what triggered it,
 * latency items, a name and label, and the results so far.
 */
interface SharedJobDataRepository {
    /**
     * Every entry of a run is keyed by its id, and removeAll drops them all.
     */
    fun setTriggerType(triggerType: String, id: Long)

    /**
     * Not nullable, so an implementation must answer even for a run never set.
     */
    fun getTriggerType(id: Long): String

    fun setLatencyResults(latencyResults: List<LatencyItem>, id: Long)

    fun getLatencyResults(id: Long): List<LatencyItem>?

    fun setName(name: String?, id: Long)

    fun getName(id: Long): String?

    fun setLabel(label: String?, id: Long)

    fun getLabel(id: Long): String?

    fun addJobResult(id: Long, jobResult: JobResult)

    fun getJobResults(id: Long): List<JobResult>?

    fun putVideoHost(host: String, id: Long)

    fun putVideoIp(ip: String, id: Long)

    fun removeAll(id: Long)
}
