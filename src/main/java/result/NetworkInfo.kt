package result

import app.config.DeviceConnection
import app.convert2.MultiTypeResultMapper
import job.JobResult
import org.json.JSONObject

/**
 * Snapshot of the device and app: versions, report config, roaming, permissions, the player
 * libraries present, and the connection it was taken on.
 */
data class NetworkInfo(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val appVersionCode: Long,
    val sdkVersionCode: String,
    val dbVersionCode: Int,
    val androidVrsCode: String,
    val androidSdk: Int,
    val clientVersionCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val networkRoaming: Boolean,
    val hasReadPhoneState: Int,
    val hasReadBasicPhoneState: Int?,
    val hasFineLocation: Int,
    val hasCoarseLocation: Int,
    val hasBackgroundLocation: Int,
    val exoplayerVersion: String,
    val exoplayerDashAvailable: Boolean,
    val exoplayerDashInferredVersion: String,
    val exoplayerHlsAvailable: Boolean,
    val exoplayerHlsInferredVersion: String,
    val kotlinVersion: String,
    val androidMinSdk: Int,
    val appStandbyBucket: Int,
    val sdkDataUsageInfo: String?,
    val connection: DeviceConnection?,
) : JobResult() {

    /** The snapshot with its header, as [MultiTypeResultMapper.parseNetworkInfo] reads it. */
    fun toJson(): JSONObject = MultiTypeResultMapper(0).networkInfoToJson(this)
}
