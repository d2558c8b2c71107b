/*
 * Converts UploadSpeedTest records to JSON and back. map extends the header object from
 * BaseResultMapper.map with lower-case upload_* keys. The companion fromJson, which reverse
 * delegates to, parses the header with BaseResultMapper.parseHeader and reads each field from the
 * same keys. Four fields, the last time, file sizes, times and events, are written with
 * putNullable and read with optNullableLong or optNullableString. Every other field is written
 * with put and read with a typed getter that throws, so a key renamed on only one side breaks the
 * round trip.
 */
package app.convert2

import org.json.JSONObject
import results.UploadSpeedTest
import util.optNullableLong
import util.optNullableString
import util.putNullable

class UploadResult : BaseResultMapper<UploadSpeedTest>() {

    override fun map(item: UploadSpeedTest): JSONObject {
        // super.map supplies the object that the upload keys are added to, so header and upload
        // fields travel together in one flat JSON object.
        return  super.map(item).apply {
            put("upload_time_response", item.uploadTimeResponse)
            put("upload_speed", item.uploadSpeed)
            put("trimmed_upload_speed", item.trimmedUploadSpeed)
            put("upload_file_size", item.uploadFileSize)
            putNullable("upload_last_time", item.uploadLastTime)
            putNullable("upload_file_sizes", item.uploadFileSizes)
            putNullable("upload_times", item.uploadTimes)
            put("upload_ip", item.uploadIp)
            put("upload_host", item.uploadHost)
            put("upload_thread_count", item.uploadThreadCount)
            put("upload_cdn_name", item.uploadCdnName)
            put("upload_unreliability", item.uploadUnreliability)
            putNullable("upload_events", item.uploadEvents)
            put("upload_monitor_type", item.uploadMonitorType)
            put("upload_speed_buffer", item.uploadSpeedBuffer)
            put("upload_trimmed_speed_buffer", item.uploadTrimmedSpeedBuffer)
            put("upload_test_duration", item.uploadTestDuration)
        }
    }

    override fun reverse(input: JSONObject): UploadSpeedTest = fromJson(input)

    companion object {
        // uploadSpeed, trimmedUploadSpeed and the two speed buffers are read as Long, so a speed
        // stored as 1500.9 comes back as 1500.
        fun fromJson(json: JSONObject): UploadSpeedTest {
            val base = BaseResultMapper.parseHeader(json)
            val uploadTimeResponse = json.getLong("upload_time_response")
            val uploadSpeed = json.getLong("upload_speed")
            val trimmedUploadSpeed = json.getLong("trimmed_upload_speed")
            val uploadFileSize = json.getLong("upload_file_size")
            val uploadLastTime = optNullableLong("upload_last_time", json)
            val uploadFileSizes = optNullableString("upload_file_sizes", json)
            val uploadTimes = optNullableString("upload_times", json)
            // getString and the other non-optional getters throw JSONException if their key is
            // absent, so each of these keys must be present for the record to parse.
            val uploadCdn = json.getString("upload_cdn_name")
            val uploadIp = json.getString("upload_ip")
            val uploadHost = json.getString("upload_host")
            val uploadThreadCount = json.getInt("upload_thread_count")
            val uploadUnreliability = json.getInt("upload_unreliability")
            val uploadEvents = optNullableString("upload_events", json)
            val monitorMode = json.getInt("upload_monitor_type")
            val uploadSpeedBuffer = json.getLong("upload_speed_buffer")
            val uploadTrimmedSpeedBuffer = json.getLong("upload_trimmed_speed_buffer")
            val testDuration = json.getLong("upload_test_duration")
            // Named arguments make the order of this list irrelevant. Note the local names:
            // uploadCdn feeds uploadCdnName, monitorMode feeds uploadMonitorType, and testDuration
            // feeds uploadTestDuration.
            return UploadSpeedTest(
                dataEndpoint = base.dataEndpoint,
                id = base.id,
                taskName = base.taskName,
                jobType = base.jobType,
                taskId = base.taskId,
                timeOfResult = base.timeOfResult,
                uploadTimeResponse = uploadTimeResponse,
                uploadSpeed = uploadSpeed,
                trimmedUploadSpeed = trimmedUploadSpeed,
                uploadFileSize = uploadFileSize,
                uploadLastTime = uploadLastTime,
                uploadFileSizes = uploadFileSizes,
                uploadTimes = uploadTimes,
                uploadIp = uploadIp,
                uploadHost = uploadHost,
                uploadThreadCount = uploadThreadCount,
                uploadCdnName = uploadCdn,
                uploadUnreliability = uploadUnreliability,
                uploadEvents = uploadEvents,
                uploadMonitorType = monitorMode,
                uploadSpeedBuffer = uploadSpeedBuffer,
                uploadTrimmedSpeedBuffer = uploadTrimmedSpeedBuffer,
                uploadTestDuration = testDuration
            )
        }
    }
}
