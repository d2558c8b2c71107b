/*
 * Maps two unrelated result types, NetworkInfo and UdpResult, through one mapper whose constructor
 * mode picks the branch in both directions. map casts its input and passes it to networkInfoToJson
 * or udpResultToJson, each of which starts from the base header keys and appends its own. reverse
 * goes to parseNetworkInfo or to an inline UdpResult parse, each starting from parseHeader. The
 * keys written on one side must match those read on the other, so a key added to a write method
 * needs a matching read in the parse path.
 */
package app.convert2

import app.config.DeviceConnection
import org.json.JSONException
import org.json.JSONObject
import result.NetworkInfo
import result.UdpResult
import util.optNullableFloat
import util.optNullableString
import util.putNullable
import job.JobResult

/**
 * mode is fixed for the instance's lifetime, so one instance handles only one of the two result
 * types.
 */
internal class MultiTypeResultMapper(private val mode: Int) : BaseResultMapper<JobResult>() {

    /* mode 0 = networkInfo */
    /* mode 1 = udpResult */

    override fun map(input: JobResult): JSONObject {
        // Only 0 selects NetworkInfo; every other value, not just 1, is taken as UDP. A JobResult
        // of the other type makes the cast throw ClassCastException.
        return when (mode) {
            0 -> networkInfoToJson(input as NetworkInfo)
            else -> udpResultToJson(input as UdpResult)
        }
    }

    override fun reverse(input: JSONObject): JobResult {
        // Same split as map: a mode-0 instance reads only NetworkInfo JSON, and any other mode
        // reads only UdpResult JSON.
        return when (mode) {
            0 -> parseNetworkInfo(input)
            else -> {
                val header = parseHeader(input)
                // The packet count, payload size, send rate, network-changed flag and test name
                // use get* calls, which throw JSONException when the key is missing.
                val mPacketsSent = input.getInt("JOB_RESULT_PACKETS_SENT")
                val mPayloadSize = input.getInt("JOB_RESULT_PAYLOAD_SIZE")
                val mTargetSendKbps = input.getInt("JOB_RESULT_TARGET_SEND_KBPS")
                // A missing echo factor falls back to 0f; it is the only UDP value given a default
                // instead of staying null or throwing.
                val mEchoFactor = optNullableFloat("JOB_RESULT_ECHO_FACTOR", input) ?: 0f
                val mProviderName = optNullableString("JOB_RESULT_PROVIDER_NAME", input)
                val mIP = optNullableString("JOB_RESULT_IP", input)
                val mHost = optNullableString("JOB_RESULT_HOST", input)
                val mSentTimes = optNullableString("JOB_RESULT_SENT_TIMES", input)
                val mReceivedTimes = optNullableString("JOB_RESULT_RECEIVED_TIMES", input)
                val mTraffic = optNullableString("JOB_RESULT_TRAFFIC", input)
                val mNetworkChanged = input.getBoolean("JOB_RESULT_NETWORK_CHANGED")
                val mEvents = optNullableString("JOB_RESULT_EVENTS", input)
                val mTestName = input.getString("JOB_RESULT_TEST_NAME")

                UdpResult(
                    id = header.id,
                    taskId = header.taskId,
                    taskName = header.taskName,
                    jobType = header.jobType,
                    dataEndpoint = header.dataEndpoint,
                    timeOfResult = header.timeOfResult,
                    packetsSent = mPacketsSent,
                    payloadSize = mPayloadSize,
                    targetSendKbps = mTargetSendKbps,
                    echoFactor = mEchoFactor,
                    providerName = mProviderName,
                    ip = mIP,
                    host = mHost,
                    sentTimes = mSentTimes,
                    receivedTimes = mReceivedTimes,
                    traffic = mTraffic,
                    networkChanged = mNetworkChanged,
                    events = mEvents,
                    testName = mTestName,
                )
            }
        }
    }

