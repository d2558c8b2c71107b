/*
 * Turns one task entry's JSON into a TaskItemConfig, falling back key by key. map rejects entries
 * without a name or jobs, then reads the schedule, triggers and limits, and merges the task's
 * measurement config over the caller's fallback. mapMeasurementConfig copies the fallback and
 * swaps in each section present in the JSON, built by a private helper that mostly copies that
 * section's fallback, so absent keys keep their values. Some nested fields are read with getX, so
 * a server without a host or a recipe without "result" throws JSONException out to the caller.
 */
package app.taskitems

import app.config.BackgroundConfig
import app.config.ConnectivityAssistantConfig
import app.config.IcmpTestConfig
import app.config.MeasurementConfig
import app.config.ReflectionConfig
import app.config.ScheduleConfig
import app.config.ServerLocation
import app.config.ServerResponseTestConfig
import app.config.TaskItemConfig
import app.config.ThroughputTestConfig
import app.config.VideoConfig
import app.config2.DataUsageLimits
import app.connectivity.ConnectivityAssistantResult
import app.connectivity.Recipe
import app.connectivity.RecipeCondition
import app.device2.ServiceLocator
import app.mapping.DownloadTestConfigMapper
import app.mapping.UploadTestConfigMapper
import app.mapping.VideoConfigMapper
import app.sdk.AppStatusMode
import org.json.JSONArray
import org.json.JSONObject
import util.optNullableString
import util.toStringList

/**
 * Reads one entry of a configuration's "tasks" array. Settings the entry leaves out take the
 * fallback values; a task's "measurement_config" overrides the fallback measurement config section
 * by section.
 */
class TaskItemConfigMapper(val serviceLocator: ServiceLocator) {

    /** Null when the entry has no name or no jobs: such a task could not run. */
    fun map(
        json: JSONObject,
        fallbackMeasurementConfig: MeasurementConfig,
        fallbackDataUsageLimits: DataUsageLimits
    ): TaskItemConfig? {
        // A missing name and an empty name both end up as "", and so as null below.
        val name = json.optString("name", "")
        val jobs = toStringList(json.optJSONArray("jobs"))
        // For example, {"name":"t1","jobs":[]} and {"jobs":["ping"]} both return null.
        if (name.isEmpty() || jobs.isEmpty()) {
            return null
        }
        // A missing schedule becomes an empty object, so each field takes the default written
        // beside it: repeat_count -1, consent_required true, schedule_type ROLLING_WINDOW.
        val schedule = json.optJSONObject("schedule") ?: JSONObject()
        // Absent limits use the fallback limits whole. Present limits fill each left-out key from
        // the fallback, so {"kilobytes":500} keeps the fallback's days and app status mode.
        val limits = json.optJSONObject("data_usage_limits")
        // The task's own "measurement_config" is merged over the fallback handed in, not over the
        // built-in defaults. excluded_from_sdk_data_usage_limits defaults to true, priority to 0.
        return TaskItemConfig(
            name = name,
            dataEndpoint = json.optString("data_endpoint", ""),
            schedule = ScheduleConfig(
                initialDelayInMillis = schedule.optLong("initial_delay_in_millis", 0L),
                repeatPeriodInMillis = schedule.optLong("repeat_period_in_millis", 0L),
                repeatCount = schedule.optInt("repeat_count", -1),
                manualExecution = schedule.optBoolean("manual_execution", false),
                consentRequired = schedule.optBoolean("consent_required", true),
                scheduleType = schedule.optString("schedule_type", "ROLLING_WINDOW"),
                spacingDelayInMillis = schedule.optLong("spacing_delay_in_millis", 0L)
            ),
            jobs = jobs,
            executionTriggers = toStringList(json.optJSONArray("execution_triggers")),
            interruptionTriggers = toStringList(json.optJSONArray("interruption_triggers")),
            isNetworkIntensive = json.optBoolean("is_network_intensive", false),
            useCrossTaskDelay = json.optBoolean("use_cross_task_delay", false),
            rescheduleOnFailFromThisTaskOnwards = json.optString("reschedule_on_fail_from_this_task_onwards", ""),
            measurementConfig = mapMeasurementConfig(json.optJSONObject("measurement_config"), fallbackMeasurementConfig),
            dataUsageLimits = if (limits == null) fallbackDataUsageLimits else DataUsageLimits(
                limits.optLong("kilobytes", fallbackDataUsageLimits.kilobytes),
                limits.optLong("days", fallbackDataUsageLimits.days),
                AppStatusMode.Companion.fromValue(limits.optInt("app_status_mode", fallbackDataUsageLimits.appStatusMode.value))
            ),
            excludedFromSdkDataUsageLimits = json.optBoolean("excluded_from_sdk_data_usage_limits", true),
            crossTaskDelayGroups = toStringList(json.optJSONArray("cross_task_delay_groups")),
            priority = json.optInt("priority", 0),
            wifiSsidRegex = optNullableString("wifi_ssid_regex", json)
        )
    }

