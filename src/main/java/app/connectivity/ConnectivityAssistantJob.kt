/*
 * Runs the connectivity assistant step of a task. It loads the job results already stored for the
 * same task id, checks each configured recipe against them, and keeps the results of recipes that
 * match. start calls computeConnectivityAssistantResult, which calls evaluateRecipe once per
 * recipe. The kept results are stored in connectivityCheckResult, broadcast as JSON, and then
 * handed to the event listener after onFinish. Repositories and the evaluator are read from
 * ConnectivityComponents by cast, so the job needs components built with the repository
 * constructor.
 */
package app.connectivity

import android.app.Application
import android.content.Intent
import android.os.RemoteException
import app.jobs.TestType
import common.JobIdFactory
import evaluation.RecipeEvaluator
import job.BaseJob
import job.JobResult
import mappers.JobResultMapper
import app.diagnostics.MapFiller
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import results.GroupedJobResult
import task.stats.ConfigRepository
import task.stats.DateTimeRepository
import task.stats.TaskResultsRepository
import java.io.IOException
import java.util.Locale
import java.util.UUID

class ConnectivityAssistantJob(val connectivityAssistant: ConnectivityComponents,
                               val dateTimeRepository: DateTimeRepository,
                               val context: Application,
                               val connectivityAssistantJobToBroadcastMapper: MapFiller,
                               jobIdFactory: JobIdFactory) : BaseJob(jobIdFactory) {

    private val jobType : String = TestType.CONNECTIVITY_ASSISTANT.name
    /**
     * Set only inside start, so reading it before start has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var connectivityCheckResult: ConnectivityAssistantJobResult

    override fun jobName(): String {
        return jobType
    }

    @Throws(RemoteException::class, IOException::class, InterruptedException::class, JSONException::class)
    override fun start(taskId: Long, taskName: String, dataEndpoint: String, runSequentially: Boolean) {
        super.start(taskId, taskName, dataEndpoint, runSequentially)


        val connectivityAssistantResults = computeConnectivityAssistantResult(
            taskId = taskId
        )

        // The same random id goes into the job result and into the broadcast extra, which ties the
        // two together.
        val entityId = UUID.randomUUID().toString()
        val jobResult = ConnectivityAssistantJobResult(
            id = jobId(),
            taskId = taskId,
            taskName = taskName,
            jobType = jobType,
            dataEndpoint = dataEndpoint,
            timeOfResult = System.currentTimeMillis(),
            connectivityAssistantResults = connectivityAssistantResults,
            entityId = entityId
        )

        connectivityCheckResult = jobResult

        // Each recipe result becomes one array element, in recipe order; with no results the array
        // is empty and the broadcast is still sent.
        val caResultsAsJson = JSONArray().also { caArray ->
            connectivityAssistantResults.forEach {
                caArray.put(MapFiller.toBroadcastJson(it))
            }
        }

        val bundle = JSONObject().also { bundleObject ->
            bundleObject.put(
                "connectivity_assistant_results",
                caResultsAsJson
            )
        }

        val caResult = bundle.toString()

        with(Intent()) {
            action = "com.examplevendor.sdk.connectivity_assistant"
            putExtra("CONNECTIVITY_ASSISTANT_RESULT", caResult)
            putExtra("CONNECTIVITY_ASSISTANT_ENTITY_ID", entityId)
            // Only receivers holding the permission named after this app's package get the
            // broadcast, and nothing is sent if applicationContext is null.
            context.applicationContext?.sendBroadcast(
                this,
                "${context.packageName}.examplevendor.connectivity_assistant.RECEIVE_BROADCAST_PERMISSION"
            )
        }

        // onFinish runs before the listener is told, and the listener gets the same object stored
        // in connectivityCheckResult.
        super.onFinish(taskName, taskId)
        this.eventListener?.onJobFinished(this.jobType, this.connectivityCheckResult)


    }

    /**
     * With no stored results for the task it returns an empty list without loading the config;
     * otherwise every configured recipe is evaluated and recipes that do not match give null and
     * are dropped.
     */
    private fun computeConnectivityAssistantResult(taskId: Long): List<ConnectivityAssistantResult> {
        val relatedJobResults =
            (connectivityAssistant.jobDataRepository as TaskResultsRepository).getResultsForTaskIds(listOf(taskId)).toList()

        return if (relatedJobResults.isNullOrEmpty()) {
            emptyList()
        } else {
            val recipesAndConfigs =
                (connectivityAssistant.configRepository as ConfigRepository).getConfig()
                    .connectivityAssistantConfig.recipes
                    .toList()

            val results = recipesAndConfigs.mapNotNull { recipe ->
                evaluateRecipe(recipe, relatedJobResults)
            }


            // Results whose code is -1 are removed as well, and recipe order is kept.
            results
                .filterNot { it.code == -1 }
                .let { filteredResults ->
                    if (filteredResults.isEmpty())
                        emptyList<ConnectivityAssistantResult>()
                    else
                        filteredResults
                }
        }
    }

    /**
     * Each condition path is a job type and a field name joined by '.', and it must contain a '.',
     * or reading parts[1] fails. The method returns null for no results, no conditions, job types
     * that do not line up, or a false combined outcome.
     */
    private fun evaluateRecipe(recipe: Recipe, jobResults: List<JobResult>): ConnectivityAssistantResult? {
        val recipeEvaluator = connectivityAssistant.recipeEvaluator as RecipeEvaluator
        if (jobResults.isEmpty()) {
            return null
        }
        val andConditions = recipe.andConditions
        val orConditions = recipe.orConditions
        if (orConditions.isEmpty() && andConditions.isEmpty()) {
            return null
        }

        // One condition per job type (the part of the path before the first '.')
        val conditions = LinkedHashSet<RecipeCondition>()
        conditions.addAll(andConditions.distinctBy { it.path.split(".")[0] })
        conditions.addAll(orConditions.distinctBy { it.path.split(".")[0] })
        // distinctBy keeps the first condition for each prefix, so an and-condition wins over an
        // or-condition on the same job type.
        val requiredConditions = conditions.distinctBy { it.path.split(".")[0] }
        val requiredJobTypes = requiredConditions.map { it.path.split(".")[0].uppercase(Locale.ROOT) }

        // With conditions on ping.x and download.y, results typed PING, DOWNLOAD and UPLOAD count
        // 2 of 2 and evaluation goes on, while PING alone counts 1 and returns null.
        val matchingResults = jobResults.count { requiredJobTypes.contains(it.jobType) }
        if (matchingResults != requiredConditions.size) {
            return null
        }

        // null means no condition from that list has been checked yet, which the combining step
        // below tells apart from false.
        var orResult: Boolean? = null
        var andResult: Boolean? = null
        for (jobResult in jobResults) {
            // A grouped result is evaluated by its preferred entry, or else by its first one
            val source = if (jobResult is GroupedJobResult) {
                // A grouped result must hold at least one sub-result, since first() throws on an
                // empty list.
                jobResult.subResults.firstOrNull { it.details?.preferred == true } ?: jobResult.subResults.first()
            } else {
                jobResult
            }
            val mappedResult = (recipeEvaluator.resultMapper as JobResultMapper).toMap(source)

            for (condition in andConditions) {
                val parts = condition.path.split(".")
                val conditionJobType = parts[0]
                val fieldName = parts[1]
                if (jobResult.jobType == conditionJobType.uppercase(Locale.ROOT)) {
                    val matches = RecipeEvaluator.matches(condition, mappedResult[fieldName])
                    // Outcomes of all and-conditions over all results are folded with &&, so a
                    // single false makes the and part false.
                    andResult = if (andResult == null) matches else andResult && matches
                }
            }
            for (condition in orConditions) {
                val parts = condition.path.split(".")
                val conditionJobType = parts[0]
                val fieldName = parts[1]
                if (jobResult.jobType == conditionJobType.uppercase(Locale.ROOT)) {
                    val matches = RecipeEvaluator.matches(condition, mappedResult[fieldName])
                    // Or-outcomes are folded with ||, so a single true makes the or part true.
                    orResult = if (orResult == null) matches else orResult || matches
                }
            }
        }

        // If only and-conditions were checked, their outcome is used. If only or-conditions were
        // checked, the block is skipped and the or outcome stands. With both, both must be true,
        // and with neither the result is false. For example and=true with or=false gives false, so
        // the recipe yields null.
        if (orResult == null || andResult != null) {
            if (orResult == null && andResult != null) {
                orResult = andResult
            } else {
                orResult = andResult == true && orResult == true
            }
        }
        return if (orResult == true) recipe.result else null
    }

}
