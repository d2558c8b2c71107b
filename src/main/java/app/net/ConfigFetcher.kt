package app.net

import android.webkit.URLUtil
import app.config.MeasurementConfig
import app.config.TaskConfig
import app.config.TaskItemConfig
import app.config.TaskSchedulerConfig
import app.config2.DataUsageLimits
import app.crash.CrashReporter
import app.taskconfig.TaskConfigMapper
import app.taskitems.TaskItemConfigMapper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection
import net.alletec.ThreadTrafficTagger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fetches config over HTTPS and maps it into a TaskSchedulerConfig. The fetch methods use
 * trafficTagger, set only by the second constructor. The parse methods use the mappers and
 * crashReporter, set only by the first.
 */
class ConfigFetcher {

    private var connection: HttpsURLConnection? = null
    private var taskItemConfigMapper: TaskItemConfigMapper? = null
    private var taskConfigMapper: TaskConfigMapper? = null
    private var crashReporter: CrashReporter? = null
    private var trafficTagger: ThreadTrafficTagger? = null
    private val cancelled = AtomicBoolean(false)

    constructor(
        taskItemConfigMapper: TaskItemConfigMapper,
        taskConfigMapper: TaskConfigMapper,
        crashReporter: CrashReporter
    ) {
        this.taskItemConfigMapper = taskItemConfigMapper
        this.taskConfigMapper = taskConfigMapper
        this.crashReporter = crashReporter
    }

    constructor(trafficTagger: ThreadTrafficTagger) {
        this.trafficTagger = trafficTagger
    }

    /**
     * Returns the response body. Returns null when the URL is invalid or when any IOException or
     * RuntimeException is thrown.
     */
    fun fetchWithGet(url: String, requestParams: HashMap<String, String>): String? {
        if (!URLUtil.isValidUrl(url)) {
            return null
        }

        var responseJson: String? = null

        try {
            openConnection(requestParams, url, "GET")

            connection!!.connect()

            responseJson = readResponse()
        } catch (e: IOException) {
        } catch (e: RuntimeException) {
        } finally {
            // Runs in finally so the thread's traffic tag is removed whether the request succeeded
            // or failed.
            trafficTagger!!.untagThread(Thread.currentThread())
            if (null != connection) {
                connection!!.disconnect()
            }
        }

        return responseJson
    }

    fun fetchWithPost(requestParams: HashMap<String, String>, url: String, paramsStr: String): String? {
        if (!URLUtil.isValidUrl(url)) {
            return null
        }

        var responseJson: String? = null

        try {
            openConnection(requestParams, url, "POST")

            connection!!.doInput = true
            connection!!.doOutput = true

            connection!!.connect()

            // The body is written, flushed and closed before readResponse, because reading the
            // input stream completes the request.
            val writer = OutputStreamWriter(connection!!.outputStream)

            writer.write(paramsStr)
            writer.flush()
            writer.close()

            responseJson = readResponse()
        } catch (e: IOException) {
        } catch (e: RuntimeException) {
        } finally {
            trafficTagger!!.untagThread(Thread.currentThread())
            if (null != connection) {
                connection!!.disconnect()
            }
        }

        return responseJson
    }

    /**
     * A non-HTTPS URL makes the cast throw ClassCastException. That is a RuntimeException, so the
     * fetch methods turn it into null.
     */
    fun openConnection(
        requestParams: HashMap<String, String>,
        url: String,
        method: String
    ) {
        // Tagged before the connection opens so all of this request's traffic is attributed to the
        // thread.
        trafficTagger!!.tagThread(Thread.currentThread())

        connection = URL(url).openConnection() as HttpsURLConnection
        // Both limits are 1000 ms: one for connecting, one for each blocking read.
        connection!!.connectTimeout = 1000
        connection!!.readTimeout = 1000

        connection!!.requestMethod = method

        // Each map entry becomes one request header.
        for (key in requestParams.keys) {

            connection!!.addRequestProperty(key, requestParams[key])
        }
    }

