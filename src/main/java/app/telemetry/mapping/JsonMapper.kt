/*
 * Converts job results to and from org.json JSONObjects, with the constructor's type choosing the
 * shape. Type 0 handles ConnectionInfo2: reverse reads its keys and mapTo4 writes the same key
 * names, so a record survives a round trip. Any other type reads a UdpPacketResult through
 * parseJobResult and writes through the base class map. map and mapTo3 choose between the two
 * paths the same way. Both paths take the shared header fields from parseHeader, or write them
 * with super.map, before adding their own keys.
 */
package app.telemetry.mapping

import app.config.CellTower
import app.convert2.BaseResultMapper
import app.model.ConnectionInfo2
import job.JobResult
import location.LocationCoreResult
import result.UdpPacketResult
import util.optInteger as getIntOrNull
import util.optNullableLong as getLongOrNull
import util.optNullableString as getStringOrNull
import util.putNullable as putIfNotNull
import org.json.JSONException
import org.json.JSONObject

/**
 * Maps connection info results (type 0) and job results between their
 * data models and JSON.
 */
class JsonMapper(val type: Int) : BaseResultMapper<JobResult>() {

    /**
     * Type 0 reads a ConnectionInfo2, and every other type reads a UdpPacketResult. A missing
     * required key throws JSONException from org.json's get* calls.
     */
    override fun reverse(o: JSONObject): JobResult {
        // The branch follows the constructor's type and not the JSON content, so a mapper built
        // with the wrong type will misread the object or throw.
        when (type) {
            0 -> {
                val input: JSONObject = o as JSONObject

                // The header supplies the first six constructor arguments below. Both branches of
                // this class share it.
                val baseOutput = parseHeader(input)

                val connectionId: String = input.getString("CONNECTION_ID")
                // Optional keys are read through the renamed util helpers, which give nullable
                // values. mapTo4 leaves these keys out when they are null.
                val connectionStartTime = getLongOrNull("CONNECTION_START_TIME", input)
                val connectionEndTime = getLongOrNull("CONNECTION_END_TIME", input)
                val deviceConnectionType = getIntOrNull(
                        "DEVICE_CONNECTION_TYPE", input)
                val mobileSubType = getIntOrNull(
                        "DEVICE_CONNECTION_MOBILE_SUBTYPE", input)
                val wifiBssid = getStringOrNull("DEVICE_CONNECTION_WIFI_BSSID", input)
                val cellTowerString = getStringOrNull(
                        "DEVICE_CONNECTION_CELL_TOWER", input)

                // Each required get* call below throws JSONException when its key is absent, so
                // one missing key aborts the whole parse.
                val appVersion: String = input.getString("APP_VRS_CODE")
                val sdkVersionCode: String = input.getString("DC_VRS_CODE")
                val dbVersionCode: Int = input.getInt(
                        "DB_VRS_CODE")
                val androidVersion: String = input.getString("ANDROID_VRS")
                val androidSdkInt: Int = input.getInt("ANDROID_SDK")
                val clientVersionCode: Long = input.getLong("CLIENT_VRS_CODE")
                val cohortId: String = input.getString("COHORT_ID")
                val reportConfigRevision: Int = input.getInt("REPORT_CONFIG_REVISION")
                val reportConfigId: Int = input.getInt("REPORT_CONFIG_ID")
                val configHash: String = input.getString("CONFIG_HASH")
                val isRoaming: Boolean = input.getBoolean("DEVICE_CONNECTION_IS_ROAMING")

                val location: String? = getStringOrNull(
                        "JOB_RESULT_DEVICE_CONNECTION_LOCATION", input)

                val networkIdSim: String? = getStringOrNull(
                        "JOB_RESULT_DEVICE_CONNECTION_NETWORK_ID_SIM", input)
                val networkNameSim: String? = getStringOrNull(
                        "JOB_RESULT_DEVICE_CONNECTION_NETWORK_NAME_SIM", input)
                val nrState: Int? = getIntOrNull("JOB_RESULT_DEVICE_CONNECTION_NR_STATE", input)
                // Rebuilds the tower from the string that mapTo4 wrote with serialize().
                // cellTowerString may be null here.
                val cellTower = CellTower.CellTowerParser.parse(cellTowerString)
                // Pairs with location?.toJson() in mapTo4. location is null when that key was left
                // out.
                val locationCore = LocationCoreResult.fromJson(location)

                // The arguments are positional. Their order follows ConnectionInfo2's constructor,
                // not the order of the reads above. Two swapped arguments of the same type, such
                // as the start and end times, would still compile.
                val output: ConnectionInfo2 = ConnectionInfo2(
                        baseOutput.id, baseOutput.taskId, baseOutput.taskName,
                        baseOutput.jobType, baseOutput.dataEndpoint,
                        baseOutput.timeOfResult, appVersion, sdkVersionCode, dbVersionCode,
                        androidVersion, androidSdkInt, clientVersionCode, cohortId,
                        reportConfigRevision, reportConfigId,
                        configHash, connectionId, deviceConnectionType, mobileSubType,
                        connectionStartTime, connectionEndTime, cellTower, wifiBssid, isRoaming,
                        locationCore, networkIdSim, networkNameSim, nrState)

                return output
            }

            else -> {
                val input: JSONObject = o as JSONObject
                // Shares the static parser, so callers without a mapper instance parse the same
                // layout.
                return parseJobResult(input)
            }
        }
    }

