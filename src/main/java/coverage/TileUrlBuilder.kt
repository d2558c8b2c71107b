package coverage

import android.net.Uri
import java.net.URLDecoder

class TileUrlBuilder(deviceInfo: DeviceInfo) {

    // base parameters applied as query args for all coverage tile requests
    private val params: MutableMap<String, String> = mutableMapOf (
            "client" to "android",
            "version_code" to deviceInfo.versionCode,
            "device_id" to deviceInfo.deviceId,
            "device_type" to deviceInfo.deviceType,
            "api_level" to "${deviceInfo.apiLevel}"
    )

    /**
     * Builds a url string to make the associated tile request
     */
    fun buildUrl(tileParams: TileParams, coverageMapFilterSettings: CoverageFilterSettings): String {

        // Copies the base params so each call starts fresh and params is never modified.
        val tileParamsMap: MutableMap<String, String> = mutableMapOf<String, String>().apply {
            putAll(params)
        }

        // add filtering and coverage map style parameters
        val dynamicParams = mutableMapOf<String, String>().apply {
            if (coverageMapFilterSettings.showCoverageMap) {
                put("cmap", "linear(b35806 22.5%,542788 45%)")
            }
            val currentNetworkId = coverageMapFilterSettings.networkId
            // A networkId of 0 means no specific network and is sent as "all".
            if (currentNetworkId != 0) {
                put("netwkID", "$currentNetworkId")
            }
            else {
                put("netwkID", "all")
            }
        }
        tileParamsMap.putAll(dynamicParams)

        // add parameters given as part of the tile requests
        val tileParamsGiven = mutableMapOf (
                "zoom" to "${tileParams.zoom}",
                "x" to "${tileParams.x}",
                "y" to "${tileParams.y}"
        )
        // Put last so zoom, x and y override any same-named key added earlier.
        tileParamsMap.putAll(tileParamsGiven)

        return with (Uri.Builder()) {
            scheme("https")
            authority("tiles-prod.coverage.example/")
            // Map entries are appended first; netwkType[] values follow as repeated keys, which a
            // map could not hold.
            for ((key, value) in tileParamsMap) {
                appendQueryParameter(key, value)
            }
            if (coverageMapFilterSettings.has2g3g) {
                appendQueryParameter("netwkType[]", "2G")
                appendQueryParameter("netwkType[]", "3G")
            }
            if (coverageMapFilterSettings.has4g) {
                appendQueryParameter("netwkType[]", "4G")
            }
            if (coverageMapFilterSettings.has5g) {
                appendQueryParameter("netwkType[]", "5G")
            }
            // Decoding undoes the builder's percent-encoding, so brackets, spaces and '%' in cmap
            // appear literally in the returned string.
            URLDecoder.decode(build().toString(), "UTF-8")
        }

    }
}