    ///
    /// Takes in a JSON object and a fallback configuration and returns either
    /// - the mapped configuration retrieved from the JSON object if possible
    /// - else the fallback configuration passed in if the JSON object is null
    ///
    /// @param json the JSON object
    /// @param fallbackConfig the fallback configuration
    /// @return the mapped configuration object or the fallback configuration object
    ///
    fun parseConfig(
        json: JSONObject?,
        fallbackConfig: TaskSchedulerConfig,
        fallbackMeasurementConfig: MeasurementConfig,
        fallbackDataUsageLimits: DataUsageLimits
    ): TaskSchedulerConfig {
        // Return the fallback config if the JSON is null
        if (json == null) {
            return fallbackConfig
        }

        // A missing "tasks" array is only reported. Parsing continues, and the task items come
        // from fallbackConfig.
        if (json.optJSONArray("tasks") == null) {
            crashReporter!!.reportMessage(
                "JSONObject is missing mandatory data - ${json.toString(
                    4
                )}"
            )
        }

        val tasksJson = json.optJSONArray("tasks")
        val taskConfigJson = json.optJSONObject("task_config")

        val taskConfig = parseTaskConfig(taskConfigMapper!!, taskConfigJson)

        val tasks = parseAndValidateTaskItemConfigs(
            tasksJson, fallbackConfig, taskItemConfigMapper!!,
            fallbackMeasurementConfig, fallbackDataUsageLimits
        )
        // Uses the fallback value when the key is absent or not convertible to a boolean.
        val useTelephonyCallState = json.optBoolean(
            "use_telephony_call_state",
            fallbackConfig.useTelephonyCallState
        )

        return TaskSchedulerConfig(taskConfig, tasks, useTelephonyCallState)
    }

    ///
    /// Returns a Task Configuration object mapped from the task config JSON object
    ///
    /// @param mapper The task config mapper which will perform the mapping
    /// @param taskConfigJson The task config JSON object, may be null
    /// @return Return the task configuration object with its cross task delays.
    /// If there are no cross task delays or any error occurs during the parsing,
    /// return a default task configuration
    ///
    private fun parseTaskConfig(
        mapper: TaskConfigMapper,
        taskConfigJson: JSONObject?
    ): TaskConfig {
        // Any exception while mapping is reported and yields TaskConfig(0). One bad entry
        // therefore discards every delay.
        return try {
            val crossTaskDelaysJson = taskConfigJson?.optJSONArray("cross_task_delays")
            if (crossTaskDelaysJson == null) {
                // Reached when there is no task_config object or it has no cross_task_delays
                // array.
                TaskConfig()
            } else {
                val crossTaskDelays = (0 until crossTaskDelaysJson.length()).map { i ->
                    mapper.crossTaskDelayMapper.map(crossTaskDelaysJson.getJSONObject(i))
                }
                TaskConfig(crossTaskDelays)
            }
        } catch (throwable: Exception) {
            mapper.crashReporter.reportThrowable(throwable)
            TaskConfig()
        }
    }

    ///
    /// Returns a List of TaskItemConfig objects representing the Task objects in a JSON array
    ///
    /// @param jsonTasks The JSONArray to map to objects
    /// @param fallbackConfig The config whose tasks are used if the array is null or invalid
    /// @return Returns the mapped tasks, leaving out any Task the mapper failed to map
    ///
    private fun parseAndValidateTaskItemConfigs(
        jsonTasks: JSONArray?,
        fallbackConfig: TaskSchedulerConfig,
        mapper: TaskItemConfigMapper,
        fallbackMeasurementConfig: MeasurementConfig,
        fallbackDataUsageLimits: DataUsageLimits
    ): List<TaskItemConfig> {
        if (jsonTasks == null) {
            return fallbackConfig.taskItemConfigs
        }

        // mapNotNull drops entries the mapper returns null for. A JSONException, such as an
        // element that is not an object, abandons the whole list for the fallback items. Other
        // exceptions propagate.
        return try {
            (0 until jsonTasks.length())
                .mapNotNull { i ->
                    mapper.map(
                        jsonTasks.getJSONObject(i),
                        fallbackMeasurementConfig,
                        fallbackDataUsageLimits
                    )
                }
        } catch (e: JSONException) {
            mapper.serviceLocator.getCrashReporter().reportThrowable(e)
            fallbackConfig.taskItemConfigs
        }
    }

    /**
     * Reads until end of stream or until cancel sets the flag. The flag is checked only after each
     * read returns. Bytes are decoded with the platform default charset.
     */
    fun readResponse(): String {
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(2048)
        val inputStream = connection!!.inputStream

        do {
            // A return of 0 writes nothing and loops again.
            val rc = inputStream.read(buffer)

            if (rc > 0) {
                // Only the first rc bytes are from this read; the rest of the buffer may hold
                // older data.
                outputStream.write(buffer, 0, rc) // not the full buffer contents
            }

            if (rc == -1) {
                // End of stream
                break
            }
        } while (cancelled.get().not())

        return outputStream.toString()
    }

    /**
     * The flag is set only while a connection exists and is reset before returning, so a later
     * fetch starts uncancelled.
     */
    fun cancel() {
        if (connection != null) {
            cancelled.set(true)

            // This *must* close the connection!
            connection!!.disconnect()
            // Cleared so a repeated cancel does nothing and the fetch's finally skips a second
            // disconnect.
            connection = null
        }

        cancelled.set(false)
    }
}
