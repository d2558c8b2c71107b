/*
 * Each start call first checks consent, then gathers every stored result through the repository's
 * task names and ids and splits the results by target endpoint. It uploads each group and deletes
 * the groups that came back as success. It then reports either finish or failure, both to the
 * BaseJob hooks and to the event listener.
 */
package app.data

import app.jobs.TestType
import common.JobIdFactory
import job.BaseJob
import job.JobResult
import net.alletec.NetworkFactory
import net.alletec.RequestResult
import net.alletec.Uploader
import org.json.JSONArray
import org.json.JSONObject
import scheduler.converters.ResultMapperFactory
import task.stats.BooleanSettingRepository
import task.stats.TaskResultsRepository

/**
 * The send-results job: posts the stored job results, as a JSON array, to the data endpoint each
 * result names (the task's own endpoint when a result names none), and deletes the results an
 * endpoint accepted. Without the user's consent ([privacyRepository]) nothing is sent and the
 * results stay stored.
 */
class SendResultsJob(
    jobIdFactory: JobIdFactory,
    private val resultsRepository: TaskResultsRepository,
    private val networkFactory: NetworkFactory,
    private val privacyRepository: BooleanSettingRepository,
    private val resultMapper: ResultMapperFactory
) : BaseJob(jobIdFactory) {

    override fun jobName(): String = TestType.SEND_RESULTS.name

    override fun start(taskId: Long, taskName: String, dataEndpoint: String, startedAutomatically: Boolean) {
        super.start(taskId, taskName, dataEndpoint, startedAutomatically)
        // Without consent the job still ends as finished, not failed, and touches no stored
        // results.
        if (!privacyRepository.isEnabled()) {
            onFinish(taskName, taskId)
            eventListener?.onJobFinished(jobName(), null)
            return
        }
        // Goes from names to ids to results; distinct stops an id listed under two names from
        // being fetched twice, e.g. names A (ids 1, 2) and B (id 2) give ids 1, 2.
        val results = resultsRepository.getTaskNames()
            .flatMap { resultsRepository.getTaskIds(it) }
            .distinct()
            .flatMap { resultsRepository.getResultsForTaskIds(listOf(it)) }
        // Holds the last non-success outcome, so when several groups fail only the last one is
        // reported.
        var failure: RequestResult? = null
        // Example: results naming E, E and nothing, with task endpoint T, give two uploads: two
        // results to E and one to T.
        results.groupBy { it.dataEndpoint.ifEmpty { dataEndpoint } }.forEach { (endpoint, group) ->
            val outcome = upload(endpoint, group)
            if (outcome is RequestResult.Success) {
                // Only the ids of the accepted group are deleted; failed groups stay stored for a
                // later run.
                resultsRepository.deleteResults(ArrayList(group.map { it.id }))
            } else {
                failure = outcome
            }
        }
        if (failure == null) {
            onFinish(taskName, taskId)
            eventListener?.onJobFinished(jobName(), null)
        } else {
            onFailure(taskName, taskId)
            eventListener?.onJobFailed(jobName(), failure.toString())
        }
    }

    private fun upload(endpoint: String, results: List<JobResult>): RequestResult? {
        val body = JSONArray()
        // Each result is mapped back to its stored form and its json text parsed, so text that is
        // not a JSON object throws here.
        results.forEach { body.put(JSONObject(resultMapper.reverse(it).json)) }
        var outcome: RequestResult? = null
        val uploader = networkFactory.createUploader()
        uploader.setCallback(object : Uploader.UploadListener {
            override fun onResult(result: RequestResult) {
                // Outcome is read as soon as upload() returns, so only a result delivered before
                // then counts.
                outcome = result
            }

            override fun onProgress() {}
        })
        uploader.upload(endpoint, body.toString().toByteArray(Charsets.UTF_8), hashMapOf("Content-Type" to "application/json"), 0)
        return outcome
    }
}