    /**
     * Builds on super.map, so the six header keys are added first and the version, config,
     * permission, player and connection keys go into the same object.
     */
    fun networkInfoToJson(input: NetworkInfo): JSONObject {
        return super.map(input).apply {
            put("COHORT_ID", input.cohortId)
            put("APP_VRS_CODE", input.appVersionCode)
            put("DC_VRS_CODE", input.sdkVersionCode)
            put("DB_VRS_CODE", input.dbVersionCode)
            put("ANDROID_VRS", input.androidVrsCode)
            put("ANDROID_SDK", input.androidSdk)
            put("CLIENT_VRS_CODE", input.clientVersionCode)
            put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
            put("REPORT_CONFIG_ID", input.reportConfigId)
            put("CONFIG_HASH", input.configHash)
            put("NETWORK_ROAMING", input.networkRoaming)
            put("HAS_READ_PHONE_STATE", input.hasReadPhoneState)
            // Nullable values go through putNullable while the rest use plain put;
            // parseNetworkInfo reads this key with opt so it can come back as null.
            putNullable("HAS_READ_BASIC_PHONE_STATE", input.hasReadBasicPhoneState)
            put("HAS_FINE_LOCATION", input.hasFineLocation)
            put("HAS_COARSE_LOCATION", input.hasCoarseLocation)
            put("HAS_ACCESS_BACKGROUND_LOCATION", input.hasBackgroundLocation)
            put("EXOPLAYER_VERSION", input.exoplayerVersion)
            put("EXOPLAYER_DASH_AVAILABLE", input.exoplayerDashAvailable)
            put("EXOPLAYER_DASH_INFERRED_VERSION", input.exoplayerDashInferredVersion)
            put("EXOPLAYER_HLS_AVAILABLE", input.exoplayerHlsAvailable)
            put("EXOPLAYER_HLS_INFERRED_VERSION", input.exoplayerHlsInferredVersion)
            put("KOTLIN_VERSION", input.kotlinVersion)
            put("ANDROID_MIN_SDK", input.androidMinSdk)
            put("APP_STANDBY_BUCKET", input.appStandbyBucket)
            put("SDK_DATA_USAGE_INFO", input.sdkDataUsageInfo)
            // Both connection keys come from one optional connection; parseNetworkInfo rebuilds a
            // connection only when CONNECTION_ID is present.
            putNullable("CONNECTION_ID", input.connection?.id)
            putNullable("CONNECTION_START_TIME", input.connection?.startTime)
        }
    }

    fun udpResultToJson(input: UdpResult): JSONObject {
        return super.map(input).apply {
            put("JOB_RESULT_PACKETS_SENT", input.packetsSent)
            put("JOB_RESULT_PAYLOAD_SIZE", input.payloadSize)
            put("JOB_RESULT_TARGET_SEND_KBPS", input.targetSendKbps)
            put("JOB_RESULT_ECHO_FACTOR", input.echoFactor)
            putNullable("JOB_RESULT_PROVIDER_NAME", input.providerName)
            putNullable("JOB_RESULT_IP", input.ip)
            putNullable("JOB_RESULT_HOST", input.host)
            putNullable("JOB_RESULT_SENT_TIMES", input.sentTimes)
            putNullable("JOB_RESULT_RECEIVED_TIMES", input.receivedTimes)
            putNullable("JOB_RESULT_TRAFFIC", input.traffic)
            put("JOB_RESULT_NETWORK_CHANGED", input.networkChanged)
            putNullable("JOB_RESULT_EVENTS", input.events)
            put("JOB_RESULT_TEST_NAME", input.testName)
        }
    }