    /**
     * The [fallback] config with the sections [json] gives replaced: "throughput_test_config"
     * ("download" and "upload" test lists), "video_config" (its "items", test length and timeouts),
     * "reflection_config" (kept as given), "connectivity_assistant_config" ("recipes"),
     * "server_response_test_config" (its servers, packets and default server), "icmp_test_config"
     * (the host or hosts to ping, the ping's settings, the traceroute on or off) and
     * "background_config" (the public IP's collection and lookup URL).
     */
    fun mapMeasurementConfig(json: JSONObject?, fallback: MeasurementConfig): MeasurementConfig {
        // With no section object the same fallback instance is returned, untouched.
        if (json == null) return fallback
        // Each section is looked up once. A key whose value is not a JSON object reads as null and
        // keeps the fallback's section.
        val throughput = json.optJSONObject("throughput_test_config")
        val video = json.optJSONObject("video_config")
        val reflection = json.optJSONObject("reflection_config")
        // Present "connectivity_assistant_config" without a "recipes" array still keeps the
        // fallback's whole assistant config.
        val recipes = json.optJSONObject("connectivity_assistant_config")?.optJSONArray("recipes")
        val serverResponse = json.optJSONObject("server_response_test_config")
        val icmp = json.optJSONObject("icmp_test_config")
        val background = json.optJSONObject("background_config")
        // copy keeps every fallback field not named here. Reflection is built from the given
        // object alone, not merged with the fallback's reflection config.
        return fallback.copy(
            throughputTestConfig = if (throughput == null) fallback.throughputTestConfig else mapThroughput(throughput, fallback),
            videoConfig = if (video == null) fallback.videoConfig else mapVideo(video, fallback.videoConfig),
            reflectionConfig = if (reflection == null) fallback.reflectionConfig else ReflectionConfig(reflection),
            connectivityAssistantConfig = if (recipes == null) fallback.connectivityAssistantConfig
                else ConnectivityAssistantConfig(objects(recipes).map { mapRecipe(it) }),
            serverResponseTestConfig = if (serverResponse == null) fallback.serverResponseTestConfig
                else mapServerResponse(serverResponse, fallback.serverResponseTestConfig),
            icmpTestConfig = if (icmp == null) fallback.icmpTestConfig else mapIcmp(icmp, fallback.icmpTestConfig),
            backgroundConfig = if (background == null) fallback.backgroundConfig else mapBackground(background, fallback.backgroundConfig)
        )
    }

    private fun mapServerResponse(json: JSONObject, fallback: ServerResponseTestConfig): ServerResponseTestConfig {
        // A "servers" array replaces the whole list, even when empty. Each entry needs numeric
        // latitude and longitude and a host, or getDouble and getString throw.
        val servers = json.optJSONArray("servers")
        return fallback.copy(
            servers = if (servers == null) fallback.servers
                else ArrayList(objects(servers).map { ServerLocation(it.getDouble("latitude"), it.getDouble("longitude"), it.getString("host")) }),
            packetSize = json.optInt("packet_size", fallback.packetSize),
            packetCount = json.optInt("packet_count", fallback.packetCount),
            testDurationMs = json.optLong("test_duration_ms", fallback.testDurationMs),
            packetIntervalMs = json.optInt("packet_interval_ms", fallback.packetIntervalMs),
            defaultServer = json.optString("default_server", fallback.defaultServer)
        )
    }