     /**
      * Writes every key that reverse's type 0 branch reads. Adding a field means adding both the
      * put here and the read there under the same key.
      */
     fun mapTo4(input: ConnectionInfo2): JSONObject {

        // Calls the base map on purpose: this class's own map sends type 0 back into mapTo4,
        // so calling it here would recurse without end.
        val baseJson: JSONObject = super.map(input)

        baseJson.put("APP_VRS_CODE", input.appVersion)
        baseJson.put("DC_VRS_CODE", input.sdkVersionCode)
        baseJson.put("DB_VRS_CODE", input.dbVrsCode)
        baseJson.put("ANDROID_VRS", input.androidRelease)
        baseJson.put("ANDROID_SDK", input.androidSdk)
        baseJson.put("CLIENT_VRS_CODE", input.clientVrsCode)
        baseJson.put("COHORT_ID", input.cohortId)
        baseJson.put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        baseJson.put("REPORT_CONFIG_ID", input.reportConfigId)
        baseJson.put("CONFIG_HASH", input.configHash)
        baseJson.put("CONNECTION_ID", input.connectionId)
        baseJson.put("DEVICE_CONNECTION_IS_ROAMING", input.isRoaming)

        // Optional fields go through putIfNotNull, pairing with the ...OrNull reads in reverse.
        // Required fields above are always written.
        baseJson.putIfNotNull("CONNECTION_START_TIME",
                input.connectionStartTime)
        baseJson.putIfNotNull("CONNECTION_END_TIME",
                input.connectionEndTime)
        baseJson.putIfNotNull("DEVICE_CONNECTION_TYPE",
                input.deviceConnectionType)
        baseJson.putIfNotNull("DEVICE_CONNECTION_MOBILE_SUBTYPE",
                input.mobileSubtype)
        baseJson.putIfNotNull("DEVICE_CONNECTION_WIFI_BSSID",
                input.wifiBssid)
        // A null cellTower gives null here, so the key is left out. reverse reads it back through
        // CellTowerParser.
        baseJson.putIfNotNull("DEVICE_CONNECTION_CELL_TOWER",
        input.cellTower?.serialize())
        // The location is stored as its own JSON text in a string key, which is why reverse reads
        // it with getStringOrNull.
        baseJson.putIfNotNull("JOB_RESULT_DEVICE_CONNECTION_LOCATION", input.location?.toJson())


        baseJson.putIfNotNull("JOB_RESULT_DEVICE_CONNECTION_NETWORK_ID_SIM",
                input.networkIdSim)
        baseJson.putIfNotNull("JOB_RESULT_DEVICE_CONNECTION_NETWORK_NAME_SIM",
                input.networkNameSim)
        baseJson.putIfNotNull("JOB_RESULT_DEVICE_CONNECTION_NR_STATE", input.nrState)

        return baseJson
    }

    /**
     * Takes Any, so a wrong argument type fails as a ClassCastException at the cast instead of at
     * compile time.
     */
    fun mapTo3(o: Any): Any {
        val output = when (type) {
            0 -> {
                val input = o as ConnectionInfo2
                mapTo4(input)
            }
            else -> {
                super.map(o as JobResult)
            }
        }
        return output
    }

    /**
     * For type 0, b must be a ConnectionInfo2, or the cast throws ClassCastException. Other types
     * fall through to the base mapping unchanged.
     */
    override fun map(b: JobResult): JSONObject {
        val baseInput: JobResult = b
        val baseOutput = when (type) {
            0 -> {
                mapTo4(baseInput as ConnectionInfo2)
            }

            else -> {
                super.map(b)
            }
        }
        return baseOutput
    }

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun parseJobResult(input: JSONObject): UdpPacketResult {
            val base = parseHeader(input)

            val isSendingResult: Boolean = input.getBoolean("JOB_RESULT_KEY_IS_SENDING_RESULT")
            val payloadLength: Int = input.getInt("JOB_RESULT_PAYLOAD_LENGTH")
            val echoFactor: Int = input.getInt("JOB_RESULT_ECHO_FACTOR")
            val sequenceNumber: Int = input.getInt("JOB_RESULT_SEQUENCE_NUMBER")
            val echoSequenceNumber: Int = input.getInt("JOB_RESULT_ECHO_SEQUENCE_NUMBER")
            val elapsedSendTime: Long = input.getLong("JOB_RESULT_ELAPSED_SEND_TIME")
            val elapsedReceivedTime: Long = input.getLong("JOB_RESULT_ELAPSED_RECEIVED_TIME")
            val sendTime: Long = input.getLong("JOB_RESULT_SEND_TIME")
            val testId: String = input.getString("JOB_RESULT_TEST_ID")
            // Kotlin's toByteArray() encodes in UTF-8, so the result keeps the bytes of the stored
            // string and not a decoded value.
            val testIdBytes= testId.toByteArray()
            val url: String = input.getString("JOB_RESULT_URL")
            val testName: String = input.getString("JOB_RESULT_TEST_NAME")

            // The argument order passes sendTime before elapsedReceivedTime, unlike the read order
            // above. It must keep matching UdpPacketResult's positional parameters.
            val output = UdpPacketResult(base.id, base.taskId, base.taskName,
                    base.jobType, base.dataEndpoint,
                    base.timeOfResult,
                    isSendingResult, payloadLength, echoFactor, sequenceNumber,
                    echoSequenceNumber,  elapsedSendTime, sendTime, elapsedReceivedTime,
                    testIdBytes, url, testName)

            return output
        }

    }

}
