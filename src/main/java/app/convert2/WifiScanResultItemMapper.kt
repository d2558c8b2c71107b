/*
 * Converts a single WifiScanItem to a flat JSON object and back. map writes the base header, then
 * the app and config versions, the optional connection and the scan's radio fields, with the scan
 * location nested as its own JSON. reverse parses the header and reads the same keys into a new
 * item. WifiScanResultMapper uses reverse to rebuild each entry of a result's item list.
 */
package app.convert2

import org.json.JSONObject
import location.LocationCoreResult
import result.WifiScanItem
import util.optInteger
import util.optNullableLong
import util.optNullableString
import util.putNullable

internal class WifiScanResultItemMapper : BaseResultMapper<WifiScanItem>() {

    override fun map(input: WifiScanItem): JSONObject {
        return super.map(input).apply {
            put("APP_VRS_CODE", input.appVersion)
            put("DC_VRS_CODE", input.sdkVersionCode)
            put("DB_VRS_CODE", input.dbVersionCode)
            put("ANDROID_VRS", input.androidReleaseName)
            put("ANDROID_SDK", input.androidSdk)
            put("CLIENT_VRS_CODE", input.clientVersionCode)
            put("COHORT_ID", input.cohortId)
            put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
            put("REPORT_CONFIG_ID", input.reportConfigId)
            put("CONFIG_HASH", input.configHash)
            putNullable("CONNECTION_ID", input.connectionId)
            putNullable("CONNECTION_START_TIME", input.connectionStartTime)
            // The Wi-Fi keys are lower-case while the version and config keys are upper-case.
            // reverse uses the same spellings, so renaming a key on one side breaks the round
            // trip.
            putNullable("wifi_bssid", input.wifiBssid)
            putNullable("wifi_ssid", input.wifiSsid)
            putNullable("wifi_rssi", input.wifiRssi)
            putNullable("wifi_frequency", input.wifiFrequency)
            putNullable("wifi_capabilities", input.wifiCapabilities)
            putNullable("wifi_channel_width", input.wifiChannelWidth)
            putNullable("wifi_standard", input.wifiStandard)
            putNullable("wifi_information_elements", input.wifiInformationElements)
            // The location is nested through its own toJson. reverse rebuilds it with
            // LocationCoreResult.fromJson from the value read back as a string.
            putNullable("wifi_scan_location", input.wifiScanLocation?.toJson())
        }
    }

    override fun reverse(input: JSONObject): WifiScanItem {
        input.let {
            val header = parseHeader(it)
            // These five scan fields are read with get* and throw JSONException when missing.
            // Channel width, standard, information elements, location and connection go through
            // the util helpers instead.
            val wifiBssid = it.getString("wifi_bssid")
            val wifiSsid = it.getString("wifi_ssid")
            val wifiRssi = it.getInt("wifi_rssi")
            val wifiFrequency = it.getInt("wifi_frequency")
            val wifiCapabilities = it.getString("wifi_capabilities")
            val wifiChannelWidth = optInteger("wifi_channel_width", it)
            val wifiStandard = optInteger("wifi_standard", it)
            val wifiInformationElements = optNullableString("wifi_information_elements", it)
            val wifiScanLocation = LocationCoreResult.fromJson(optNullableString("wifi_scan_location", it))
            // All version and config keys are required here. APP_VRS_CODE is read as a string,
            // whereas MultiTypeResultMapper reads the same key as a long.
            val appVersion = it.getString("APP_VRS_CODE")
            val sdkVersionCode = it.getString("DC_VRS_CODE")
            val dbVersionCode = it.getInt("DB_VRS_CODE")
            val androidReleaseName = it.getString("ANDROID_VRS")
            val androidSdk = it.getInt("ANDROID_SDK")
            val clientVersionCode = it.getLong("CLIENT_VRS_CODE")
            val cohortId = it.getString("COHORT_ID")
            val reportConfigRevision = it.getInt("REPORT_CONFIG_REVISION")
            val reportConfigId = it.getInt("REPORT_CONFIG_ID")
            val configHash = it.getString("CONFIG_HASH")
            val connectionId = optNullableString("CONNECTION_ID", it)
            val connectionStartTime = optNullableLong("CONNECTION_START_TIME", it)
            // Named arguments, so the order here does not have to follow WifiScanItem's
            // constructor.
            return WifiScanItem(
                id = header.id,
                taskId = header.taskId,
                taskName = header.taskName,
                jobType = header.jobType,
                dataEndpoint = header.dataEndpoint,
                timeOfResult = header.timeOfResult,
                appVersion = appVersion,
                sdkVersionCode = sdkVersionCode,
                dbVersionCode = dbVersionCode,
                androidReleaseName = androidReleaseName,
                androidSdk = androidSdk,
                clientVersionCode = clientVersionCode,
                cohortId = cohortId,
                reportConfigRevision = reportConfigRevision,
                reportConfigId = reportConfigId,
                configHash = configHash,
                connectionId = connectionId,
                connectionStartTime = connectionStartTime,
                wifiBssid = wifiBssid,
                wifiSsid = wifiSsid,
                wifiRssi = wifiRssi,
                wifiFrequency = wifiFrequency,
                wifiCapabilities = wifiCapabilities,
                wifiChannelWidth = wifiChannelWidth,
                wifiStandard = wifiStandard,
                wifiInformationElements = wifiInformationElements,
                wifiScanLocation = wifiScanLocation,
            )
        }
    }
}