    private fun mapIcmp(json: JSONObject, fallback: IcmpTestConfig): IcmpTestConfig {
        // host and hosts are read independently, so giving only "hosts" leaves the fallback's host
        // in place.
        val hosts = json.optJSONArray("hosts")
        return fallback.copy(
            host = json.optString("host", fallback.host),
            hosts = if (hosts == null) fallback.hosts else toStringList(hosts),
            count = json.optInt("count", fallback.count),
            timeoutMs = json.optLong("timeout_ms", fallback.timeoutMs),
            packetSize = json.optInt("packet_size", fallback.packetSize),
            interval = json.optInt("interval", fallback.interval),
            arguments = json.optString("arguments", fallback.arguments),
            tracerouteEnabled = json.optBoolean("traceroute_enabled", fallback.tracerouteEnabled)
        )
    }

    /**
     * Only these two fields can change; every other background setting comes from the fallback.
     */
    private fun mapBackground(json: JSONObject, fallback: BackgroundConfig): BackgroundConfig =
        fallback.copy(
            ipCollectionEnabled = json.optBoolean("ip_collection_enabled", fallback.ipCollectionEnabled),
            ipLookupUrl = json.optString("ip_lookup_url", fallback.ipLookupUrl)
        )

    /**
     * Unlike the other helpers, this one takes the whole MeasurementConfig and builds a new
     * ThroughputTestConfig from the two lists instead of copying the fallback's.
     */
    private fun mapThroughput(throughput: JSONObject, fallback: MeasurementConfig): ThroughputTestConfig {
        // The crash reporter is fetched from the service locator on each call and handed to both
        // list mappers.
        val crashReporter = serviceLocator.getCrashReporter()
        val download = throughput.optJSONArray("download")
        val upload = throughput.optJSONArray("upload")
        // The upload list is wrapped in an ArrayList; the download mapper's result is passed on as
        // it is.
        return ThroughputTestConfig(
            if (download == null) fallback.throughputTestConfig.throughputDownloadTestConfigs
            else DownloadTestConfigMapper(crashReporter).map(download),
            if (upload == null) fallback.throughputTestConfig.throughputUploadTestConfigs
            else ArrayList(UploadTestConfigMapper(crashReporter).map(upload))
        )
    }

    private fun mapVideo(video: JSONObject, fallback: VideoConfig): VideoConfig {
        val items = video.optJSONArray("items")
        // An "items" array replaces all video items, each parsed by VideoConfigMapper. Test length
        // and the five timeouts keep the fallback values where absent.
        return fallback.copy(
            items = if (items == null) fallback.items else objects(items).map { VideoConfigMapper.parseVideoTestConfig(it) },
            testLength = video.optLong("test_length", fallback.testLength),
            globalTimeout = video.optLong("global_timeout", fallback.globalTimeout),
            initialisationTimeout = video.optLong("initialisation_timeout", fallback.initialisationTimeout),
            bufferingTimeout = video.optLong("buffering_timeout", fallback.bufferingTimeout),
            seekingTimeout = video.optLong("seeking_timeout", fallback.seekingTimeout),
            videoInfoRequestTimeout = video.optLong("video_info_request_timeout", fallback.videoInfoRequestTimeout)
        )
    }

    /** A recipe: "and_conditions" and "or_conditions" ("path", "operator", "value") and its "result" ("code", "message"). */
    private fun mapRecipe(recipe: JSONObject): Recipe {
        // A missing condition array gives an empty list through objects, so a recipe may carry
        // only and-conditions. Each condition needs path, operator and value as strings.
        fun conditions(key: String) = objects(recipe.optJSONArray(key))
            .map { RecipeCondition(it.getString("path"), it.getString("operator"), it.getString("value")) }
        // "result" is required: getJSONObject throws when it is absent, failing the whole
        // measurement config.
        val result = recipe.getJSONObject("result")
        // "code" is required, but a missing "message" gives an empty string through optString.
        return Recipe(conditions("and_conditions"), conditions("or_conditions"),
            ConnectivityAssistantResult(result.getInt("code"), result.optString("message")))
    }

    /**
     * A null array gives an empty list. getJSONObject throws for any element that is not an
     * object, so [{"a":1}, 5] fails at index 1.
     */
    private fun objects(array: JSONArray?): List<JSONObject> =
        if (array == null) emptyList() else (0 until array.length()).map { array.getJSONObject(it) }
}