    companion object {

        /**
         * The header is parsed first, so JSON missing id, task_id or task_name fails before any
         * other key is read.
         */
        @Throws(JSONException::class)
        fun parseNetworkInfo(input: JSONObject): NetworkInfo {
            val header = parseHeader(input)

            return input.let {
                // The version, cohort, config and roaming values use get* and throw JSONException
                // when absent. The permission, player, SDK and standby values further down use
                // opt*, which in org.json fall back to 0, false or an empty string.
                val appVersionCode = it.getLong("APP_VRS_CODE")
                val sdkVersionCode = it.getString("DC_VRS_CODE")
                val dbVersionCode = it.getInt("DB_VRS_CODE")
                val androidVrsCode = it.getString("ANDROID_VRS")
                val androidSdk = it.getInt("ANDROID_SDK")
                val clientVersionCode = it.getLong("CLIENT_VRS_CODE")
                val cohortId = it.getString("COHORT_ID")
                val reportConfigRevision = it.getInt("REPORT_CONFIG_REVISION")
                val reportConfigId = it.getInt("REPORT_CONFIG_ID")
                val configHash = it.getString("CONFIG_HASH")
                val networkRoaming = it.getBoolean("NETWORK_ROAMING")
                val hasReadPhoneState = it.optInt("HAS_READ_PHONE_STATE")
                // Unlike the other permission flags, this one keeps an absent key as null: opt
                // returns null for a missing key, and the nullable cast keeps it rather than
                // defaulting to 0.
                val hasReadBasicPhoneState = it.opt("HAS_READ_BASIC_PHONE_STATE") as Int?
                val hasCoarseLocation = it.optInt("HAS_COARSE_LOCATION")
                val hasFineLocation = it.optInt("HAS_FINE_LOCATION")
                val hasBackgroundLocation = it.optInt("HAS_ACCESS_BACKGROUND_LOCATION")
                val exoplayerVersion = it.optString("EXOPLAYER_VERSION")
                val exoplayerDashAvailable = it.optBoolean("EXOPLAYER_DASH_AVAILABLE")
                val exoplayerDashInferredVersion = it.optString("EXOPLAYER_DASH_INFERRED_VERSION")
                val exoplayerHlsAvailable = it.optBoolean("EXOPLAYER_HLS_AVAILABLE")
                val exoplayerHlsInferredVersion = it.optString("EXOPLAYER_HLS_INFERRED_VERSION")
                val kotlinVersion = it.optString("KOTLIN_VERSION")
                val androidMinSdk = it.optInt("ANDROID_MIN_SDK")
                val appStandbyBucket = it.optInt("APP_STANDBY_BUCKET")
                val sdkDataUsageInfo = optNullableString("SDK_DATA_USAGE_INFO", it)
                val connectionId = optNullableString("CONNECTION_ID", input)
                // Example: CONNECTION_ID present but no CONNECTION_START_TIME gives a connection
                // with startTime 0, since optLong defaults to 0. Without CONNECTION_ID the
                // connection is null and any start time is ignored.
                val connection = if (connectionId == null) null else DeviceConnection(
                    id = connectionId,
                    startTime = input.optLong("CONNECTION_START_TIME"),
                )

                // Arguments are positional, so their order must follow NetworkInfo's constructor.
                // Note that hasFineLocation is passed before hasCoarseLocation, the reverse of the
                // order in which they are read.
                NetworkInfo(
                    header.id,
                    header.taskId,
                    header.taskName,
                    header.jobType,
                    header.dataEndpoint,
                    header.timeOfResult,
                    appVersionCode,
                    sdkVersionCode,
                    dbVersionCode,
                    androidVrsCode,
                    androidSdk,
                    clientVersionCode,
                    cohortId,
                    reportConfigRevision,
                    reportConfigId,
                    configHash,
                    networkRoaming,
                    hasReadPhoneState,
                    hasReadBasicPhoneState,
                    hasFineLocation,
                    hasCoarseLocation,
                    hasBackgroundLocation,
                    exoplayerVersion,
                    exoplayerDashAvailable,
                    exoplayerDashInferredVersion,
                    exoplayerHlsAvailable,
                    exoplayerHlsInferredVersion,
                    kotlinVersion,
                    androidMinSdk,
                    appStandbyBucket,
                    sdkDataUsageInfo,
                    connection
                )
            }
        }
    }
}
