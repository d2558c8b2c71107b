package result

import app.convert2.WifiScanResultItemMapper
import job.JobResult
import location.LocationCoreResult
import org.json.JSONObject

/**
 * One access point of a Wi-Fi scan, with the app and report versions it was taken under and where
 * the scan was made.
 */
data class WifiScanItem(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val appVersion: String,
    val sdkVersionCode: String,
    val dbVersionCode: Int,
    val androidReleaseName: String,
    val androidSdk: Int,
    val clientVersionCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val connectionId: String?,
    val connectionStartTime: Long?,
    val wifiBssid: String,
    val wifiSsid: String,
    val wifiRssi: Int,
    val wifiFrequency: Int,
    val wifiCapabilities: String,
    val wifiChannelWidth: Int?,
    val wifiStandard: Int?,
    val wifiInformationElements: String?,
    val wifiScanLocation: LocationCoreResult?,
) : JobResult() {

    /** The item's fields with the common header keys, as [WifiScanResultItemMapper.reverse] reads them. */
    fun toJson(): JSONObject = WifiScanResultItemMapper().map(this)
}
